/*
 * Builds the strategy formatting controls of a chart side panel and wires them to a
 * SeriesFormatController that pushes the edited settings back into the chart. The constructor
 * chain picks which widgets appear, lays them out in the section's client composite and tags each
 * one with a string key. The same keys are later passed to the controller, as with
 * getSelection("showMarkers"). When the controller applies, the listener copies series visibility,
 * names, markers and presentations into the chart config and redraws the chart by running its
 * scripts in a fixed order. Subclasses can swap the controller and add work after each apply.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel.TPSection;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.SeriesFormatController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StrategyFormatContributor<CCT extends StandardXYChartConfig>{
	/**
	 * Created once in the constructor and used by fill and by the apply listener.
	 */
	private final SeriesFormatController controller;

	public StrategyFormatContributor(TPSection section, Supplier<CCT> chartConfig, Supplier<JSRenderer> renderer) {
		this(section, chartConfig, renderer, true, true);
	}

	/**
	 * With ssa true, the group, shape, size and Series... controls are all left out; the markers
	 * checkbox is never shown on this path.
	 */
	public StrategyFormatContributor(TPSection section, Supplier<CCT> chartConfig, Supplier<JSRenderer> renderer, boolean ssa) {
		this(section, chartConfig, renderer, false, true, !ssa, !ssa, !ssa, !ssa);
	}

	/**
	 * Shows every optional control; only the markers checkbox and the separator depend on the
	 * flags.
	 */
	public StrategyFormatContributor(TPSection section, Supplier<CCT> chartConfig, Supplier<JSRenderer> renderer, boolean loc, boolean seriesButton) {
		this(section, chartConfig, renderer, loc, seriesButton, true, true, true, true);
	}

	protected StrategyFormatContributor(TPSection section, Supplier<CCT> chartConfig, Supplier<JSRenderer> renderer, boolean loc, boolean seriesButton,
			boolean group, boolean shape, boolean size, boolean addButton) {
		Composite reportGroupClient = section.getClient();
		if (seriesButton) {
			ChartControlsPanel.addSeparator(reportGroupClient);
		}
		if (loc) {
			Composite miscGroup = ChartControlsPanel.createComposite(reportGroupClient);
			GridLayoutHelper.onGridLayout(miscGroup).marginTop(4).marginBottom(6).verticalSpacing(8);

			// The "showMarkers" key matches the one the apply listener reads from the controller.
			Button cb;
			cb = DialogUtilities.createCheckBox(miscGroup, "Show Markers", chartConfig.get().isShowMarkers(), 1);
			cb.setData("showMarkers");
		}
		Composite seriesGroup = ChartControlsPanel.createComposite(reportGroupClient);
		GridLayoutHelper.onGridLayout(seriesGroup).numColumns(3).horizontalSpacing(8);

		Combo combo = DialogUtilities.createDropDownBoxAndLabel(seriesGroup, "Strategy");
		// The combo variable is reused below for the group combo, so only this call tags the
		// strategy drop-down.
		combo.setData("dropdownStrategy");
		if (addButton) {
			Button seriesButton2 = DialogUtilities.createButton(seriesGroup, "Series...");
			seriesButton2.setData("editSeries");
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(seriesButton2);
		}
		GridLayoutHelper.onGridLayout(seriesGroup).marginHeight(8);

		Composite tblFormatGroup = ChartControlsPanel.createComposite(reportGroupClient);

		GridLayoutHelper.onGridLayout(tblFormatGroup).numColumns(2).horizontalSpacing(8);

		if (group || shape) {
			Composite groupAndShapeSub = ChartControlsPanel.createComposite(tblFormatGroup);
			GridLayoutHelper.onGridLayout(groupAndShapeSub).numColumns(2).horizontalSpacing(8).verticalSpacing(16).marginHeight(8);

			if (group) {
				combo = DialogUtilities.createDropDownBoxAndLabel(groupAndShapeSub, "Group   ");
				combo.setData("dropdownGroup");
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(78, -1).applyTo(combo);

			}

			if (shape) {
				Label lbl = new Label(groupAndShapeSub, SWT.NONE);
				lbl.setData("dropdownSymbolsLabel");
				lbl.setText("Shape   ");

				TableCombo tableCombo = new TableCombo(groupAndShapeSub, SWT.BORDER | SWT.READ_ONLY);
				tableCombo.setData("dropdownSymbols");
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(100, -1).applyTo(tableCombo);
			}
		}

		Composite sizeAndColorSub = ChartControlsPanel.createComposite(tblFormatGroup);
		GridLayoutHelper.onGridLayout(sizeAndColorSub).numColumns(2).horizontalSpacing(8).verticalSpacing(16).marginHeight(8);

		if (size) {
			Composite composite2 = DialogUtilities.createSpinnerAndLabel(sizeAndColorSub, "Size");
			composite2.setData("strategySize");
		}

		Label lbl = new Label(sizeAndColorSub, SWT.NONE);
		// Four spaces are appended unless both group and shape are shown.
		lbl.setText("Color" + (group && shape ? "" : "    "));

		TableCombo tableCombo = new TableCombo(sizeAndColorSub, SWT.BORDER | SWT.READ_ONLY);
		tableCombo.setData("dropdownColors");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(136, -1).applyTo(tableCombo);

		// Set up controller
		controller = createController(section);
		controller.setApplyListener(() -> {
			renderer.get().reset();
			// The config is fetched once and reused, while the renderer supplier is queried again
			// for each call.
			CCT cc = chartConfig.get();
			// Each pair's left value is the visibility flag and its right value the name; e.g.
			// [(true,"A"),(false,"B")] gives visible [true,false] and names ["A","B"], in the same
			// order.
			List<Pair<Boolean, String>> pairs = controller.getSeriesPairs();
			cc.setSeriesVisible(pairs.stream().map(Pair::left).toList());
			cc.setSeriesNames(pairs.stream().map(Pair::right).toList());
			cc.setShowMarkers(controller.getSelection("showMarkers"));
			cc.setSeriesPresentations(controller.getSeriesPresentations());

			// The state script runs first, then ranges are reset before the base, data, text
			// boxes, custom lines and custom points are drawn.
			renderer.get().executeSync(cc.getSetStateScript());
			renderer.get().executeSync(cc.getResetRangesScript());
			renderer.get().executeSync(cc.getRenderBaseScript());
			renderer.get().executeSync(cc.getRenderDataScript());
			renderer.get().executeSync(cc.getRenderTextBoxesScript());
			renderer.get().executeSync(cc.getRenderCustomLinesScript());
			renderer.get().executeSync(cc.getRenderCustomPointsScript());

			// The hook runs only after every render script has been executed.
			postApply();
		});
	}

	/**
	 * Empty by default; subclasses override it to act after each apply.
	 */
	protected void postApply() {}

	public void fill(Supplier<CCT> chartConfig) {
		// Pulls the current config from the supplier and loads it into the controller's widgets.
		controller.fill(chartConfig.get());
	}

	protected SeriesFormatController createController(TPSection section) {
		return new SeriesFormatController(section);
	}
}
