/*
 * Provides a resizable dialog where the user sets the export size and, for JPEG only, the quality.
 * Both composites are built in createDialogArea, so the getters return null until the dialog is
 * opened. getQualityComposite stays null for every format except JPEG.
 */
package com.dradalia.treeagepro.ui.saveimage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SimpleSaveAsImageDialog extends Dialog {

	private final SaveFormat format;
	/**
	 * Width and height become the chart-size button's preset; the default preset is the primary
	 * monitor's size.
	 */
	private final int width;
	private final int height;
	private final double scale;

	private ImageDimensionsComposite imageDimensionsComposite;
	private QualityComposite qualityComposite;

	public SimpleSaveAsImageDialog(final Shell parentShell, final SaveFormat format, final int width, final int height, final double scale) {
		super(parentShell);
		this.format = format;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Save Configuration");
	}

	public ImageDimensionsComposite getImageDimensionsComposite() {
		return imageDimensionsComposite;
	}

	public QualityComposite getQualityComposite() {
		return qualityComposite;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).verticalSpacing = new GridLayout().verticalSpacing;

		imageDimensionsComposite = ImageDimensionsComposite.createForChart(composite, width, height, scale);

		// Only JPEG gets a quality control.
		if (format == SaveFormat.JPEG) {
			qualityComposite = new QualityComposite(composite);
		}

		return composite;
	}
}
