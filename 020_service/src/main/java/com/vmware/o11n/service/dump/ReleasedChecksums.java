/*
 * Loads a checksums file in which each line holds a checksum, two spaces and a path relative to a
 * root directory. It keeps the lines in a map keyed by the canonical file. The map is then used to
 * look up a file's released checksum and to list every known file.
 */
package com.vmware.o11n.service.dump;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class ReleasedChecksums {

	private Map<File, String> checksums = new HashMap<File, String>(2);

	public ReleasedChecksums(File checksumsFile, File rootDir) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(checksumsFile));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line without the two-space separator has no parts[1] and throws
				// ArrayIndexOutOfBoundsException. If a path appears twice, the later line wins.
				String[] parts = line.split("  ");
				checksums.put(new File(rootDir, parts[1]).getCanonicalFile(), parts[0]);
			}
		}
		finally {
			IOUtils.closeQuietly(reader);
		}
	}

	public String getChecksum(File file) {
		return checksums.get(file);
	}

	/**
	 * Returns a new set, so callers may change it without affecting the stored checksums.
	 */
	public Set<File> getKnownFiles() {
		return new HashSet<File>(checksums.keySet());
	}

}
