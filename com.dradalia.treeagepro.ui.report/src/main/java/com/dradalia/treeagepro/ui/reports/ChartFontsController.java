/*
 * Tags the four font buttons of a chart settings panel and keeps a font value on each. The
 * constructor filters the container's controls to those whose data is a String and binds one
 * button per font key through setter lambdas. It then attaches the font-change listener to each
 * button. fillControls copies the config's fonts into each button's "font" data slot, and the
 * getters read that same slot back, so the widgets themselves hold the current font values.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.collect.Collections2;

import java.util.Collection;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ChartFontsController extends JSChartBaseController<JSChartConfig> {

	public static final String AXES_FONT = "axesValuesFont";//$NON-NLS-1$
	public static final String AXES_LABEL_FONT = "axesLabelFont";//$NON-NLS-1$
	public static final String TITLE_FONT = "titleFont";//$NON-NLS-1$
	public static final String LEGEND_FONT = "legendFont";//$NON-NLS-1$

	private Button axesFontButton;
	private Button axesTitleFontButton;
	private Button titleFontButton;
	private Button legendFontButton;

	public ChartFontsController(final Composite container) {
		Collection<Control> dataControls = Collections2.filter(getControls(container),
				control -> control.getData() instanceof String);

		// Each setter lambda casts the bound control to Button, so a control of another type
		// tagged with one of these keys fails with ClassCastException.
		bind(dataControls, AXES_FONT, c -> axesFontButton = (Button) c);
		bind(dataControls, AXES_LABEL_FONT, c -> axesTitleFontButton = (Button) c);
		bind(dataControls, TITLE_FONT, c -> titleFontButton = (Button) c);
		bind(dataControls, LEGEND_FONT, c -> legendFontButton = (Button) c);

		// The listeners are attached only after all four bind calls, because the button fields are
		// assigned inside those callbacks.
		addFontChangeListener(axesFontButton);
		addFontChangeListener(titleFontButton);
		addFontChangeListener(axesTitleFontButton);
		addFontChangeListener(legendFontButton);
	}

	@Override
	protected void fillControls(final JSChartConfig config) {
		axesFontButton.setData("font", config.getAxesFont()); //$NON-NLS-1$
		axesTitleFontButton.setData("font", config.getAxesTitleFont()); //$NON-NLS-1$
		titleFontButton.setData("font", config.getTitleFont()); //$NON-NLS-1$
		legendFontButton.setData("font", config.getLegendFont()); //$NON-NLS-1$
	}

	@Override
	protected void apply() {
		super.apply();
	}

	/**
	 * Returns whatever was last stored under "font", by fillControls or elsewhere; a value that is
	 * not a String fails the cast.
	 */
	public String getAxesFontData() {
		return (String) axesFontButton.getData("font"); //$NON-NLS-1$
	}

	public String getAxesTitleFont() {
		return (String) axesTitleFontButton.getData("font");//$NON-NLS-1$
	}

	public String getTitleFont() {
		return (String) titleFontButton.getData("font");//$NON-NLS-1$
	}

	public String getLegendFont() {
		return (String) legendFontButton.getData("font");//$NON-NLS-1$
	}
}
