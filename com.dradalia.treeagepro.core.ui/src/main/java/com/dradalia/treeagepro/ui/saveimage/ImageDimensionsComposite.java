/*
 * Builds the export-size section of the save-image dialog: width and height spinners, buttons that
 * reset both sizes to preset values, and, in chart mode only, an aspect-ratio lock and a scale
 * spinner. Each spinner's last value is cached in a map, and the public getters read that cache. A
 * change to width or height goes through keepAspectRatio, which rewrites the other spinner. In
 * diagram mode the lock checkbox is absent and the ratio is always kept. The factory methods
 * choose the mode and the two preset sizes.
 */
package com.dradalia.treeagepro.ui.saveimage;

import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * UI component for the section that sets the size of the image to be exported.
 */
public final class ImageDimensionsComposite extends Composite {
	/**
	 * Width and height spinners reject values below 50 and step by 50 per arrow press, with page
	 * steps of 100.
	 */
	private static final int MIN_SIZE = 50;
	private static final int SIZE_INCREMENT = 50;

	private final Group dimGroup;
	private final Button lockAspectRatioCheckbox;
	private final Spinner widthSpinner;
	private final Spinner heightSpinner;
	private final Spinner scaleSpinner;
	/**
	 * Holds the last known value of each spinner, keyed by the spinner itself. Code that changes a
	 * selection must update its entry here, because setSelection sends no selection event.
	 */
	private final TObjectIntMap<Spinner> spinnerValues = new TObjectIntHashMap<>();
	/**
	 * Holds width divided by height, used while the lock is on; for example, 800 by 600 gives
	 * about 1.333.
	 */
	private double aspectRatio;
	private final Button setDefaultSizeButton;
	private final Button setChartSizeButton;

	/** Creates a new dimensions composite to be used in exporting a chart. */
	public static ImageDimensionsComposite createForChart(final Composite parent, final int chartWidth, final int chartHeight,
			final double scale) {
		// The default size is the primary monitor's bounds, and the chart button restores
		// chartWidth by chartHeight. Display.getCurrent() is only non-null on the UI thread.
		return new ImageDimensionsComposite(parent, false, chartWidth, chartHeight, Display.getCurrent().getPrimaryMonitor().getBounds().width,
				Display.getCurrent().getPrimaryMonitor().getBounds().height, scale);
	}

	/** Creates a new dimensions composite to be used in exporting a diagram. */
	public static ImageDimensionsComposite createForDiagram(final Composite parent, final int diagramWidth, final int diagramHeight) {
		// Diagram mode creates no chart button, so the -1 chart size is never read; the default
		// size is the diagram's own size.
		return new ImageDimensionsComposite(parent, true, -1, -1, diagramWidth, diagramHeight, 1);
	}

	private ImageDimensionsComposite(final Composite parent, final boolean export_diagram_only, final int chartWidth,
			final int chartHeight, final int defaultWidth, final int defaultHeight, final double scale) {
		super(parent, SWT.NONE);

		aspectRatio = (double) defaultWidth / defaultHeight;

		// Uses two columns in chart mode so the scale group sits beside the dimensions group.
		setLayout(GridLayoutFactory.fillDefaults().numColumns(export_diagram_only ? 1 : 2).create());
		setLayoutData(new GridData());

		dimGroup = createGroup(this, Messages.ImageDimensionsComposite_ImageDimensions);
		// With no checkbox, keepAspectRatio treats the ratio as locked.
		lockAspectRatioCheckbox = export_diagram_only ? null
				: DialogUtilities.createCheckBox(dimGroup, Messages.ImageDimensionsComposite_LockAspectRatio, true);
		widthSpinner = createSpinner(dimGroup, Messages.ImageDimensionsComposite_Width + ":", //$NON-NLS-1$
				defaultWidth, MIN_SIZE, Integer.MAX_VALUE, 0, SIZE_INCREMENT, 100);
		heightSpinner = createSpinner(dimGroup, Messages.ImageDimensionsComposite_Height + ":", //$NON-NLS-1$
				defaultHeight, MIN_SIZE, Integer.MAX_VALUE, 0, SIZE_INCREMENT, 100);

		final Composite button_comp = new Composite(dimGroup, SWT.NONE);
		button_comp.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		button_comp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(5, 0).create());
		setDefaultSizeButton = DialogUtilities.createButton(button_comp, "Default size");
		setChartSizeButton = export_diagram_only ? null : DialogUtilities.createButton(button_comp, "Chart size");

		if (export_diagram_only) {
			scaleSpinner = null;
		} else {
			final Group scale_group = createGroup(this, Messages.ImageDimensionsComposite_Scale);
			scaleSpinner = createSpinner(scale_group, Messages.ImageDimensionsComposite_Scale + ":", //$NON-NLS-1$
					convertDoubleScaleToSpinnerScale(scale), 25, 400, 2, 5, 10);
			createDescriptionLabel(scale_group, Messages.ImageDimensionsComposite_ScaleDescription);
		}

		// Each call also seeds the cache with the spinner's current value, so the getters work
		// before any user edit.
		addSpinnerListener(widthSpinner);
		addSpinnerListener(heightSpinner);
		if (!export_diagram_only) {
			addSpinnerListener(scaleSpinner);
			addLockAspectRatioListener();
		}

		// Resets the ratio first, then both sizes, and caches both by hand because setSelection
		// runs no listener.
		setDefaultSizeButton.addSelectionListener((SimpleSelectionListener) () -> {
			aspectRatio = (double) defaultWidth / defaultHeight;
			widthSpinner.setSelection(defaultWidth);
			heightSpinner.setSelection(defaultHeight);
			spinnerValues.put(widthSpinner, widthSpinner.getSelection());
			spinnerValues.put(heightSpinner, heightSpinner.getSelection());
		});

		if (setChartSizeButton != null) {
			setChartSizeButton.addSelectionListener((SimpleSelectionListener) () -> {
				aspectRatio = (double) chartWidth / chartHeight;
				widthSpinner.setSelection(chartWidth);
				heightSpinner.setSelection(chartHeight);
				spinnerValues.put(widthSpinner, widthSpinner.getSelection());
				spinnerValues.put(heightSpinner, heightSpinner.getSelection());
			});
		}
	}

	/**
	 * Creates a group with given text under the given parent composite.
	 */
	private static Group createGroup(final Composite parent, final String text) {
		// create the group itself; we want to extend its margins by 5px on all sides
		// the group contents have 2 columns by default
		final Group group = new Group(parent, SWT.NONE);
		group.setLayout(GridLayoutFactory.fillDefaults().spacing(15, 8).extendedMargins(5, 5, 5, 5).numColumns(2).create());
		group.setText(text);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		return group;
	}

	private static Spinner createSpinner(final Group group, final String text, final int initial, final int min, final int max, final int digits,
			final int increment, final int pageIncrement) {
		final Spinner spinner = DialogUtilities.createSpinnerAndLabel(group, text);
		spinner.setValues(initial, min, max, digits, increment, pageIncrement);
		return spinner;
	}

	private static Label createDescriptionLabel(final Group group, final String description) {
		final Label label = new Label(group, SWT.NONE);
		label.setText(description);

		final GridData gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		return label;
	}

	private void addSpinnerListener(final Spinner spinner) {
		// Seeds the cache now so a spinner the user never touches still has an entry.
		spinnerValues.put(spinner, spinner.getSelection());

		spinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int value = spinner.getSelection();
				spinnerValues.put(spinner, value);
				// Caches this spinner's value before adjusting the other dimension.
				keepAspectRatio(spinner, value);
			}
		});
	}

	/**
	 * Only width and height drive each other, so a scale change falls through untouched. With
	 * ratio 1.333, a width of 400 gives a height of (int)(400 / 1.333) = 300, truncated toward
	 * zero.
	 */
	private void keepAspectRatio(final Spinner spinner, final int value) {
		if (lockAspectRatioCheckbox == null || lockAspectRatioCheckbox.getSelection()) {
			if (spinner == widthSpinner) {
				final int height = (int) (value / aspectRatio);
				heightSpinner.setSelection(height);
				// Caches getSelection() rather than the computed height because the spinner clamps
				// to its minimum: a computed 30 is stored as 50.
				spinnerValues.put(heightSpinner, heightSpinner.getSelection());
			} else if (spinner == heightSpinner) {
				final int width = (int) (value * aspectRatio);
				widthSpinner.setSelection(width);
				spinnerValues.put(widthSpinner, widthSpinner.getSelection());
			}
		}
	}

	private void addLockAspectRatioListener() {
		lockAspectRatioCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (lockAspectRatioCheckbox.getSelection()) {
					// Turning the lock on captures the current sizes as the new ratio; turning it
					// off leaves the ratio unchanged.
					aspectRatio = (double) widthSpinner.getSelection() / heightSpinner.getSelection();
				}
			}
		});
	}

	/**
	 * Reads the cache, so no widget is queried.
	 */
	public int getWidth() {
		return spinnerValues.get(widthSpinner);
	}

	public int getHeight() {
		return spinnerValues.get(heightSpinner);
	}

	/**
	 * Returns the scale as an integer percent, for example 150 for 1.5.
	 */
	public int getScale() {
		return spinnerValues.get(scaleSpinner);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		if (lockAspectRatioCheckbox != null) {
			lockAspectRatioCheckbox.setEnabled(enabled);
		}
		widthSpinner.setEnabled(enabled);
		heightSpinner.setEnabled(enabled);
		if (scaleSpinner != null) {
			scaleSpinner.setEnabled(enabled);
		}
		if (setDefaultSizeButton != null) {
			setDefaultSizeButton.setEnabled(enabled);
		}
		if (setChartSizeButton != null) {
			setChartSizeButton.setEnabled(enabled);
		}
	}

	/** Converts a double scale to a value that can be used in the spin control. */
	public static int convertDoubleScaleToSpinnerScale(final double scale) {
		// Non-positive scales fall back to 100. Otherwise the scale is multiplied by 100 and
		// rounded, so 1.5 gives 150 and 0.333 gives 33.
		return scale <= 0 ? 100 : (int) Math.round(100 * scale);
	}
}
