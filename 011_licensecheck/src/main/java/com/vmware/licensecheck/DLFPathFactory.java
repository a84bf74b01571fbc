/*
 * Turns a prefixed location string into a list of DormantLicense objects. The constructor strips
 * the prefix, remembers which kind it was and creates only the reader that kind needs. getDLFList
 * then dispatches on that kind to load a single file, one directory, a directory tree or zip
 * entries, and passes every set of properties through the inherited filter in addLicense. It fails
 * with ERRORCODE_NO_DLF when nothing is left.
 */
package com.vmware.licensecheck;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/**
 * Factory creating vector of DLF based on fullPath, full path can be:
 * dir://<fullPath> (only the directory is scanned for DLFs)
 * dirs://<fullPath> (recursive scan)
 * file://<fullPath>  (only the file is loaded, assuming it is a DLF)
 * zip://<fullPath> (zip file is opened, and DLFs are searched among its entries)
 */
public class DLFPathFactory extends DLFAbstractFactory implements
		IDLFFactory {

	public static final String PATH_DIRLOCATION_PREFIX = "dir://";
	public static final String PATH_DIRSLOCATION_PREFIX = "dirs://";
	public static final String PATH_FILELOCATION_PREFIX = "file://";
	public static final String PATH_ZIPLOCATION_PREFIX = "zip://";

	private Logger _log = Logger.getLogger(getClass());

	private DLFReader dlfReader;
	private DLFZipInputStreamReader dlfReaderZip;

	private PrefixType prefixType;
	private String fullPath;
	private String path;

	/**
	 * Records which prefix matched so getDLFList can pick the loader without parsing fullPath
	 * again.
	 */
	private enum PrefixType
	{
		typeDir, typeDirs, typeFile, typeZip,
	}
	
	/**
	 * Instantiate a DLFPathFactory
	 * @param fullPath - fullPath prefix://path, see prefixes above
	 * @param productVersion - productVersion to match
	 * @param productName - product id to match
	 * @throws DLFException
	 */
	public DLFPathFactory(String fullPath, String productVersion,
			String productName) throws DLFException {

		// load prefix
		if(fullPath == null || fullPath.contains("//") == false)
			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Invalid dormantPath: " + fullPath);

		if(fullPath.startsWith(PATH_DIRLOCATION_PREFIX)) {
			prefixType = PrefixType.typeDir;
			path = fullPath.substring(PATH_DIRLOCATION_PREFIX.length());
		}
		else if(fullPath.startsWith(PATH_DIRSLOCATION_PREFIX)) {
			prefixType = PrefixType.typeDirs;
			path = fullPath.substring(PATH_DIRSLOCATION_PREFIX.length());
		}
		else if(fullPath.startsWith(PATH_FILELOCATION_PREFIX)) {
			prefixType = PrefixType.typeFile;
			path = fullPath.substring(PATH_FILELOCATION_PREFIX.length());
		}
		else if(fullPath.startsWith(PATH_ZIPLOCATION_PREFIX)) {
			prefixType = PrefixType.typeZip;
			path = fullPath.substring(PATH_ZIPLOCATION_PREFIX.length());
		}
		else
			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Unknown prefix: " + fullPath);

		this.fullPath = fullPath;
		setProductName(productName);
		setProductVersion(productVersion);

		// The other reader field stays null; this holds together because getDLFList uses
		// dlfReaderZip only for typeZip and dlfReader for the other three kinds.
		if(prefixType == PrefixType.typeZip)
			this.dlfReaderZip = new DLFZipInputStreamReader();
		else
			this.dlfReader = new DLFReader();
		
		// Set after the prefix checks; each DormantLicense built by addLicense receives this
		// encoding.
		this.encoding = "UTF-8";
	}

	private class DirectoryFilter implements FileFilter {
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	}

	/**
	 * Unlike directory loads, a filter or validation failure here is not caught by the
	 * single-Properties addLicense, so it propagates out of getDLFList.
	 */
	private void addLicenseFromFile(Vector<DormantLicense> vDormantLicenseList, File dir) throws DLFException {

		String path = dir.getPath();

		if(!dir.exists()) {
			_log.warn("File does not exist: " + path);
			_log.debug("File does not exist: " + path);

			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "File does not exist: " + path);
		}

		if(!dir.isFile()) {
			_log.warn("Not a file: " + path);
			_log.debug("Not a file: " + path);

			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Not a file: " + path);
		}

		Properties props = null;
		try {
			props = dlfReader.loadDormantLicenseFile(path);
		} catch (IOException e) {
			_log.warn(e.getMessage());
			_log.debug(e.getMessage(), e);

			throw new DLFException(e);
		}

		// create DormantLicense and add it to the list if matching filters
		addLicense(vDormantLicenseList, props);
	}

	/**
	 * Files that fail to load are skipped inside DLFReader, and corrupted licenses are logged and
	 * skipped by the Vector overload of addLicense, so a missing or non-directory path is what
	 * throws here.
	 */
	private void addLicenseFromDirectory(Vector<DormantLicense> vDormantLicenseList, File dir) throws DLFException {

		String path = dir.getPath();

		if(!dir.exists()) {
			_log.warn("Directory does not exist: " + path);
			_log.debug("Directory does not exist: " + path);

			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Directory does not exist: " + path);
		}

		if(!dir.isDirectory()) {
			_log.warn("Not a directory: " + path);
			_log.debug("Not a directory: " + path);

			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Not a directory: " + path);
		}

		Vector<Properties> vProps = dlfReader.loadDormantLicenseFiles(path);

		// create DormantLicense and add it to the list if matching filters
		addLicense(vDormantLicenseList, vProps);
	}
	
	/**
	 * Depth-first: the directory's own licenses are added before its subdirectories are visited,
	 * and any subdirectory that throws aborts the whole scan.
	 */
	private void addLicenseFromDirectoryRecursive(Vector<DormantLicense> vDormantLicenseList, File dir) throws DLFException {

		addLicenseFromDirectory(vDormantLicenseList, dir);

		File[] fileArr = dir.listFiles(new DirectoryFilter());
		for(int i=0; i<fileArr.length; i++) {
			addLicenseFromDirectoryRecursive(vDormantLicenseList, fileArr[i]);
		}

	}



	/**
	 * A missing file surfaces as FileNotFoundException and is mapped to ERRORCODE_INVALID_PATH;
	 * DLFZipInputStreamReader closes the zip stream, and with it this file stream, after reading
	 * its entries.
	 */
	private void addLicenseFromZip(Vector<DormantLicense> vDormantLicenseList, File zip) throws DLFException {

		String path = zip.getPath();
		FileInputStream fileIO = null;
		try {
			fileIO = new FileInputStream(zip);
		} catch (FileNotFoundException e) {
			_log.warn("zipfile does not exist: " + path);
			_log.debug("zipfile does not exist: " + path);

			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "zipfile does not exist: " + path);
		}

		ZipInputStream zipIO = new ZipInputStream(fileIO);

		Vector<Properties> vProps = dlfReaderZip.loadDormantLicenseFiles(zipIO);

		// create DormantLicense and add it to the list if matching filters
		addLicense(vDormantLicenseList, vProps);
	}


	/* (non-Javadoc)
	 * @see com.vmware.licensecheck.IDLFFactory#getDLFList()
	 */
	@Override
	public Vector<DormantLicense> getDLFList() throws DLFException {

		Vector<DormantLicense> vDormantLicenseList = new Vector<DormantLicense>();

		File file = new File(this.path);

		switch(prefixType) {
		case typeDir:
			addLicenseFromDirectory(vDormantLicenseList, file);
			break;
		case typeDirs:
			addLicenseFromDirectoryRecursive(vDormantLicenseList, file);
			break;
		case typeFile:
			addLicenseFromFile(vDormantLicenseList, file);
			break;
		case typeZip:
			addLicenseFromZip(vDormantLicenseList, file);
			break;
		default:
			assert(false);
		}

		// Also reached when files were read but every license failed the version or product
		// filters or validation, e.g. when all carry another ProductID.
		if(vDormantLicenseList.isEmpty()) {		
			_log.warn("No valid DLFs found: " + fullPath);
			_log.debug("No valid DLFs found: " + fullPath);

			throw new DLFException(DLFException.ERRORCODE_NO_DLF, "No valid DLFs found: " + fullPath);
		}

		return vDormantLicenseList;
	}
}
