package ch.dunes.vso.configuration.web.commons.log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LogFileReader is reading the log file from a given position and
 * returns just the log entries within the range provided.
 */
public class LogFileReader {

	private static Logger log = LoggerFactory.getLogger(LogFileReader.class);
	
	private String logPath;
	public long startingPos = 0;
	public long linesToWrite = 1000;
	public long linesRead = 0;
	
	/**
	 * Create an instance of LogFileReader for a specific log file.
	 * @param path: String which consits of the path and the log file name.
	 */
	public LogFileReader(String path) {
		logPath = path;
	}
	
	/**
	 * reads the log file from the passed position until the maximum numbers of
	 * lines (1000) available in the file.
	 * @param pos number of lines that should be skipped
	 * @return String with log entries
	 */
	public synchronized String readFile(long pos) {
		StringBuffer theLog = new StringBuffer();
		long linesWritten = 0;
		linesRead = 0;
		BufferedReader in = null;
		try {
			in = new java.io.BufferedReader(new InputStreamReader(
					new FileInputStream(logPath),"UTF8"));
			String line = in.readLine();
			// Reading stops after linesToWrite lines have been collected, default 1000, so one
			// call returns at most that block.
			while (line != null && linesWritten < linesToWrite) {
				// linesRead is a field that is reset at the start of each readFile, so it counts
				// only the lines read in this call.
				linesRead++;
				if (linesRead>pos) {
					theLog.append(line);
					theLog.append("\n");
					linesWritten++;
				}
				line = in.readLine();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.debug(e.getMessage(), e);
				}
			}
		}
		return theLog.toString();
	}
	
	/**
	 * reads the block of lines that precedes the given position
	 * @param startPos Number of lines that should be skipped by reading lines in the log file
	 * @return String with the resulting log entries
	 */
	public synchronized String readBackwards(long startPos) {
		// Steps back one block from startPos, e.g. startPos 2500 with 1000 lines per block starts
		// at 1500; anything at or below zero starts at line 0.
		long prevPos = startPos - linesToWrite;				
		if (prevPos > 0) {
		    startingPos = prevPos;
		    // This incremented value is not used afterwards.
		    prevPos = prevPos + 1;
		} else {
		    startingPos = 0;
		}
		return readFile(startingPos);
	}
	
	/**
	 * Get the number of available log entries in the log file.
	 * @return number of lines
	 */
	public int getNumberOfLines() {
		int numberOfLines = 0;
		LineNumberReader lineCounter = null;
		try {
			lineCounter = new LineNumberReader(new java.io.BufferedReader(
					new InputStreamReader(new FileInputStream(logPath),"UTF8")));
			while (lineCounter.readLine()!=null);
			numberOfLines = lineCounter.getLineNumber();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			if (lineCounter != null) {
				try {
					lineCounter.close();
				} catch (IOException e) {
					log.debug(e.getMessage(), e);
				}
			}
		}
		return numberOfLines;
	}
}
