/*
 * Shows a JPEG quality slider from 1 to 100 with a percentage label beside it, and exposes the
 * chosen value as a fraction. The slider's listener keeps the quality field and the label in step,
 * and getQuality reads only that field.
 */
package com.dradalia.treeagepro.ui.saveimage;

import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * UI component for exporting in JPG.
 */
public final class QualityComposite extends Composite {
	private final Label qualityLabel;
	private final Scale qualityScale;
	private int quality;

	public QualityComposite(final Composite parent) {
		super(parent, SWT.NONE);

		setLayout(GridLayoutFactory.fillDefaults().create());

		final Group group = new Group(this, SWT.NONE);
		group.setText("Quality");
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		qualityScale = new Scale(group, SWT.NONE);
		qualityScale.setLayoutData(new GridData(GridData.FILL_BOTH));

		qualityLabel = new Label(group, SWT.NONE);

		// Sets the field and the label to 100 to match the slider's starting selection set below.
		setQuality(100);

		qualityScale.setMinimum(1);
		qualityScale.setMaximum(100);
		qualityScale.setSelection(100);
		qualityScale.addSelectionListener((SimpleSelectionListener) () -> {
			setQuality(qualityScale.getSelection());
		});
	}

	private void setQuality(final int quality) {
		this.quality = quality;
		qualityLabel.setText(quality + "%");
	}

	public float getQuality() {
		// Converts the percent to a fraction from 0.01 to 1.0; for example, 75 gives 0.75.
		return quality / 100.0f;
	}
}
