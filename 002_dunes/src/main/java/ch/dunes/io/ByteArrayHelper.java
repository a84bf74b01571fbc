package ch.dunes.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies streams into byte arrays.
 */
public class ByteArrayHelper {

    private ByteArrayHelper() {
    }

    /**
     * Reads the stream to its end into out, bufferSize bytes at a time. The stream is not closed.
     */
    public static void fillOutputStream(InputStream in, ByteArrayOutputStream out, int bufferSize) throws IOException {
        // A size of zero or less falls back to 1024 bytes; an empty buffer would make read return
        // 0 forever and never reach -1.
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
