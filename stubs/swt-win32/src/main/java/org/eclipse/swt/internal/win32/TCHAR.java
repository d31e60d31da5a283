/*
 * Stand-in for the SWT win32 class org.eclipse.swt.internal.win32.TCHAR (not served for this
 * platform): a buffer of UTF-16 characters as the win32 calls take them. Only Windows-only code
 * uses it, so it never runs here.
 */
package org.eclipse.swt.internal.win32;

/**
 * A character buffer for win32 calls.
 */
public final class TCHAR {

	/** Bytes per character. */
	public static final int sizeof = 2;

	private final char[] chars;

	/** An empty buffer of length characters. */
	public TCHAR(int codePage, int length) {
		chars = new char[length];
	}

	/** The string's characters, followed by a terminating null when terminate is true. */
	public TCHAR(int codePage, String string, boolean terminate) {
		int length = string.length();
		chars = new char[terminate ? length + 1 : length];
		string.getChars(0, length, chars, 0);
	}

	public int length() {
		return chars.length;
	}

	/** The number of characters before the first null. */
	public int strlen() {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 0) {
				return i;
			}
		}
		return chars.length;
	}

	public String toString(int start, int length) {
		return new String(chars, start, length);
	}
}
