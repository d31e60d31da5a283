/*
 * Stand-in for the SWT win32 class org.eclipse.swt.internal.ole.win32.COM (not served for this
 * platform). Only Windows-only code calls it, behind an OS check, so it never runs here; every
 * call reports failure.
 */
package org.eclipse.swt.internal.ole.win32;

/**
 * The COM constants and calls that the program's Windows file dialog code uses.
 */
public final class COM {

	public static final int S_OK = 0;

	/** HRESULT "not implemented", returned by every call of this stand-in. */
	public static final int E_NOTIMPL = 0x80004001;

	public static final int CLSCTX_INPROC_SERVER = 1;

	/** {DC1C5A9C-E88A-4dde-A5A1-60F82A20AEF7} */
	public static final GUID CLSID_FileOpenDialog = new GUID();

	/** {d57c7288-d4ad-4768-be02-9d969532d960} */
	public static final GUID IID_IFileOpenDialog = new GUID();

	private COM() {
	}

	/**
	 * Creates no object: reports E_NOTIMPL and leaves ppv unchanged.
	 */
	public static int CoCreateInstance(GUID rclsid, long pUnkOuter, int dwClsContext, GUID riid, long[] ppv) {
		return E_NOTIMPL;
	}
}
