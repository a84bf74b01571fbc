/*
 * Treats a BitVector as a flat bit array in which bit idx lives in word idx >> 5 at position idx &
 * 31. Set and clear change one word in place and return the same vector, or null when the word
 * cannot be read. Test reports false for any failure, and the two getters assemble a run of bits,
 * highest index first, into a number.
 */
package com.vmware.licensecheck;

public class BitVectorHelper {

	public static BitVector bitVectorSet(BitVector bitVector, int idx) {
		Logger _log=  Logger.getLogger(BitVectorHelper.class);
			int mask;
	        int wordIdx;
	        int bitIdx;

	        // E.g. idx 37 gives word 1, bit 5 and mask 0x20.
	        wordIdx = idx >> 5;
	        bitIdx = idx & 0x1f;

	        mask = 1 << bitIdx;

	         try {
	        	 int vector = bitVector.getVector()[wordIdx];
	        	 vector |= mask;
	        	 bitVector.setVector(vector, wordIdx);
	         }
	         catch(Exception e) {
	        	 _log.warn("Invalid Bit Vector: impossible to get the vector for index " + wordIdx,e);
	        	 _log.debug("Invalid Bit Vector: impossible to get the vector for index " + wordIdx,e);
	        	 // Returning null instead of throwing means callers must check the result before
	        	 // using it.
	        	 bitVector = null;
	         }

	        //return the BitVector with updated vector, or null on error
	        return bitVector;

	}


	public static BitVector bitVectorClear(BitVector bitVector, int idx) {
		Logger _log=  Logger.getLogger(BitVectorHelper.class);
		int mask;
	    int wordIdx;
	    int bitIdx;

	    wordIdx = idx >> 5;
	    bitIdx = idx & 0x1f;

	    mask = 1 << bitIdx;
	    mask = ~mask;

	    try {
	    	 int vector = bitVector.getVector()[wordIdx];
	    	 vector &= mask;
	    	 bitVector.setVector(vector, wordIdx);
	    }
	    catch(Exception e) {
	    	 _log.warn("Invalid Bit Vector: impossible to get the vector for index " + wordIdx,e);
	    	 _log.debug("Invalid Bit Vector: impossible to get the vector for index " + wordIdx,e);
	    	 bitVector = null;
	    }

	    return bitVector;
	}

	public static boolean bitVectorTest(BitVector bitVector, int idx) {
		int mask;
        int wordIdx;
        int bitIdx;

        wordIdx = idx >> 5;
        bitIdx = idx & 0x1f;

        mask = 1 << bitIdx;
        try{
        	 int vector = bitVector.getVector()[wordIdx];
        	 if((vector & mask) == 0)
                 return false;
        	else
        		return true;
        }
        catch(Exception e){
        	// A null vector or an index past the last word also lands here, so such bits read as
        	// 0.
        	return false;
        }

	}


	/**
	 * E.g. low 4 and len 3 with bits 4 and 6 set builds 1, 0, 1, which is 5; past 32 bits the
	 * earliest bits are shifted out of the int.
	 */
	public static int getValueFromBitVector(BitVector bitVector, int low, int len) {
        int cid = 0;
        for( int sub = len-1; sub >= 0; sub-- ) {
            cid <<= 1;
            if( bitVectorTest(bitVector,low+sub) )
                cid ++;
        }
            return cid;
   }

	/**
	 * Same as getValueFromBitVector but accumulates into a long, so up to 64 bits fit.
	 */
	public static long getHashFromBitVector(BitVector bitVector, int low, int len) {
        long cid = 0;
        for( int sub = len-1; sub >= 0; sub-- ) {
            cid <<= 1;
            if( bitVectorTest(bitVector,low+sub) )
                cid ++;
        }
     return cid;
}


}
