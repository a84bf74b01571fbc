package com.vmware.licensecheck;

import java.util.Vector;

/**
 * Factory creating vector of DLF based on vector of DLF
 */
public class DLFListFactory extends DLFAbstractFactory implements
		IDLFFactory {

	private Vector<DormantLicense> dlfCandidates;
	
	
	/**
	 * Instantiate a DLFListFactory
	 * @param dlfCandidates - DormantLicenses to return
	 */
	public DLFListFactory(Vector<DormantLicense> dlfCandidates) {
		// The vector is returned as given, with no filtering or validation, and may be null.
		this.dlfCandidates = dlfCandidates;
	}

	/* (non-Javadoc)
	 * @see com.vmware.licensecheck.IDLFFactory#getDLFList()
	 */
	@Override
	public Vector<DormantLicense> getDLFList() throws DLFException {

		return dlfCandidates;
	}


}
