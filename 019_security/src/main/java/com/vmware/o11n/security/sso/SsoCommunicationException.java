/*
 * An AuthenticationException subclass with no state of its own; its two constructors pass a
 * message, and optionally a cause, to the base class.
 */
package com.vmware.o11n.security.sso;

import org.springframework.security.core.AuthenticationException;

public class SsoCommunicationException extends AuthenticationException {

	private static final long serialVersionUID = 797302022406684444L;

	public SsoCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SsoCommunicationException(String message) {
		super(message);
	}

}
