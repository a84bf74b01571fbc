/*
 * Decodes and verifies 25-character serial numbers written as five dash-separated groups of five.
 * serialDecode checks the layout, turns each character into 5 bits of a 125-bit BitVector,
 * permutes those bits and reads licence fields from fixed offsets into a LicenseAttributes. The
 * returned SerialNumber also holds the permuted vector and the 40-bit hash found at offset 0.
 * checkValidDlfWithSN hashes the remaining 85 bits together with an instance id using SHA-1, folds
 * the digest to 40 bits and compares the result with that stored hash. All state is in constants
 * and every method is static.
 */
package com.vmware.licensecheck;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SerialNumChecker {

	/**
	 * Characters in a serial once the dashes are removed; at 5 bits each (SERIAL_VERSION_SIZE
	 * doubles as the bits-per-character width) they give the 125 bits of SERIAL2_SIZE.
	 */
	private static final int SERIAL_FULLSTR2_LEN = 25;
	private static final int SERIAL_BATCH_SIZE = 15;
	private static final int SERIAL_VERSION_SIZE = 5;
	private static final int SERIAL_UNIT_SIZE = SERIAL_FULLSTR2_LEN; 
	private static final int SERIAL_ISSUEDATE_SIZE = 12;
	private static final int SERIAL_EXPPER2_SIZE = 2;
	private static final int SERIAL_SUBSCRIPTION_SIZE = 3;
	private static final int SERIAL_MAXPROC2_SIZE = 16;
	private static final int SERIAL_SUPPORT_SIZE = 2;
	private static final int SERIAL_ADDON_SIZE = 5;
	private static final int SERIAL_RESERVED_2_1_SIZE = 0;
	/**
	 * The check hash fills bits 0..39 of the permuted vector; the hashed data starts right after
	 * it at bit 40.
	 */
	private static final int SERIAL_HASH1_SIZE = 40;
	private static final int SERIAL_RESERVED_2_SIZE = 40;
	private static final int SERIAL2_SIZE = (SERIAL_FULLSTR2_LEN * 5);
	
	/**
	 * Position in the 29-character dashed string of each serial character, by character index:
	 * entry i fills bits 5*i..5*i+4. It lists every non-dash position 0..28 exactly once and skips
	 * 5, 11, 17 and 23, so the dashes are never decoded.
	 */
	private static final int serial_full2[] = { 
		25, 21, 1, 16, 19, 0, 20, 8, 22, 24, 27, 2, 
		9, 10, 6, 14, 26, 28, 3, 4, 12, 13, 7, 15, 18 
		};
	/**
	 * 32 symbols, one per 5-bit value; a character's index is its value. Only upper case letters
	 * appear, and B, I, O and S are absent, which is why formatSerial maps them to digits.
	 */
	private static final String serial_alphabet = "0123456789ACDEFGHJKLMNPQRTUVWXYZ";
	
	/**
	 * Size in bytes of a SHA-1 digest; it also sizes the buffer of serial bytes fed to the digest,
	 * of which 11 are used.
	 */
	private static final int SHA1_HASH_LEN = 20;
	
	/**
	 * This will check that the serial number is compliant to VMware Serial number format
	 * Format is: AAAAA-BBBBB-CCCCC-DDDDD-EEEEE (25 characters, minus the dashes)
	 * @param sn (SerialNumber)
	 * @return boolean
	 */
	public static boolean checkSerialNumberSyntax(String sn) {		
		// Requires a non-null sn. The Alnum class accepts any ASCII letter or digit, so a string
		// that passes here can still be rejected by serialDecode, for example for lower case
		// letters or B, I, O, S.
		String VMwPattern = "\\p{Alnum}{5}(-\\p{Alnum}{5}){4}";
		boolean isValidSN = sn.matches(VMwPattern);
		return isValidSN;
	}

	/**
	 * Upper-cases the serial and replaces B, I, O and S, the letters missing from serial_alphabet,
	 * with 8, 1, 0 and 5; for example "abc1o" becomes "A8C10". Dashes are left in place, so the
	 * result can go straight to serialDecode.
	 */
	public static String formatSerial(String serial){
		serial = serial.toUpperCase(); 
		serial = serial.replace('B', '8');
		serial = serial.replace('I', '1'); 
		serial = serial.replace('O', '0'); 
		serial = serial.replace('S', '5'); 
		return serial;
	}

	/**
	 * This will create a SerialNumber object out of a String serial number
	 * @param sn serial number (String)
	 * @return {@link SerialNumber}
	 * @throws SerialNumException
	 */
	public static SerialNumber serialDecode(String sn) throws SerialNumException {
		// Throws SerialNumException for a wrong length, a misplaced dash or a character outside
		// serial_alphabet; the string as given, dashes included, is stored in the result.
		BitVector bv = serialHuman2bitvector2(sn);
		SerialNumber decodedSN = null;
		if (bv != null) {
			decodedSN = serialDecode2(sn, bv);
		}
		return decodedSN;
	}

	/**
	 * Verification of serial key
	 * @param sn
	 * @return false if not valid
	 * @throws SerialNumException 
	 */
	public static boolean checkValidDlfWithSN(SerialNumber sn, String instanceId) throws SerialNumException {
		// A logger is fetched per call, so a factory installed later through Logger.setLogFactory
		// is still picked up.
		Logger log = Logger.getLogger(SerialNumChecker.class);
		BitVector bv = null;
		// Expects a SerialNumber built by serialDecode: its hash is bits 0..39 of the permuted
		// vector, and that same permuted vector is rehashed here, so an unpermuted vector would
		// not produce a matching value.
		long hash = sn.getHash();
		bv = sn.getBv();
		try {
			// Only the recomputed 40-bit value decides validity; the decoded fields themselves are
			// not checked. Any change in the instance id string changes the SHA-1 input and so the
			// result.
			if (hash != serial_hash4(bv, instanceId)) {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			log.warn(e.getMessage());
			log.debug(e.getMessage(), e);
		    // A missing SHA-1 implementation is reported as SerialNumException rather than as an
		    // invalid serial.
		    throw new SerialNumException(e);	
		}
		return true;
	}

	/**
	 * private methods
	 */
	/***********************************************************************
	 *
	 *    serialHuman2bitvector2
	 *    
	 *    Create a "bitvector2" from a human-readable serial number string
	 *
	 ***********************************************************************/
	private static BitVector serialHuman2bitvector2(String humanStr) throws SerialNumException {
		Logger log = Logger.getLogger(SerialNumChecker.class);
		String msg = "";
		
		// 29 = 25 serial characters plus 4 dashes; a null string throws NullPointerException here.
		if (humanStr.length() != SERIAL_FULLSTR2_LEN + 4) {
			msg = "Invalid format for serial number: The length of the serial number (" 
				+ humanStr.length() + " characters) is invalid. It should be "
				+ (SERIAL_FULLSTR2_LEN + 4);
			log.warn(msg);
			log.debug(msg);
			throw new SerialNumException(msg);
		}    

		// Dashes must sit at zero-based indexes 5, 11, 17 and 23, that is after each group of five
		// characters.
		if (humanStr.charAt(5) != '-') {
			msg = "Invalid format for serial number: Character number 6 should be a dash.";
			log.warn(msg);
			log.debug(msg);
			throw new SerialNumException(msg);
		}

		if (humanStr.charAt(5 * 2 +1) != '-') {
			msg = "Invalid format for serial number: Character number 11 should be a dash.";
			log.warn(msg);
			log.debug(msg);
			throw new SerialNumException(msg);
		}

		if (humanStr.charAt(5 * 3 + 2) != '-') {
			msg = "Invalid format for serial number: Character number 17 should be a dash.";
			log.warn(msg);
			log.debug(msg);
			throw new SerialNumException(msg);
		}

		if (humanStr.charAt(5 * 4 + 3) != '-') {
			log.warn(msg);
			log.debug(msg);
			throw new SerialNumException(msg);
		}
		// Characters are read through serial_full2, so the dash positions just checked are
		// skipped.
		BitVector bv = serialString2bitvector(humanStr, serial_full2, SERIAL_FULLSTR2_LEN);
		return bv;
	}
	
	/***********************************************************************
	 *
	 *    serialString2bitvector
	 *
	 *    Read a BitVector from a serial number string.
	 *
	 ***********************************************************************/
	private static BitVector serialString2bitvector(String src, int alphaOffset[], int len) throws SerialNumException {
		Logger log = Logger.getLogger(SerialNumChecker.class);
		// Five bits per character, 125 bits for the 25 characters.
		BitVector bv_ret = new BitVector(SERIAL_VERSION_SIZE * len);
		
		for (int i = len - 1; i >= 0; i--) {
			int a;

			// Walks the table from its last entry down; the order does not change the result
			// because each character writes only its own 5 bits. indexOf is case-sensitive, so a
			// lower case letter fails here.
			a = serial_alphabet.indexOf(src.charAt(alphaOffset[i])); 
			if (a == -1) {
				// Reports the one-based position in the dashed string.
				String msg = "Invalid format for serial number: the character number " +(alphaOffset[i] + 1) + " is invalid.";
				log.warn(msg);
				log.debug(msg);
				throw new SerialNumException(msg);
			} else {
				// Bits are stored least significant first: 'A' has value 10 = 01010 in binary, so
				// bits start..start+4 become 0, 1, 0, 1, 0.
				int start = SERIAL_VERSION_SIZE * i;

				for (int j = 0; j < SERIAL_VERSION_SIZE; j++) {
					if ((a & 1) == 1)
						bv_ret = BitVectorHelper.bitVectorSet(bv_ret, start + j);
					else
						bv_ret = BitVectorHelper.bitVectorClear(bv_ret, start + j);

					a >>= 1;
				}
			}
		}
		return bv_ret;
	}

	/***********************************************************************
	 *
	 *    serial_permute2
	 *
	 *    Permute serial number bits from human-readable order into better order
	 *    (forward), or back (not forward). Bits 105 and above are copied
	 *    unchanged.
	 *
	 ***********************************************************************/
	private static BitVector serial_permute2(BitVector src, boolean forward) {
		// Sorts the first 105 bits, five blocks of 21, into three runs. Within a block, positions
		// j that are multiples of 3 or equal 20 (8 of them) go to the run from bit 0; even j other
		// than 16 (2, 4, 8, 10, 14) go to the run from 80; the rest (1, 5, 7, 11, 13, 16, 17, 19)
		// go to the run from 40. Over five blocks the runs fill 0..39, 80..104 and 40..79.
		// Example: bit 0 stays at 0, bit 1 goes to 40, bit 2 to 80, bit 3 to 1.
		BitVector bv_ret = new BitVector(SERIAL2_SIZE);

		int c1 = 80;
		int c2 = 40;
		int c3 = 0;
		int maxEnd1 = 21;

		for (int i = 0; i < SERIAL_VERSION_SIZE; i++) {
			for (int j = 0; j < maxEnd1; j++) {
				if (forward) {
					boolean b2 = BitVectorHelper.bitVectorTest(src, (i * maxEnd1 + j));
					if (j % 3 != 0 && j !=  (maxEnd1 -1)) {
						if (j % 2 != 1 && j != 16) {
							if (b2)
								bv_ret = BitVectorHelper.bitVectorSet(bv_ret, c1);
							else
								bv_ret = BitVectorHelper.bitVectorClear(bv_ret, c1);
							c1++;
						} else {
							if (b2)
								bv_ret = BitVectorHelper.bitVectorSet(bv_ret, c2);
							else
								bv_ret = BitVectorHelper.bitVectorClear(bv_ret, c2);
							c2++;
						}
					} else {
						if (b2)
							bv_ret = BitVectorHelper.bitVectorSet(bv_ret, c3);
						else
							bv_ret = BitVectorHelper.bitVectorClear(bv_ret, c3);
						c3++;
					}
				} else {
					// The reverse direction reads from the same three runs with the same counters
					// and writes back to i*21+j, undoing the forward mapping.
					boolean b2;
					if (j % 3 != 0 && j !=  (maxEnd1 -1)) {
						if (j % 2 != 1 && j != 16) {
							b2 = BitVectorHelper.bitVectorTest(src, c1);
							c1++;
						} else {
							b2 = BitVectorHelper.bitVectorTest(src, c2);
							c2++;
						}

					} else {
						b2 = BitVectorHelper.bitVectorTest(src, c3);
						c3++;
					}
					if (b2)
						bv_ret = BitVectorHelper.bitVectorSet(bv_ret, (i * maxEnd1 + j));
					else
						bv_ret = BitVectorHelper.bitVectorClear(bv_ret, (i * maxEnd1 + j));
				}
			}
		}

		// Bits 105..124 keep their positions in both directions; after decoding they hold the
		// version and batch id.
		for (int j = 105; j < SERIAL2_SIZE; j++) {
			boolean b2 = BitVectorHelper.bitVectorTest(src, j);
			if (b2)
				bv_ret = BitVectorHelper.bitVectorSet(bv_ret, j);
			else
				bv_ret = BitVectorHelper.bitVectorClear(bv_ret, j);
		}
		return bv_ret;
	}
	
	/***********************************************************************
	 *
	 *    				serialDecode2
	 *
	 *    Decode a serial number "version 2": permute the bits, read the
	 *    common fields, the V6 fields and the V8 addons, and the 40-bit hash
	 *    stored at offset 0.
	 *
	 ***********************************************************************/
	private static SerialNumber serialDecode2(String sn, BitVector bv_snvoid) {
		LicenseAttributes moid = new LicenseAttributes();
		moid.setSerial(sn);
		// Fields are read from the permuted vector, never from the character-order bits.
		BitVector dst_bv = serial_permute2(bv_snvoid, true);
		moid = serialDecode2common(dst_bv, moid);
		// The version must be decoded first because it decides which field groups are present; a
		// version 8 or later serial gets both the V6 fields and the addons.
		if (moid.getVersion() >= 6) {
			moid = serialDecode2V6(dst_bv, moid);
		}
		if (moid.getVersion() >= 8) {
			moid = serialDecode2V8(dst_bv, moid);
		}
		// The stored check value is bits 0..39, compared later by checkValidDlfWithSN.
		long hash = BitVectorHelper.getHashFromBitVector(dst_bv, 0, SERIAL_HASH1_SIZE);
		SerialNumber sN = new SerialNumber(sn, moid, hash, dst_bv);
		return sN;
	}
	
	/***********************************************************************
	 *
	 *    				serialDecode2common
	 *
	 *    This section corresponds to the "common subgroup" fields:
	 *    unit id, version and batch id.
	 *
	 ***********************************************************************/
	private static LicenseAttributes serialDecode2common(BitVector dst_bv, LicenseAttributes moid)  {
		// Permuted layout: unit id in bits 80..104, version in 105..109 and batch id in 110..124,
		// ending exactly at the 125th bit.
		int dstOffset = 80;
		int dstLen = SERIAL_UNIT_SIZE;
		moid.setUnitId(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		dstOffset += dstLen;
		dstLen = SERIAL_VERSION_SIZE;
		moid.setVersion(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		dstOffset += dstLen;
		dstLen = SERIAL_BATCH_SIZE;
		moid.setBatchId(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		return moid;
	}
	
	/***********************************************************************
	 *
	 *    				serialDecode2V6
	 *
	 *    This section decodes 'more' fields that were not available in 
	 *    previous version of serial key. It is new to V6
	 *
	 ***********************************************************************/	
	private static LicenseAttributes serialDecode2V6(BitVector dst_bv, LicenseAttributes moid)  {
		// Starts at bit 45, after the 40 hash bits and 5 addon flags: count 45..60, support
		// 61..62, subscription 63..65, expiration 66..67 and issue 68..79, ending just before the
		// unit id at 80.
		int dstOffset = SERIAL_HASH1_SIZE + SERIAL_ADDON_SIZE;
		int dstLen = SERIAL_MAXPROC2_SIZE; 
		moid.setCount(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		dstOffset += dstLen;
		dstLen = SERIAL_SUPPORT_SIZE;
		moid.setSupport(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		dstOffset += dstLen;
		dstLen = SERIAL_SUBSCRIPTION_SIZE;
		moid.setSubscription(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		dstOffset += dstLen;
		dstLen = SERIAL_EXPPER2_SIZE; 
		moid.setExpiration(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		dstOffset += dstLen;
		dstLen = SERIAL_ISSUEDATE_SIZE; 
		moid.setIssue(BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, (dstLen)));
		return moid;
	}	
	
	/***********************************************************************
	 *
	 *    				serialDecode2V8
	 *
	 *    Add array with addons
	 *
	 ***********************************************************************/	
	private static LicenseAttributes serialDecode2V8(BitVector dst_bv, LicenseAttributes moid)  {
		// Each of bits 40..44 becomes one addon flag, bit 40 going to addons[0].
		int dstOffset = SERIAL_HASH1_SIZE;
		boolean addons[] = new boolean[SERIAL_ADDON_SIZE];
		for (int i = 0; i < SERIAL_ADDON_SIZE; i++) {
			if (BitVectorHelper.getValueFromBitVector(dst_bv, dstOffset, 1) == 1) {
				addons[i] = true;
			} else {
				addons[i] = false;
			}
			dstOffset++;
		}
		moid.setAddons(addons);
		return moid;
	}
	
	/***********************************************************************
	 *
	 *    serial_hash4
	 *
	 *    Depends on a per-process value (instanceId).
	 *
	 ***********************************************************************/
	private static long serial_hash4(BitVector bv_data, String instanceId) throws NoSuchAlgorithmException {
		// The 32-byte tail is hashed after the instance id. The data length passed is 125 - 40 =
		// 85 bits, covering everything after the stored hash.
		final byte tail_hash4[] = new byte[32];    // placeholder seed
		return (serialHash(bv_data, 
			((SERIAL_FULLSTR2_LEN * SERIAL_VERSION_SIZE) - SERIAL_HASH1_SIZE), 
			instanceId, tail_hash4, tail_hash4.length));
	}

	/***********************************************************************
	 *
	 *    serialHash
	 *
	 *    Compute SHA-1 hash of combination of serial number data and
	 *    instanceid, folded to 40 bits.
	 *
	 ***********************************************************************/
	private static long serialHash(BitVector bv_data, int bv_data_len, String instanceId, byte[] tail, int tail_len) throws NoSuchAlgorithmException {
		// Holds up to 20 bytes; the 85 data bits need 11.
		byte hashbuf[] = new byte[SHA1_HASH_LEN];
		/* Copy the serial data bits into a flat byte array provided to SHA-1. */
		int hb_len = 0;
		// bv_data_len counts bits from offset 40. It is rounded up to whole bytes, (85 + 7) / 8 =
		// 11, and each byte is read as 8 bits starting at bit 40 + 8*i.
		for (int i = 0; i < (bv_data_len + 8 - 1) / 8; i++) {
			byte i2 = (byte) BitVectorHelper.getValueFromBitVector(bv_data, ((i * 8) + SERIAL_HASH1_SIZE), 8);
			hashbuf[hb_len++] = i2;
		}
		// The digest input order is serial bytes, then instance id bytes, then tail; changing that
		// order changes every hash.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(hashbuf, 0, hb_len);
		md.update(instanceId.getBytes(), 0, instanceId.length());
		md.update(tail, 0, tail_len);
		byte[] digest = md.digest();
		long hash = foldHash(digest, SERIAL_HASH1_SIZE);
		return hash;
	}
	
	/**
	 * Folds a digest of at least 20 bytes to 40 bits: term k, shifted left by 8*k, is the XOR of
	 * digest bytes k, k+5, k+10 and k+15, each first passed through HashUtil.byteToInt. For
	 * example, if those four values are 1, 2, 4 and 8 for k = 0, the lowest term is 15. Any width
	 * other than 40 yields 0.
	 */
	public static long foldHash(byte[] digest, int folded_nbits) {
	    long folded = 0;
	    long[] folded_hash = new long[digest.length];
		for (int i=0; i< digest.length; i++) {
			folded_hash[i] = HashUtil.byteToInt(digest[i]);
		}
	    if (folded_nbits == 40) {
	    	folded = (   folded_hash[ 0] ^folded_hash[ 5] ^folded_hash[10] ^ folded_hash[15])                 |
	    		   ((   folded_hash[ 1] ^folded_hash[ 6] ^folded_hash[11] ^ folded_hash[16])  <<  8)				|
	    		   ((   folded_hash[ 2] ^folded_hash[ 7] ^folded_hash[12] ^ folded_hash[17])  << 16)				|
	    		   ((   folded_hash[ 3] ^folded_hash[ 8] ^folded_hash[13] ^ folded_hash[18])  << 24)				|
				   ((   folded_hash[ 4] ^folded_hash[ 9] ^folded_hash[14] ^ folded_hash[19])  << 32);
	    }
		return folded;
	}

	
	/**
	 * Demonstration entry point: decodes a sample serial and checks it against a sample instance
	 * id string. It prints INVALID!!!! and stops on a mismatch; otherwise it copies the decoded
	 * attributes into a new LicenseAttributes. A malformed sample would let SerialNumException
	 * escape from main.
	 */
	public static void main(String[] args) throws SerialNumException {
		final String proto_human = "44M1K-J0KAK-H8J0C-011H0-98KKH";
		System.out.println(0xf7L << 32);
		// A test sample key aligned to product-string 8c32ab91-fb372347-dc3e5fc1-20c072f7-7ff8cd9e
		final String base64_InstanceId = "8c32ab91-fb372347-dc3e5fc1-20c072f7-7ff8cd9e";

		SerialNumber sN = SerialNumChecker.serialDecode(proto_human);
		boolean valid = checkValidDlfWithSN(sN, base64_InstanceId);
		if (!valid){
			System.out.println("INVALID!!!!");
			return;
		}
		LicenseAttributes moid = new LicenseAttributes();
		moid.addSerialAttributes(sN.getAtts(), null);
		if (moid != null) {
			System.out.println("YOUPI");
		}
	}
}
