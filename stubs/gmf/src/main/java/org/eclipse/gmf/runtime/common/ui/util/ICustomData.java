// Stand-in for GMF's ICustomData: one typed piece of clipboard data
package org.eclipse.gmf.runtime.common.ui.util;

public interface ICustomData {

	byte[] getData();

	String getFormatType();
}
