package com.vmware.o11n.security.sso.support;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Keeps the body of a request so that it can be read more than once, for example to check a
 * request signature and then to process the request.
 */
public class VcoHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private byte[] body;

    public VcoHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    private synchronized byte[] body() throws IOException {
        if (body == null) {
            InputStream in = super.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            body = out.toByteArray();
        }
        return body;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        final ByteArrayInputStream in = new ByteArrayInputStream(body());
        return new ServletInputStream() {
            @Override
            public int read() throws IOException {
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return in.read(b, off, len);
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        if (encoding == null) {
            encoding = "ISO-8859-1";
        }
        try {
            return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
        } catch (UnsupportedEncodingException e) {
            return new BufferedReader(new InputStreamReader(getInputStream(), "ISO-8859-1"));
        }
    }
}
