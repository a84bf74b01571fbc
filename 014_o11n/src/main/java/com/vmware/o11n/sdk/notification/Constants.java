package com.vmware.o11n.sdk.notification;

/**
 * Notification constant values
 * 
 */
public final class Constants {
	
	/**
	 * System new line separator.
	 * 
	 */
	public static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Notification broadcaster name.
	 * 
	 */
	public static final String BROADCAST_TOPIC_NAME = "channel";
	
	/**
	 * Do not create new instances of this class
	 */
	private Constants() {
		
	}
	
}
