/*
 * Stand-in for the SWT win32 class org.eclipse.swt.internal.win32.OS (not served for this
 * platform). Only Windows-only code calls it, behind an OS check, so it never runs here; there is
 * no registry, so every key is reported missing.
 */
package org.eclipse.swt.internal.win32;

/**
 * The registry constants and calls that the program's Windows code uses.
 */
public final class OS {

	public static final int ERROR_SUCCESS = 0;

	public static final int ERROR_FILE_NOT_FOUND = 2;

	public static final long HKEY_LOCAL_MACHINE = 0x80000002L;

	public static final int KEY_READ = 0x20019;

	private OS() {
	}

	/** Opens no key: reports ERROR_FILE_NOT_FOUND. */
	public static int RegOpenKeyEx(long hKey, TCHAR lpSubKey, int ulOptions, int samDesired, long[] phkResult) {
		return ERROR_FILE_NOT_FOUND;
	}

	/** Reads no value: reports ERROR_FILE_NOT_FOUND. */
	public static int RegQueryValueEx(long hKey, TCHAR lpValueName, long lpReserved, int[] lpType, TCHAR lpData,
			int[] lpcbData) {
		return ERROR_FILE_NOT_FOUND;
	}

	public static int RegCloseKey(long hKey) {
		return ERROR_SUCCESS;
	}
}
