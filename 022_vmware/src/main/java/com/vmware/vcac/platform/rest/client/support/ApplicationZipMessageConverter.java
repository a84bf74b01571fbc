package com.vmware.vcac.platform.rest.client.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * Spring {@link HttpMessageConverter} for content type "application/zip"
 * Consumes/produces zip files
 */
public class ApplicationZipMessageConverter implements HttpMessageConverter<File> {
   /**
    * Mutable list returned as is by getSupportedMediaTypes, so callers can change what this
    * converter reports and matches.
    */
   private List<MediaType> supportedMediaTypes = new LinkedList<>();

   public ApplicationZipMessageConverter(){
      supportedMediaTypes.add(new MediaType("application", "zip"));
   }

   @Override
   public boolean canRead(Class<?> clazz, MediaType mediaType) {
      // True for any File subtype whatever the media type, and for any class at all when the media
      // type is application/zip.
      return File.class.isAssignableFrom(clazz) || supportedMediaTypes.contains(mediaType);
   }

   @Override
   public boolean canWrite(Class<?> clazz, MediaType mediaType) {
      return File.class.isAssignableFrom(clazz) || supportedMediaTypes.contains(mediaType);
   }

   @Override
   public List<MediaType> getSupportedMediaTypes() {
      return supportedMediaTypes;
   }

   /**
    * Copies the zip stream from the body of the input message into a file in the working directory
    *
    * @param clazz type of resource
    * @param inputMessage input body of the message (zip)
    * @return the {@link File} the zip content was written to
    */
   @Override
   public File read(Class<? extends File> clazz,
                           HttpInputMessage inputMessage) throws IOException,
           HttpMessageNotReadableException {
      // Fixed name in the process working directory, so every read writes the same file and
      // replaces the content of the previous one.
      File outputFile = new File(System.getProperty("user.dir"), "vCAC_content.zip");
      // The body is parsed entry by entry and rewritten as a new archive, not copied byte for
      // byte.
      ZipInputStream inputStream = new ZipInputStream(inputMessage.getBody());
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFile));

      writeZipStream(inputStream, out);

      return outputFile;
   }

   /**
    * Writes data into zip
    *
    * @param file The {@link File} containing the data to be written
    * @param contentType The content type to use when writing. May be {@code null} to indicate that the default content
    *           type of the converter must be used
    * @param outputMessage the {@link HttpOutputMessage} to write to
    * @throws IOException in case of I/O errors
    * @throws HttpMessageNotWritableException in case of conversion errors
    */
   @Override
   public void write(File file, MediaType contentType,
                     HttpOutputMessage outputMessage) throws IOException,
           HttpMessageNotWritableException {
      ZipInputStream inputStream = new ZipInputStream(new FileInputStream(file));
      ZipOutputStream out = new ZipOutputStream(outputMessage.getBody());

      writeZipStream(inputStream, out);
   }

   /**
    * Copies every entry of the input archive into the output archive, then closes both streams.
    * The caller hands over ownership of both and must not use them afterwards.
    */
   private void writeZipStream(ZipInputStream inputStream, ZipOutputStream out) throws IOException {
      for (ZipEntry nextEntry = inputStream.getNextEntry(); nextEntry != null; nextEntry = inputStream.getNextEntry()) {
         // Copying the entry keeps its name, time, method, size and CRC from the source archive.
         ZipEntry outEntry = new ZipEntry(nextEntry);
         // The source's compressed size does not hold after recompression. ZipOutputStream checks
         // a preset compressed size against the bytes it writes and throws ZipException on a
         // mismatch, so it is cleared here.
         outEntry.setCompressedSize(-1);
         out.putNextEntry(outEntry);

         while (inputStream.available() > 0) {
            byte[] buf = new byte[1024];
            int read = inputStream.read(buf);
            if (read < 0) break;

            out.write(buf, 0, read);
         }
         // Ends the entry so its sizes and CRC are written before the next entry begins.
         out.closeEntry();
      }
      inputStream.close();
      out.close();
   }
}
