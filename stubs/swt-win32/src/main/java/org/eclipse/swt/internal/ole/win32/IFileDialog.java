/*
 * Stand-in for the SWT win32 class org.eclipse.swt.internal.ole.win32.IFileDialog (not served for
 * this platform). Only Windows-only code calls it, behind an OS check, so it never runs here; every
 * call reports failure.
 */
package org.eclipse.swt.internal.ole.win32;

/**
 * Wrapper of a native file dialog COM object.
 */
public class IFileDialog {

	private final long address;

	public IFileDialog(long address) {
		this.address = address;
	}

	public long getAddress() {
		return address;
	}

	public int ClearClientData() {
		return COM.E_NOTIMPL;
	}

	public int Release() {
		return 0;
	}
}
