/*
 * Adds threshold display and number-format controls to a chart panel section and connects them to
 * a ThresholdsController. The crossover checkbox is only created when the config holds at least
 * one threshold, while the decimal places, trailing zeroes and thousands separator controls are
 * always added. The refresh listener reloads the controller from the config on a later UI pass.
 * The apply listener writes the choices back and redraws only the threshold layer.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel.TPSection;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.partsa.IThresholdSupport;
import com.dradalia.treeagepro.ui.reports.sensitivity.costeff.ThresholdsController;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ThresholdFormatContributor<CCT extends StandardXYChartConfig & IThresholdSupport> {
	private final ThresholdsController<CCT> thresholdsController;

	public ThresholdFormatContributor(TPSection section, Supplier<CCT> chartConfig, Supplier<JSRenderer> renderer,
			TreePreferencesCache prefs, String prefCrossovers) {

		Composite reportGroupClient = section.getClient();

		Composite thresholdsGroup = ChartControlsPanel.createComposite(reportGroupClient);
		GridLayoutHelper.onGridLayout(reportGroupClient).marginTop(8);
		GridLayoutHelper.onGridLayout(thresholdsGroup).numColumns(1).marginBottom(8).verticalSpacing(8);

		// An absent thresholds value counts as an empty list, so no checkbox is added in that
		// case.
		if (chartConfig.get().getThresholds().orElse(List.of()).size() > 0) {
			// The prefCrossovers argument is the checkbox's label, and its initial state is the
			// config's flag before that flag is overwritten from the stored preference.
			Button cb = DialogUtilities.createCheckBox(thresholdsGroup, prefCrossovers, chartConfig.get().isShowThreshold(), 1);
			chartConfig.get().setShowThreshold(TreePreferencesUtils.getBoolean(prefs, "partSAShowCrossovers"));
			cb.setData("showThresholds");
		}

		Composite decimalPlacesGroup = ChartControlsPanel.createComposite(thresholdsGroup);

		GridLayoutHelper.onGridLayout(decimalPlacesGroup).numColumns(2).verticalSpacing(8).horizontalSpacing(8);

		Composite spinnerGroup = DialogUtilities.createSpinnerAndLabel(decimalPlacesGroup, "Decimal Places");
		// Keys ending in an underscore tag the number-format widgets.
		spinnerGroup.setData("decimalPlaces_");

		Button trailingZ = DialogUtilities.createCheckBox(thresholdsGroup, "Add trailing zeroes", false);
		trailingZ.setData("trailingZeroes_");

		Button sep = DialogUtilities.createCheckBox(thresholdsGroup, "Use thousands separator", false);
		sep.setData("thousandsSeparator_");

		// Set up controller
		thresholdsController = new ThresholdsController<CCT>(section);
		thresholdsController.setRefreshListener(() -> {
			// The fill is deferred through asyncExec rather than done inside the refresh call.
			EditorsUtil.asyncExec(() -> {
				thresholdsController.fill(chartConfig.get());
			});
		});
		thresholdsController.setApplyListener(() -> {
			chartConfig.get().setShowThreshold(thresholdsController.getSelection("showThresholds"));
			chartConfig.get().setThresholdNumericFormat(thresholdsController.getThresholdsNumericFormat());
			// Only the state script and the threshold script run, so other chart layers are not
			// redrawn here.
			renderer.get().reset();
			renderer.get().executeSync(chartConfig.get().getSetStateScript());
			renderer.get().executeSync(chartConfig.get().getRenderThreshScript());
		});
		// Called last, once both listeners are registered.
		thresholdsController.refresh();

	}

}
