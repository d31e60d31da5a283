/*
 * Lists the image formats with a display name and one or more lowercase extensions without a dot.
 * Helpers build file-dialog filter arrays from a list of these formats. getFilterNames and
 * getFileExtensions keep the list's order, so an index chosen in a file dialog maps back to the
 * same entry in that list.
 */
package com.dradalia.treeagepro.ui.saveimage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Enum describing the possible image formats to be saved.
 */
public enum SaveFormat {
	RPTX("RPTX", "rptx"),
	PNG("PNG", "png"),
	BMP("BMP", "bmp"),
	GIF("GIF", "gif"),
	JPEG("JPEG", "jpg", "jpeg"),
	TIFF("TIFF", "tif", "tiff"),
	SVG("SVG (vector)", "svg"),
	PDF("PDF (vector)", "pdf");

	private final String fullName;
	private final List<String> fileExtensions;

	SaveFormat(final String fullName, final String... extensions) {
		this.fullName = fullName;
		fileExtensions = List.copyOf(Arrays.asList(extensions));
	}

	public String getFullName() {
		return fullName;
	}

	public List<String> getFileExtensions() {
		return fileExtensions;
	}

	/**
	 * Returns a list of all supported formats.
	 *
	 * @param removeRptx
	 *            if RPTX format should be excluded
	 */
	public static List<SaveFormat> getFormatList(final boolean removeRptx) {
		// Keeps declaration order; removing RPTX, which comes first, shifts every other format
		// down by one index.
		return Arrays.stream(SaveFormat.values()).filter(f -> {
			if (removeRptx && f == RPTX) {
				return false;
			}
			return true;
		}).toList();
	}

	public static String[] getFilterNames(final List<SaveFormat> list) {
		return list.stream().map(f -> {
			// Produces, for example, "JPEG (*.jpg; *.jpeg)".
			return f.getFullName() + " (" + f.getFileExtensions().stream().map("*."::concat).collect(Collectors.joining("; ")) + ")";
		}).toArray(String[]::new);
	}

	public static String[] getFileExtensions(final List<SaveFormat> list) {
		return list.stream().map(f -> {
			// Produces, for example, "jpg;jpeg", without the "*." prefix.
			return String.join(";", f.getFileExtensions());
		}).toArray(String[]::new);
	}

	public static SaveFormat getFormatByExtension(final List<SaveFormat> list, final String extension) {
		return list.stream().filter(f -> {
			// Lowercases the input, so "JPG" finds JPEG. A dotted extension, or one not in the
			// list, gives null.
			return f.getFileExtensions().contains(extension.toLowerCase());
		}).findFirst().orElse(null);
	}
}
