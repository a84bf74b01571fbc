package ch.dunes.scripting.server.script;

import ch.dunes.io.ByteArrayHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.mozilla.javascript.ClassShutter;

/**
 * Rhino class shutter that lets scripts see only the classes that match a listed pattern; all
 * other classes are hidden.
 */
public class PatternClassShutter implements ClassShutter {
	private Vector<String> patternToSkip = new Vector<String>();

	//CHECKSTYLE:OFF
	public PatternClassShutter(Vector<String> patternToSkip) {
		this.patternToSkip = patternToSkip;
	}

	public boolean visibleToScripts(String fullClassName) {
		for (String pattern: patternToSkip) {
			// This class name matches the pattern and so we can access it from our script
			if(pattern.endsWith("*")) {
				if (fullClassName.regionMatches(0, pattern, 0, pattern.length() -1)) {	
					return true;
				}
				
							
			} else {
				if (fullClassName.equals(pattern)) {	
					return true;
				}
			}			
		}	
		return false;
	}
	//CHECKSTYLE:ON
	
	/**
	 * Load the class shutter configuration from an input stream.
	 */
	public static PatternClassShutter initWithInputStream(InputStream in) 
	throws IOException 
	{
		if (in == null) {
			throw new NullPointerException("input stream cannot be null");
		}
		
		// copy the whole file data to a temporary ByteArrayOutputStream
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayHelper.fillOutputStream(in, out, 128);
		// Splitting on either CR or LF gives empty entries for CRLF line ends; the length check
		// below drops them.
		String[] patterns = new String(out.toByteArray()).split("\n|\r");
		
		// trim each pattern. After that, ignore commented and empty out ones
		Vector<String> v = new Vector<String>();
		for ( String string: patterns ) {
			string = string.trim();
			// Lines starting with "#" are comments; this test runs after trimming, so indented
			// comments are skipped too.
			if (!string.startsWith("#")) {
				string.replace("\n|\r", "");
				// if it's not empty it must be a legit pattern. Add it to the list then
				if (string.length() > 0) {
					v.add(string);
				}
			}
		}
		
		return new PatternClassShutter(v);
	}


	public List<String> getPatterns() {
		return this.patternToSkip;
	}
}
