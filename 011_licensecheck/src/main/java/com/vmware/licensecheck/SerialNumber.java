/*
 * Holds the result of SerialNumChecker.serialDecode: the serial string as given, its decoded
 * attributes, the 40-bit hash read from bits 0..39 and the permuted 125-bit vector.
 * checkValidDlfWithSN reads the hash and vector back, so replacing either through the setters
 * changes what that check compares.
 */
package com.vmware.licensecheck;

/**
 * Serial Number information object
 *
 */
public class SerialNumber {
    private String serialNum;
    private LicenseAttributes atts;
    private long hash;
    private BitVector bv;

	public SerialNumber(String serialNum, LicenseAttributes atts, long hash, BitVector bv) {
		super();
		this.serialNum = serialNum;
		this.atts = atts;
		this.hash = hash;
		this.bv = bv;
	}
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	public LicenseAttributes getAtts() {
		return atts;
	}
	public void setAtts(LicenseAttributes atts) {
		this.atts = atts;
	}
	public long getHash() {
		return hash;
	}
	public void setHash(long hash) {
		this.hash = hash;
	}
	public BitVector getBv() {
		return bv;
	}
	public void setBv(BitVector bv) {
		this.bv = bv;
	}

	
}
