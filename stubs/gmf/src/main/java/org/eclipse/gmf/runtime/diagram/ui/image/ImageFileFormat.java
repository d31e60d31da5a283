// Stand-in for GMF's ImageFileFormat: the image formats a diagram can be exported to (with a quality for lossy ones)
package org.eclipse.gmf.runtime.diagram.ui.image;

import java.util.List;

public final class ImageFileFormat {
	public static final ImageFileFormat GIF = new ImageFileFormat("GIF");
	public static final ImageFileFormat BMP = new ImageFileFormat("BMP");
	public static final ImageFileFormat JPEG = new ImageFileFormat("JPEG");
	public static final ImageFileFormat JPG = new ImageFileFormat("JPG");
	public static final ImageFileFormat PNG = new ImageFileFormat("PNG");
	public static final ImageFileFormat SVG = new ImageFileFormat("SVG");
	public static final ImageFileFormat PDF = new ImageFileFormat("PDF");
	public static final List<ImageFileFormat> VALUES = List.of(GIF, BMP, JPEG, JPG, PNG, SVG, PDF);

	private final String name;
	private int quality = 100;

	private ImageFileFormat(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	/** The format of a name or file extension (case ignored); JPEG when unknown. */
	public static ImageFileFormat resolveImageFormat(String name) {
		for (ImageFileFormat f : VALUES) {
			if (f.name.equalsIgnoreCase(name)) {
				return f;
			}
		}
		return JPEG;
	}

	public static ImageFileFormat resolveImageFormat(int ordinal) {
		return ordinal >= 0 && ordinal < VALUES.size() ? VALUES.get(ordinal) : JPEG;
	}

	@Override
	public String toString() {
		return name;
	}
}
