// Stand-in for GMF's CustomData: clipboard data of a named format
package org.eclipse.gmf.runtime.common.ui.util;

public class CustomData implements ICustomData {
	private final String formatType;
	private final byte[] data;

	public CustomData(String formatType, byte[] data) {
		this.formatType = formatType;
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public String getFormatType() {
		return formatType;
	}
}
