/*
 * Stand-in for the SWT win32 class org.eclipse.swt.internal.ole.win32.GUID (not served for this
 * platform): the type of the COM class and interface ids. It never runs here.
 */
package org.eclipse.swt.internal.ole.win32;

/**
 * A COM class or interface id.
 */
public final class GUID {
}
