/*
 * Serves a three-way sensitivity chart report. On each contribution pass, whatever firstTime is,
 * it builds a step-scale section over the distinct values in the result's 'VAR' column. It then
 * adds edit-graph, text report, metadata and points chart actions to the menu. Moving the step
 * scale stores the value as 'parVar', refreshes and requeries the report. fillDataArea loads
 * preference parameters before the chart is filled.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.ui.dialogs.StepScaleEditor;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.EditGraphAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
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

public class SensitivityThreeWayBaseReport extends ChartReportViewer {

	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent,
			ReportHelper reportHelper, boolean firstTime) {
		// firstTime is not checked, so each call creates another section in parent.
		makeSectionsContributions(parent, reportHelper);
		menuManager.add(new EditGraphAction(viewer));

		// ContributionsHelper receives a factory rather than a built action, keyed by the 'Text
		// Reports\?' pattern.
		ContributionsHelper.contributeAction(menuManager, "Text Reports\\?", (key) -> {
			return createTextAction(
					Messages.SensitivityBaseReport_TextReport, "sensitivity-text-3way", reportHelper);
		});

		SensitivityMetadataReport.addAction(menuManager, reportHelper);
		
		// Opens the points design of the three-way chart; the label appends ' points' to the
		// localized analysis name.
		ContributionsHelper.contributeAction(menuManager, "Other Reports\\?", (key) -> {
			return createTextAction(Messages.SensitivityThreeWayReportAction_3wayAnalysis + " points",
					"sens3wayXYisoChart-points", reportHelper);
		});
	}
	
	/**
	 * Also used by SensitivityThreeWayPointsReport; opens the design id against the same data
	 * context input on the active page.
	 */
	protected static IAction createTextAction(String reportName, String reportDesignId, ReportHelper reportHelper) {
		IReportContextEditorInput editorInput = reportHelper.getDataContextInput();
		return new SensitivityReportAction(reportName, reportDesignId, PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage(), editorInput);
	}
	
	@Override
	public void fillDataArea(Composite parent, ReportHelper reportHelper) {
		putPreferenceParameters(reportHelper);
		super.fillDataArea(parent, reportHelper);
	}
	

	
	protected void makeSectionsContributions(final Composite parent,
			final ReportHelper reportHelper) {
		StepScaleEditor editor;

		// The section title is the interval message; the variable name is reassigned below to the
		// description at index 3, which labels the editor's steps.
		String variableName = Messages.cmd_SensitivityThreeWayBaseReport_ThreeWayInterval;

		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		// Disposing the section disposes the toolkit with it.
		section.addDisposeListener(e -> toolkit.dispose());
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		final Composite sectionComposite = toolkit.createComposite(section);
		section.setClient(sectionComposite);
		section.setText(variableName);
		sectionComposite.setLayout(new GridLayout());

		final String variableNameId = "parVar";
		variableName = SensitivityOneWayBaseReport.getVariableDescription(reportHelper, 3);
		final String labelPrefix = variableName + " = ";
		editor = new StepScaleEditor(variableNameId, labelPrefix, sectionComposite,
				(NumericFormatting) reportHelper.getParameters().get("NUMERIC_FORMATTING"));
		editor.setCallback(() -> {
			// The value is stored before the refresh and the requery so the new query uses it.
			setParameter(reportHelper, variableNameId, editor.getCurrent().toString());
			reportHelper.refresh();
			requery(reportHelper);
		});
		// init values
		try {
			IResultIterator iterator = reportHelper.extractData();
			List<Double> range = new ArrayList<>();
			while (iterator.next()) {
				// Every row counts, not just one variable's rows. Values pass through
				// MathUtils.round with 10 before the duplicate check, so raw readings that round
				// alike become a single step.
				double currentD = MathUtils.round(iterator.getDouble("var".toUpperCase()), 10);
				if (!range.contains(currentD)) {
					range.add(currentD);
				}
			}
			// No rows leaves the editor without a scale.
			if (range.size() < 1) {
				return;
			}
			editor.setScale(range);
		} catch (BirtException e) {
			// Data errors are logged and the section stays without steps.
			LoggingUtil.getLog().error("", e);
			return;
		}

		
	}
}
