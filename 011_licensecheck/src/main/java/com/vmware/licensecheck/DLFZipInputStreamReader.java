/*
 * Walks a zip stream entry by entry and loads the properties of each non-directory entry whose
 * name contains "license", reading from the stream while it is positioned at that entry. Each set
 * is tagged with the entry name under _PATH, and the stream is closed at the end.
 */
package com.vmware.licensecheck;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Same as DLFReader, but takes a ZipInputStream as input
 */
public class DLFZipInputStreamReader extends DLFAbstractReader {

	private Logger _log = Logger.getLogger(getClass());

	public Vector<Properties> loadDormantLicenseFiles(ZipInputStream zipStream) throws DLFException {
		//0. Iterate on each ZipEntry

		Vector<Properties> vp = new Vector<Properties>();

		ZipEntry zipEntry = null;

		try {
			// A stream with no first entry, or one whose first entry cannot be read, is reported
			// as ERRORCODE_INVALID_PATH.
			zipEntry = zipStream.getNextEntry();
			if(zipEntry == null)
				throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Path must be a valid ZIP");
			
		} catch (IOException e) {
			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Path must be a valid ZIP");
		} 

		while (zipEntry != null) {
			
			String filename = zipEntry.getName();

			// Substring match anywhere in the entry name, unlike DLFReader's prefix test, e.g.
			// "dlf/mylicense.txt" qualifies.
			if(!zipEntry.isDirectory() && filename.contains("license")) {

				try {
					_log.debug("loading from zip: " + filename);
					Properties props = loadDormantLicenseFile( zipStream );
					props.put(DLFConstants._PATH, filename);
					vp.add(props);
				} 
				catch (Exception e) {
					_log.warn(e.getMessage() + ": " + filename);
				}
			}

			// A read error here ends the walk but keeps the entries already loaded.
			try {
				zipEntry = zipStream.getNextEntry();
			} catch (IOException e) {
				_log.warn(e.getMessage());
				break;
			}

		}
		
		try {
			zipStream.close();
		} catch (IOException e) {
			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Path must be a valid ZIP");
		}


		return vp;
	}
}
