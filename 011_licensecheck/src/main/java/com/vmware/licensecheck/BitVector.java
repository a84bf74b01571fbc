/*
 * Holds a fixed-size set of bits packed into an int array of 32-bit words, with the requested bit
 * count rounded up to whole words; BitVectorHelper reads and changes single words through
 * getVector and setVector(int, int).
 */
package com.vmware.licensecheck;

public class BitVector {
	int n;
	int nwords;     // # of words for N bits
	int[] vector;

	public BitVector(int nlen) {
                // round the bit count up to a multiple of 32
                nlen = nlen + 31;
                // Adding 31 and then clearing the low five bits rounds up to a whole word, e.g. 40
                // becomes 71 and then 64, giving 2 words.
                nlen = nlen & ~31;
                nwords = nlen/32;
                int[] vector = new int[nwords];
                for(int i = 0; i < nwords; i++) {
                    vector[i] = 0;
                }
		this.n = nlen;
		this.nwords = nwords;
		this.vector = vector;
	}

	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public int getNwords() {
		return nwords;
	}

	public void setNwords(int nwords) {
		this.nwords = nwords;
	}

	public int[] getVector() {
		return vector;
	}

	public void setVector(int[] vector) {
		this.vector = vector;
	}
	
	public void setVector(int newInt, int index) {
		this.vector[index] = newInt;
	}
}
