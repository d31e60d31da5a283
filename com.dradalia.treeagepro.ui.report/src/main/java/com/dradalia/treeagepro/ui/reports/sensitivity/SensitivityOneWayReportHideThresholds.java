/*
 * Serves a one-way sensitivity chart report and builds its menu. On the first contribution pass it
 * picks which alternate-chart and text-report actions to add by testing the current report design
 * id and the helper's calculation method, and every action opens another design against the same
 * data context input. For the two animation designs under cost-effectiveness it also adds a
 * step-scale section. That section's distinct values come from the report's result rows and drive
 * the 'parVar' parameter, a refresh and a requery. fillDataArea loads preference parameters and,
 * when no preference cache existed, defaults 'hideExtDom' to false before the chart is filled.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.ui.dialogs.StepScaleEditor;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * One-way sensitivity chart report with thresholds hidden.
 */
public class SensitivityOneWayReportHideThresholds extends ChartReportViewer {

	/**
	 * Builds a plain report action for the design id, bound to the active workbench page and the
	 * helper's data context input; no report parameters are passed.
	 */
	public static IAction createTextAction(String reportName, String reportDesignId, ReportHelper reportHelper) {
		IReportContextEditorInput editorInput = reportHelper.getDataContextInput();
		return new SensitivityReportAction(reportName, reportDesignId, PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage(), editorInput);
	}
	/**
	 * Variant that seeds the opened report with the variable: both 'variableId' and 'variableName'
	 * are set to the same id value.
	 */
	public static IAction createTextAction(String variableId, String reportName, String reportDesignId, ReportHelper reportHelper) {
		IReportContextEditorInput editorInput = reportHelper.getDataContextInput();
		Map<String, Object> chartParamsMap = new HashMap<String, Object>();
		chartParamsMap.put("variableId", variableId);
		chartParamsMap.put("variableName", variableId);
		// A separate copy, so the override map and the chart parameter map are distinct objects
		// that start with equal contents.
		HashMap<String, Object> overrideParams = new HashMap<>(chartParamsMap); 
		return new ParameterizedAnalysisReportAction(overrideParams, chartParamsMap,
				reportName, reportDesignId, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				editorInput);
	}
	
	/**
	 * Reads the design parameter named 'variableName' followed by the index, where index 0 adds no
	 * suffix: index 0 reads 'variableName' and index 2 reads 'variableName2'. The cast fails if
	 * the stored value is not a String.
	 */
	public static String getVariableDescription(ReportHelper reportHelper, int index) {
		return (String) getParameters(reportHelper).getReportDesignParameters()
				.get("variableName" + (index == 0 ? "" : index));
	}

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
		super.makeContributions(toolBarManager, menuManager, parent, reportHelper, firstTime);
		// Menu items are added only on the first pass; later calls run just the superclass
		// contributions.
		if (firstTime) {
			String reportDesignId = reportHelper.getConfig().getId();
			// Prefix tests, so suffixed ids such as 'sensitivity-1way-CE-AC-chart-hidethresh' also
			// count as thresholds reports.
			boolean isThresholdsReport = reportDesignId.startsWith("sensitivity-1way-CE-AC-chart")					 
					|| reportDesignId.startsWith("sens1way")
					|| reportDesignId.startsWith("sensitivity-1way-NMB-chart")
					|| reportDesignId.startsWith("sensitivity-1way-CE-AE-chart");				
			if (isThresholdsReport) {
				// Strips the hide suffix to name the design that shows thresholds, e.g.
				// 'sensitivity-1way-NMB-chart-hidethresh' becomes 'sensitivity-1way-NMB-chart'; an
				// id without the suffix is passed unchanged.
				String revisedReportDesignId = reportDesignId.replace("-hidethresh", "");
				menuManager.add(new SensitivityReportAction(
						Messages.cmd_SensitivityOneWayReportHideThresholds_ShowThresholds,
						revisedReportDesignId, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						reportHelper.getDataContextInput()));
			}
			// The marker is added before any text-report action, so those actions follow it in the
			// menu.
			GroupMarker cmdTextReportsHeader = new GroupMarker(Messages.cmd_SensitivityOneWayReportHideThresholds_TextReports);
			menuManager.add(cmdTextReportsHeader);				
			if (isThresholdsReport) {
				menuManager.add(createTextAction(Messages.SensitivityBaseReport_Thresholds_TextReport,
						"sensitivity-text-1way-thresholds", reportHelper));
			}
			// Taken from the current design parameters and passed to the simple text report so
			// that report opens on the same variable.
			String variableId = (String) getParameters(reportHelper).getReportDesignParameters().get("variableId");
			boolean showSimpleItems =  showSimpleActions(reportHelper);
			boolean showCEItems =  showCEActions(reportHelper);
			if (showSimpleItems) {
				menuManager.add(createTextAction(
						variableId,
						Messages.SensitivityBaseReport_TextReport, "sensitivity-text-1way", reportHelper));				 
			}
			if (showCEItems) {
				// These tests use exact equality (the last uses contains), unlike the prefix tests
				// above, so an id carrying a suffix matches none of the first four. Each branch
				// only changes the label; all of them open 'sensitivity-1way-CE-text'.
				if (reportDesignId.equals("sensitivity-1way-CE-CE-chart")) {
					menuManager.add(createTextAction(
							Messages.cmd_SensitivityOneWayReportHideThresholds_AverageCE,
							"sensitivity-1way-CE-text", reportHelper));
				}
				else if (reportDesignId.equals("sensitivity-1way-CE-AC-chart")) {
					menuManager.add(createTextAction(
							Messages.cmd_SensitivityOneWayReportHideThresholds_AverageCost,
							"sensitivity-1way-CE-text", reportHelper));
				}
				else if (reportDesignId.equals("sensitivity-1way-CE-AE-chart")) {
					menuManager.add(createTextAction(
							Messages.cmd_SensitivityOneWayReportHideThresholds_AverageE, 
							"sensitivity-1way-CE-text", reportHelper));
				}
				else if (reportDesignId.equals("sensitivity-1way-CE-IC-chart")) {
					menuManager.add(createTextAction(
							Messages.cmd_SensitivityOneWayReportHideThresholds_IncrementalC, 
							"sensitivity-1way-CE-text", reportHelper));
				}
				else if (reportDesignId.contains("sensitivity-1way-CE-IE-chart")) {
					menuManager.add(createTextAction(
							Messages.cmd_SensitivityOneWayReportHideThresholds_IncrementalE, 
							"sensitivity-1way-CE-text", reportHelper));
				}
				// Independent of the chain above: the two animation designs also get the one-way
				// text report, labelled as the CE analysis.
				if (reportDesignId.equals("sensitivity-1way-CE-anim")
						|| reportDesignId.equals("sensitivity-1way-CE-anim-inv")
				) {
					menuManager.add(createTextAction(
							Messages.cmd_SensitivityOneWayReportHideThresholds_CE_Analysis, "sensitivity-text-1way", reportHelper));
				}
				// Same id as reportDesignId, so the step-scale section is built only for the two
				// animation designs, only under cost-effectiveness and only on the first pass.
				if (reportHelper.getConfig().getId().equals("sensitivity-1way-CE-anim")
						|| reportHelper.getConfig().getId().equals("sensitivity-1way-CE-anim-inv")) {
					makeSectionsContributions(parent, reportHelper);
				}
			}
		}
	}

	/**
	 * Return true if the simple actions should be displayed for a 1-way
	 * sensitivity report, i.e. when the calculation method is Simple.
	 */
	private static boolean showSimpleActions(ReportHelper reportHelper) {
		return reportHelper.isSimpleCalcMethod();
	}

	/**
	 * Return true if the CE actions should be displayed for a 1-way sensitivity
	 * report, i.e. when the calculation method is cost-effectiveness.
	 */
	private static boolean showCEActions(ReportHelper reportHelper) {
		return reportHelper.isCostEffectivenessCalcMethod();
	}
	
	/**
	 * Adds a titled section holding a StepScaleEditor whose steps are the distinct values of the
	 * selected variable in the report data. Moving the editor writes the chosen value to 'parVar',
	 * then refreshes and requeries, so the chart redraws for that value.
	 */
	protected void makeSectionsContributions(final Composite parent,
			final ReportHelper reportHelper) {
		StepScaleEditor editor;
		String variableName = getVariableDescription(reportHelper, 0);
		String variableId = (String) getParameters(reportHelper).getReportDesignParameters().get(
				"variableId");

		// The toolkit is disposed with the section, so its resources live as long as the widgets
		// it created.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		section.addDisposeListener(event -> toolkit.dispose());
		final Composite sectionComposite = toolkit.createComposite(section);
		section.setClient(sectionComposite);
		sectionComposite.setLayout(new GridLayout());
		section.setText(variableName);
		final String variableNameId = "parVar";
		// The label reads as the variable description followed by ' = ', e.g. 'Cost = ' in front
		// of the current step.
		final String labelPrefix = variableName + " = ";
		editor = new StepScaleEditor(variableNameId, labelPrefix, sectionComposite,
				(NumericFormatting) reportHelper.getParameters().get("NUMERIC_FORMATTING"));
		editor.setCallback(() -> {
			// The parameter is stored before the refresh and the requery so both of them see the
			// new value.
			setParameter(reportHelper, variableNameId, editor.getCurrent().toString());
			reportHelper.refresh();
			requery(reportHelper);
		});
		// init values
		try {
			// Rows may belong to several variables; only rows whose variable-name column equals
			// variableId contribute, and each value is kept once, in first-seen order.
			IResultIterator iterator = reportHelper.extractData();
			List<Double> range = new ArrayList<>();
			while (iterator.next()) {

				// The column name is the localized message converted to upper case.
				String currentvariable = iterator.getString(Messages.SensitivityReport_variableName.toUpperCase());
				if (currentvariable.equals(variableId)) {
					double currentD = iterator.getDouble("VARIABLE");
					// List.contains compares with Double.equals, so only exactly equal values are
					// merged into one step.
					if (!range.contains(currentD)) {
						range.add(currentD);
					}
				}
			}
			// With no matching rows the editor gets no scale and the section has no steps.
			if (range.size() < 1) {
				return;
			}
			editor.setScale(range);
		} catch (BirtException e) {
			// A data failure is logged and the section is left without a scale instead of the
			// exception being thrown on.
			LoggingUtil.getLog().error("", e);
			return;
		}
		

	}

	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		// Checked before putPreferenceParameters runs, so it reflects whether a cache existed
		// beforehand.
		boolean hasPrefs = getPrefsCache(reportHelper) != null;
		putPreferenceParameters(reportHelper);
		// Without cached preferences 'hideExtDom' defaults to false; with them the parameter is
		// left as it is.
		if (!hasPrefs) {
			reportHelper.getParameters().put("hideExtDom", false);
		}
		super.fillDataArea(parent, reportHelper);
	}

}
