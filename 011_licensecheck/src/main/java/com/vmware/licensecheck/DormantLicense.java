/*
 * Wraps the Properties of one DLF with the encoding it was read with, exposing each known key
 * through a getter. parseLicense builds a colon-joined string of property values by expanding the
 * key list under StartFields, where keys named Field plus one digit stand for further key lists.
 * getSecret produces a fixed 13-byte array from constant arithmetic.
 */
package com.vmware.licensecheck;

import java.util.Properties;
import java.util.Vector;

public class DormantLicense {
	
	/**
	 * DormantLicense object constructor
	 * @param licenseProps - properties containing the initial content of the DLF
	 * @param encoding - encoding to be used to read the license
	 * @throws DLFException if the DLF props are null
	 */
	public DormantLicense(Properties licenseProps, String encoding)
			throws DLFException {

		if (licenseProps == null)
			throw new DLFException(DLFException.ERRORCODE_UNREADABLE_PROPERTIES, "Cannot create Dormant License from null Properties object");
		
		this.licenseProps = licenseProps;

		this.encoding = encoding;

	}

	private String encoding;

	private Properties licenseProps;

	public String getEncoding() {
		return encoding;
	}


	public Properties getLicenseProps() {
		return licenseProps;
	}

	public String getStartFields() {
		return licenseProps.getProperty(DLFConstants.DLF_START_FIELDS);
	}

	public String getCpt() {
		return licenseProps.getProperty(DLFConstants.DLF_COPYRIGHT);
	}

	public String getProductId() {
		return licenseProps.getProperty(DLFConstants.DLF_PRODUCT_ID);
	}

	public String getLicenseVersion() {
		return licenseProps.getProperty(DLFConstants.DLF_LICENSE_VERSION);
	}

	public String getLicenseType() {
		return licenseProps.getProperty(DLFConstants.DLF_LICENSE_TYPE);
	}

	public String getEpoch() {
		return licenseProps.getProperty(DLFConstants.DLF_EPOCH);
	}

	public String getLicenseEdition() {
		return licenseProps.getProperty(DLFConstants.DLF_LICENSE_EDITION);
	}

	public String getOption() {
		return licenseProps.getProperty(DLFConstants.DLF_OPTION);
	}

	public String getData() {
		return licenseProps.getProperty(DLFConstants.DLF_DATA);
	}

	public String getDataHash() {
		return licenseProps.getProperty(DLFConstants.DLF_DATA_HASH);
	}

	public String getHash() {
		return licenseProps.getProperty(DLFConstants.DLF_HASH);
	}

	public String getHash2() {
		return licenseProps.getProperty(DLFConstants.DLF_HASH2);
	}

	public String getPath() {
		return licenseProps.getProperty(DLFConstants._PATH);
	}
	
	/**
	 * Takes no input, so every call yields the same bytes in a new array; each pass rewrites bytes
	 * from the ones before them, masked to 8 bits and stored as signed bytes.
	 */
	public static byte[] getSecret() {
		byte[] ss = new byte[13];

		// derive the secret bytes in three passes
		ss[0]=42;
		for (int n=1;n<ss.length;n++) {
			ss[n]=(byte) ((212+11*ss[n-1])&255);
		}

		ss[0]+=83;
		for (int n=2;n<ss.length;n++) {
			ss[n]=(byte) ((39+ss[n-2]+7*ss[n-1])&255);
		}

		ss[0]+=ss[5];
		ss[1]+=ss[12];
		for (int n=3;n<ss.length;n++) {
			ss[n]=(byte) ((149+ss[n-3]+8*ss[n-2]+19*ss[n-1])&255);
		}
		
		return (byte[])ss;
	}

	/**
	 * E.g. StartFields "ProductID, Field1" with Field1 "LicenseType,Epoch" expands to ProductID,
	 * LicenseType and Epoch, and returns their three values joined by ':'; a listed key missing
	 * from the properties contributes "null".
	 */
	public String parseLicense() throws DLFException
	{

		String strParsed = "";


		Vector<String> fieldList = new Vector<String>();
		
		//get the fields
		String fields[] = getHashFields(DLFConstants.DLF_START_FIELDS);
		addFields(fieldList,fields);
		
		for(int i=0;i<fieldList.size();i++)
		{
		  String values = (String)fieldList.elementAt(i);
		  strParsed += licenseProps.getProperty(values) + ":";
		}
		
		// Drops the trailing ':' added after the last value.
		return strParsed.substring(0, strParsed.length()-1);
	}
	
	private void addFields(Vector<String> fieldList, String []fields) throws DLFException
	{
		for(int i = 0; i < fields.length; i++)
		{
			String val = fields[i];
			// Matches exactly "Field" plus one digit, so Field3 is expanded but Field12 is taken
			// as an ordinary key.
			if(val.matches("Field[\\d]"))
			{
				//add all fields recursively
				addFields(fieldList,getHashFields(val));
			}
			else
			{
				fieldList.add(val);
			}
		}
	}

	/**
	 * A missing list key means a corrupted file; spaces are removed before splitting, so "A, B"
	 * yields A and B.
	 */
	private String[] getHashFields(String key) throws DLFException 
	{
		String val = (String)licenseProps.get(key);
		if(val == null) //check if we got the elements
		{
			throw new DLFException(DLFException.ERRORCODE_CORRUPTED, "Corrupted Dormant License File");	
		}
		val = val.replace(" ", "");
		return val.split(DLFConstants.DLF_FIELD_CONTENT_SEPARATOR);
	}
}
