package com.dradalia.treeagepro.excel;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;

public class OSUtilities64 extends OSUtilities {

	public OSUtilities64() {
		super();
	}
	
	@Override
	/**
	 * Method for doing registry searches.
	 * @param subkey registry path under HKEY_LOCAL_MACHINE
	 * @param key name of the value to read
	 * @return the value's string data, or null if it can't be read
	 */	
	public String getRegKeyValue(String subkey, String key) {
		String retVal = null;
		// The opened key handle comes back through this one-element array, held as a long to fit a
		// 64-bit handle.
		long[] phkResult = new long[1];
		int rc = OS.RegOpenKeyEx (OS.HKEY_LOCAL_MACHINE,new TCHAR(0, subkey, true), 0, OS.KEY_READ, phkResult);
		if (rc == OS.ERROR_SUCCESS) {
			int[] lpcbData = new int[1];
			int[] lpType = null;
			TCHAR lpData = null;
			TCHAR lpValueName = new TCHAR(0, key, true);
			// first query only fetches the data size
			rc = OS.RegQueryValueEx (phkResult[0], lpValueName, 0, lpType, lpData, lpcbData);
			if (rc == OS.ERROR_SUCCESS) {
				// Converts the reported byte count to characters, e.g. 20 bytes at 2 bytes per
				// char gives 10.
				lpData = new TCHAR(0, lpcbData[0] / TCHAR.sizeof);
				rc = OS.RegQueryValueEx (phkResult[0], lpValueName, 0, lpType, lpData, lpcbData);
				if (rc == OS.ERROR_SUCCESS) {
					// strlen stops at the first null, so the terminator is dropped.
					retVal = lpData.toString(0, lpData.strlen());
				}
			}
			// Every path after a successful open reaches this close.
			OS.RegCloseKey (phkResult[0]);
		}
		return retVal;
	}
	
	@Override
	/**
	 * Method for doing registry searches.
	 * @param subkey registry path under HKEY_LOCAL_MACHINE
	 * @return true if the key can be opened
	 */
	public boolean checkRegKeyValue(String subkey) {
		boolean retVal = false;
		long[] phkResult = new long[1];
		int rc = OS.RegOpenKeyEx (OS.HKEY_LOCAL_MACHINE,new TCHAR(0, subkey, true), 0, OS.KEY_READ, phkResult);
		if (rc == OS.ERROR_SUCCESS) {
			retVal = true;
			OS.RegCloseKey (phkResult[0]);
		}
		return retVal;
	}
	
	
}
