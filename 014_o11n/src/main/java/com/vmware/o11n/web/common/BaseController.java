/*
 * Abstract Spring controller base that turns exceptions thrown by subclass handler methods into
 * HTTP error responses, and offers helpers that stream a zip attachment. Each exception handler
 * picks a status from the exception type, and for some types from its cause, then sends an error
 * whose message formatExceptionMessage builds from the cause chain. Most handlers log the
 * exception first; the catalog path, resource-not-found and not-authorized handlers do not. The
 * byte-array zip overload wraps its data in a callback and delegates to the callback overload,
 * which opens, flushes and closes the output stream.
 */
package com.vmware.o11n.web.common;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;

import com.vmware.o11n.sdk.exception.IllegalStateTransitionException;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.QueryResultNotFoundException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.CatalogPathException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.NoSuchPropertyException;
import com.vmware.o11n.security.NotDelegableTokenException;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.TransactionException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MultipartException;

@Controller
public abstract class BaseController {

	private static final Logger log = LoggerFactory.getLogger(BaseController.class.getName());

	/**
	 * Request parameter name constants for subclasses to reuse.
	 */
	public static final String REQUEST_PARAM__KEYS = "keys";
	public static final String REQUEST_PARAM__MAXRESULT = "maxResult";
	public static final String REQUEST_PARAM__SORTORDERS = "sortOrders";
	public static final String REQUEST_PARAM__CONDITIONS = "conditions";
	public static final String REQUEST_PARAM__QUERYCOUNT = "queryCount";
	public static final String REQUEST_PARAM__STARTINDEX = "startIndex";
	public static final String REQUEST_PARAM__ROOTOBJECT = "rootObject";
	public static final String REQUEST_PARAM__TAGGED = "tags";

	@ExceptionHandler(DunesServerException.class)
	public void handleDunesServerException(DunesServerException e, HttpServletResponse response) throws IOException {
		// in case of server exception, we want to log everything in the server log
		logeError(e);

		// A NotAuthorizedException reaching this handler gets 401 with no message, before any
		// cause is examined.
		if (e instanceof NotAuthorizedException) {
			response.sendError(HttpStatus.UNAUTHORIZED.value());
		} else if (e.getCause() instanceof TransactionException || e.getCause() instanceof DataAccessException) {
			response.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value(),
					formatExceptionMessage(e));
		} else if (e.getCause() instanceof NotDelegableTokenException) {
			// Sends only the cause's own message rather than the formatted chain.
			response.sendError(
					HttpStatus.UNAUTHORIZED.value(), e.getCause().getMessage());
		} else {
			response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
		}
	}
	
	/**
	 * Appends each cause's non-null message after the top-level message, e.g. A caused by B caused
	 * by C gives "A caused by: B caused by: C"; causes without a message are skipped, and if no
	 * exception in the chain has a message the result is null.
	 */
	protected String formatExceptionMessage(Throwable e) {
		Throwable t = e;
		String message = e.getMessage();

		// The self-reference check stops the walk on an exception whose cause is itself.
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();

			if (t.getMessage() != null) {
				message += " caused by: " + t.getMessage();
			}
		}

		return message;
	}

	private void logeError(Exception e) {
		log.error("Error invoking REST", e);
	}

	@ExceptionHandler(CatalogPathException.class)
	public void handleCatalogPathException(CatalogPathException e, HttpServletResponse response) throws IOException {
		response.sendError(HttpStatus.NOT_FOUND.value(), formatExceptionMessage(e));
	}

	@ExceptionHandler(ResourceNotFoundException.class)
	public void handleResourceNotFoundExceptionException(ResourceNotFoundException e, HttpServletResponse response)
			throws IOException {
		response.sendError(HttpStatus.NOT_FOUND.value(), formatExceptionMessage(e));
	}

	@ExceptionHandler(NoSuchPropertyException.class)
	public void handleNoSuchPropertyException(NoSuchPropertyException e, HttpServletResponse response)
			throws IOException {
		// in case of exception, we want to log everything in the server log
		logeError(e);
		response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
	}

	@ExceptionHandler(NoSuchMethodException.class)
	public void handleNoSuchMethodException(NoSuchMethodException e, HttpServletResponse response) throws IOException {
		// in case of exception, we want to log everything in the server log
		logeError(e);
		response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
	}

	@ExceptionHandler(QueryException.class)
	public void handleQueryException(QueryException e, HttpServletResponse response) throws IOException {
		// in case of exception, we want to log everything in the server log
		logeError(e);

		// Compares the exact class, not instanceof, so a subclass of QueryResultNotFoundException
		// gets 400; the 404 message is built from the cause alone, dropping the wrapper's own
		// message.
		if (e.getCause() != null && e.getCause().getClass().equals(QueryResultNotFoundException.class)) {
			response.sendError(HttpStatus.NOT_FOUND.value(), formatExceptionMessage(e.getCause()));
		} else {
			response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
		}
	}

	@ExceptionHandler(IllegalArgumentException.class)
	public void handleIllegalArgumentException(IllegalArgumentException e, HttpServletResponse response)
			throws IOException {
		// in case of exception, we want to log everything in the server log
		logeError(e);
		response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
	}

	/**
	 * IllegalStateTransitionException and plain IllegalStateException both map to 409 Conflict,
	 * each logged first.
	 */
	@ExceptionHandler(IllegalStateTransitionException.class)
	public void handleIllegalStateTransitionException(IllegalStateTransitionException e, HttpServletResponse response)
            throws IOException {
        // in case of exception, we want to log everything in the server log
        logeError(e);
        response.sendError(HttpStatus.CONFLICT.value(), formatExceptionMessage(e));
    }

	@ExceptionHandler(IllegalStateException.class)
	public void handleIllegalStateException(IllegalStateException e, HttpServletResponse response)
            throws IOException {
        // in case of exception, we want to log everything in the server log
        logeError(e);
        response.sendError(HttpStatus.CONFLICT.value(), formatExceptionMessage(e));
    }

	
	/**
	 * Answers 403 with the formatted message, unlike the bare 401 sent for NotAuthorizedException
	 * in the DunesServerException handler.
	 */
	@ExceptionHandler(NotAuthorizedException.class)
	public void handleNotAuthorizedException(NotAuthorizedException e, HttpServletResponse response) throws IOException {
		// there is no need to log the exception
		response.sendError(HttpStatus.FORBIDDEN.value(), formatExceptionMessage(e));
	}

	@ExceptionHandler(RestApiException.class)
	public void handleRestApiException(RestApiException e, HttpServletResponse response) throws IOException {
		logeError(e);
		// Exact class match again: an IllegalStateException cause gives 409 with the cause's chain
		// as the message, while subclasses or other causes give 400 with the full chain.
		if (e.getCause() != null && e.getCause().getClass().equals(IllegalStateException.class)) {
			response.sendError(HttpStatus.CONFLICT.value(), formatExceptionMessage(e.getCause()));
		} else {
			response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
		}
	}

	@ExceptionHandler(MultipartException.class)
	public void handleException(MultipartException e, HttpServletResponse response) throws IOException {
		logeError(e);
		response.sendError(HttpStatus.BAD_REQUEST.value(), formatExceptionMessage(e));
	}

	/**
	 * Lets callers write the zip body themselves; the method declares no checked exceptions, so
	 * implementations must wrap IOException, as the byte-array overload does with
	 * RestApiException.
	 */
	public interface ResponseWriterCallback {
		void writeInResponseStream(ServletOutputStream outputStream);
	}

	/**
	 * Sets the zip content type and attachment header before obtaining the stream, because headers
	 * cannot change once the body starts; the filename is placed in the header without quoting.
	 */
	protected void writeToResponseAsZipAttachment(HttpServletResponse response, String filename,
			final ResponseWriterCallback callback) {

		ServletOutputStream outputStream = null;
		try {
			response.setContentType("application/zip");
			response.addHeader("Content-Disposition", "attachment; filename=" + filename);
			outputStream = response.getOutputStream();
			callback.writeInResponseStream(outputStream);
			outputStream.flush();
		} catch (IOException e) {
			// IOExceptions from getting, writing or flushing the stream become a RestApiException,
			// which the handler above maps to an error status.
			throw new RestApiException(e.getMessage(), e);
		} finally {
			// Closes the stream whenever it was obtained, even if the callback threw; a failure
			// while closing also becomes a RestApiException and replaces any exception already in
			// flight.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				throw new RestApiException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Overload for data already in memory: writes the whole array in one call through an anonymous
	 * callback, then relies on the callback overload for headers, flush and close.
	 */
	protected void writeToResponseAsZipAttachment(HttpServletResponse response, String filename, final byte[] data) {
		writeToResponseAsZipAttachment(response, filename, new ResponseWriterCallback() {
			@Override
			public void writeInResponseStream(ServletOutputStream outputStream) {
				try {
					outputStream.write(data);
				} catch (IOException e) {
					throw new RestApiException(e.getMessage(), e);
				}
			}
		});
	}
}
