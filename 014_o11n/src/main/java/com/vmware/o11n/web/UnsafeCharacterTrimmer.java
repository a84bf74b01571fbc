package com.vmware.o11n.web;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Unsafe character trimmer - replaces unsafe characters by UTF8 sequence representing the binary values as hex digits, examples:
 * <code>\u001B</code>, <code>\u0001</code>
 */
public class UnsafeCharacterTrimmer extends XmlAdapter<String, String> {

	@Override
	public String unmarshal(String value) {
		return value;
	}

	@Override
	public String marshal(String value) {
		if (value == null) {
			return value;
		}

		boolean modify = false;
		for (int i = 0; i < value.length(); ) {
			int cp = value.codePointAt(i);
			if (!isSafe(cp)) {
				modify = true;
				break;
			}
			i += Character.charCount(cp);
		}

		if (modify) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < value.length(); ) {
				int cp = value.codePointAt(i);
				char c = value.charAt(i);
				if (!isSafe(cp)) {
					String repl = String.format("\\u%04X", (int) c);
					sb.append(repl);
				} else {
					sb.appendCodePoint(cp);
				}
				i += Character.charCount(cp);
			}

			return sb.toString();
		} else {
			return value;
		}
	}

	/**
	 * Tests whether a character with the passed {@code codePoint} is a safe (printable) character.
	 *
	 * @param codePoint the unicode code point
	 * @return {@code true} if the character with the passed {@code codePoint} is safe, otherwise - {@code false}
	 */
	private static boolean isSafe(int codePoint) {
		// tab, lf, cr
		if (codePoint == 0x0009 || codePoint == 0x000a || codePoint == 0x000d ||
				// from space to high-surrogates, i.e. most common chars
				(codePoint >= 0x0020 && codePoint <= 0xD7FF) ||
				// from private use area to byte order mark
				(codePoint >= 0xE000 && codePoint <= 0xFFFD) ||
				// the rest
				(codePoint >= 0x10000 && codePoint <= 0x10FFFF)) {

			return true;
		}

		return false;
	}
}
