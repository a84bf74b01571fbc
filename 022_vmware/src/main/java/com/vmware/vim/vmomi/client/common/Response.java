package com.vmware.vim.vmomi.client.common;

import java.io.InputStream;

/**
 * Response object that is returned back by the server.
 */
public interface Response {

    /**
     * Symbolic names for the HTTP status codes.
     */
    public enum Status {
        /** status code (200) indicating the request succeeded normally. */
        Ok(200, "OK"),

        /** status code (301) indicating that the resource has permanently moved to the specified
         * Location.
         */
        MovedPermanently(301, "Moved Permanently"),

        /**
         * status code (400) indicating the request sent by the client was syntactically incorrect.
         */
        BadRequest(400, "Bad Request"),

        /**
         * status code (500) indicating an error inside the HTTP service which prevented it from
         * fulfilling the request.
         */
        Fault(500, "Internal Server Error");

        private final int _code;

        private final String _text;

        Status(int code, String text) {
            _code = code;
            _text = text;
        }

        /**
         * Getter for a status code.
         *
         * @return int
         */
        public int getCode() {
            return _code;
        }

        /**
         * Getter for an associated text with the status code.
         *
         * @return String
         */
        public String getText() {
            return _text;
        }

        /**
         * Only 200 and 500 map to a value. 301 and 400 have constants but still throw
         * UnexpectedStatusCodeException, like every other code, so callers must expect that
         * exception for anything except 200 and 500.
         */
        public static Status getStatus(int code) {
          switch (code) {
            case 200:
              return Status.Ok;
            case 301:
              throw new UnexpectedStatusCodeException(code);
            case 400:
              throw new UnexpectedStatusCodeException(code);
            case 500:
              // 500 is returned rather than thrown, so the response content can still be passed to
              // setResponse together with the Fault status.
              return Status.Fault;
            default:
              throw new UnexpectedStatusCodeException(code);
          }
        }
    }

    /**
     * Sets the protocol-related properties of the response.
     *
     * @param status HTTP Response status
     * @param content InputStream for parsing
     */
    public void setResponse(Status status, InputStream content);

    /**
     * Sets the transport or marshalling error the response.
     *
     * @param error Exception
     */
    public void setError(Exception error);
}
