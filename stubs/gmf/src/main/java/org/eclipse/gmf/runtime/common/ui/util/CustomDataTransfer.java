// Stand-in for GMF's CustomDataTransfer: the SWT transfer of CustomData arrays (format name and bytes, in order)
package org.eclipse.gmf.runtime.common.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class CustomDataTransfer extends ByteArrayTransfer {
	private static final String TYPE_NAME = "gmf-custom-data";
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final CustomDataTransfer INSTANCE = new CustomDataTransfer();

	public static CustomDataTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		ICustomData[] items = (ICustomData[]) object;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeInt(items.length);
			for (ICustomData d : items) {
				out.writeUTF(d.getFormatType());
				out.writeInt(d.getData().length);
				out.write(d.getData());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.javaToNative(bytes.toByteArray(), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] raw = (byte[]) super.nativeToJava(transferData);
		if (raw == null) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw))) {
			int n = in.readInt();
			List<ICustomData> items = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				String type = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				items.add(new CustomData(type, data));
			}
			return items.toArray(new ICustomData[0]);
		} catch (IOException e) {
			return null;
		}
	}
}
