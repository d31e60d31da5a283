package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.report.dialogs.widgets.SensitivityAnalysisSetupEditor;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.StringEscapeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The single and multi-way sensitivity system dialogs.
 *
 * The number of ways for this analysis is given in the constructor.
 *
 */
public class SensitivityAnalysisSetupDialog extends StatusDialog implements IParametersDialog, IPersistableDialog {

	/**
	 * The number of sensitivity ways. getHelpContext maps 1 to 3 to their own topics and sends any
	 * other value to the one-way topic.
	 */
	private final int ways;
	private final boolean forWeb;

	private SensitivityAnalysisSetupEditor editor;

	/**
	 * Protected so subclasses can combine it with their own status in updateStatus.
	 */
	protected Status sensitivityEditorStatus;

	protected TreeNode treeNode;
	protected TreePreferencesCache treePreferences;

	private ReportParameters reportParameters;

	private Listener resizeListener;

	private boolean resizeHasOccurred;

	/**
	 * Create new sensitivity dialog.
	 *
	 * @param parent the parent shell
	 * @param ways the number of ways to analyze
	 */
	public SensitivityAnalysisSetupDialog(Shell parent, int ways, boolean forWeb) {
		super(parent);

		this.ways = ways;
		this.forWeb = forWeb;
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Puts the status line below the buttons.
		this.setStatusLineAboveButtons(false);
		setHelpAvailable(true);
	}

	/**
	 * Create new sensitivity dialog.
	 *
	 * @param parent the parent shell
	 * @param ways the number of ways to analyze
	 */
	public SensitivityAnalysisSetupDialog(Shell parent, int ways) {
		this(parent, ways, false);
	}

	@Override
	public Plugin getPlugin() {
		return Activator.getDefault();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public IDialogSettings getDialogBoundsSettings() {
		return IPersistableDialog.super.getDialogBoundsSettings();
	}

	/**
	 * Updates the status of this dialog from the sensitivity editor status.
	 */
	public void updateStatus() {
		updateStatus(sensitivityEditorStatus);
	}

	/**
	 * Updates status with new severity and message.
	 *
	 * @param severity the status severity
	 * @param message the status message
	 */
	public void updateStatus(int severity, String message) {
		updateStatus(new Status(severity, "com.dradalia.treeagepro.ui.report", message));
	}


	@Override
	public void create() {
		super.create();
		// The editor is built inside super.create via createDialogArea, so it can only be
		// refreshed afterwards.
		editor.refresh(true);

		// Deferred so the focus moves to OK after the dialog's own initial focus has been set.
		editor.getDisplay().asyncExec(() -> {
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setFocus();
		});
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);

		// move the button under the rest of the status
		Button b = getButton(0);
		// Button id 0 is the OK button. The null checks skip the realignment when the expected
		// widget nesting is absent.
		if (b != null && b.getParent() != null && b.getParent().getParent() != null) {
			Object layoutData = b.getParent().getParent().getLayoutData();
			if (layoutData instanceof GridData) {
				((GridData) layoutData).verticalAlignment = SWT.TOP;
			}
		}

		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// The cast relies on the base dialog area carrying GridData. The width hint is 850 pixels.
		GridData gd = (GridData) dialogArea.getLayoutData();
		gd.widthHint = 850;

		// Create Way Data
		WayData.SensitivityWayDataFactory factory = new WayData.SensitivityWayDataFactory(ways, treeNode, treePreferences,
				(this instanceof TornadoAnalysisSetupDialog));

		// Setup all variables
		getVariables(factory);

		// Create the editor
		editor = new SensitivityAnalysisSetupEditor(dialogArea, treeNode, factory, this, forWeb);

		return dialogArea;
	}

	/**
	 * Collects the report parameters from the editor and the tree preferences.
	 */
	protected void collectOptions() {
		// Each call builds new maps and replaces reportParameters rather than adding to the old
		// one.
		List<WayData> wayDataList = editor.getWayDataList();
		Map<String, Object> dataProviderParameters = new HashMap<>();

		// With one way the keys have no suffix (variableName, variableId). With two ways they are
		// variableName1, variableName2 and so on. variablesNumN is the number of correlations plus
		// one, so a way with 2 correlated variables gives 3.
		dataProviderParameters.put("variablesNum", wayDataList.size());
		int i = 0;
		for (WayData data : wayDataList) {
			data.putReportParameters(treePreferences.getNumericFormattingHelper(), dataProviderParameters, i, forWeb);
			Variable v = data.getVariable();
			String variableName = v.getNameID();
			String label = v.getLabelTrimmed();
			String variableLabel;

			// An empty or missing label falls back to the name id. Only the label is XML-escaped,
			// the name id is not.
			if (label == null || label.isEmpty()) {
				variableLabel = variableName;
			} else {
				variableLabel = StringEscapeUtil.forXML(label);
			}

			dataProviderParameters.put("variableName" + (wayDataList.size() > 1 ? i+1 : "") , variableLabel);
			dataProviderParameters.put("variableId" + (wayDataList.size() > 1 ? i+1 : ""), variableName);
			dataProviderParameters.put("variablesNum" + (i + 1), data.getCorrelations().size() + 1);
			i++;
		}

		// True when the preference matches V_INVERT_AVERAGE ignoring case, or matches
		// V_INVERT_INCREMENTAL exactly.
		dataProviderParameters.put("invertIncrementalEff",
				treePreferences.get("invertIncrementalEff").equalsIgnoreCase(CEDecisionPrefs.V_INVERT_AVERAGE)
				|| treePreferences.get("invertIncrementalEff")
						.equals(CEDecisionPrefs.V_INVERT_INCREMENTAL));

		dataProviderParameters.put("runMicrosimulation", editor.getRunMicrosimulation());

		// Always TRUE here. The cost-effectiveness subclass replaces it after this method returns.
		dataProviderParameters.put("monetaryScale", Boolean.TRUE);

		dataProviderParameters.put("monteIdentifyingVrs",
				TreePreferencesUtils.getPref(treePreferences, "monteIdentifyingVrs"));

		dataProviderParameters.put("setNumberOfThreads",
				TreePreferencesUtils.getBoolean(treePreferences, "setNumberOfThreads"));
		dataProviderParameters.put("numberOfThreads",
				TreePreferencesUtils.getInt(treePreferences, "numberOfThreads"));

		// A copy taken at this point. Later writes to either map do not reach the other.
		Map<String, Object> designParameters = new HashMap<>(dataProviderParameters);

		reportParameters = new ReportParameters();

		reportParameters.setDataProviderParameters(dataProviderParameters);
		reportParameters.setReportDesignParameters(designParameters);
	}

	/**
	 * Saves the variables in the preferences to be used in the next report
	 *
	 * @param wayDataList the list waydata of the analysis
	 */
	protected void saveVariablePreferences(List<WayData> wayDataList) {
		// With an empty list nothing is written and nothing is committed.
		if (wayDataList.isEmpty()) { return; }

		// The preferences belong to the document that contains the first variable.
		TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences((TreeDocument)wayDataList.get(0).getVariable().eContainer());

		for (int i = 0; i < wayDataList.size(); i++) {
			// Keys are prefixed with the way count, so two-way choices are kept apart from one-way
			// ones. For example, 2 ways at index 0 gives "2saWay0".
			TreePreferencesUtils.setPref(treePreferences.getPrefsSet(), ways + "saWay" + i,
					wayDataList.get(i).getVariable().getNameID());
		}

		treePreferences.commit();
	}

	public void setContext(TreePreferencesCache treePreferences, TreeNode treeNode) {
		this.treeNode = treeNode;
		this.treePreferences = treePreferences;
	}

	/**
	 * Replaces the sensitivity ranges of the variable with a single new range.
	 *
	 * @param document the tree document
	 * @param variable the variable to update
	 * @param type the range type
	 * @param numberOfIntervals the number of intervals
	 * @param hl the low value at index 0 and the high value at index 1
	 */
	public static void setVariableRange(TreeDocument document, Variable variable, RangeType type, short numberOfIntervals, double[] hl) {
		// hl must hold at least two values, with low at index 0 and high at index 1.
		final ValueRange r = TreeFactory.eINSTANCE.createValueRange();
		r.setHighValue(hl[1]);
		r.setLowValue(hl[0]);
		r.setIntervals(numberOfIntervals);
		r.setType(type);

		EMFUtil.doInTransaction(document, true, () -> {
			// After this the variable always has exactly one sensitivity range.
			variable.getSensitivityRanges().clear();
			variable.getSensitivityRanges().add(r);
		});
	}

	/**
	 * Setup variables for this way
	 *
	 * @param factory the factory for creating WayData objects
	 */
	public void getVariables(WayData.SensitivityWayDataFactory factory) {
		// Create the way data for each way
		for (int i = 0; i < ways; i++) {
			factory.createWayData(i);
		}
	}

	@Override
	protected void okPressed() {
		// Pending edits are applied before validation. If refresh fails, the dialog stays open.
		editor.applyEditorValue();
		if (!editor.refresh(true)) { return; }

		final TreeDocument document = treeNode.getDocument();

		// The expected-value precondition is checked only when microsimulation is off.
		if (!editor.getRunMicrosimulation()) {
			if (!AnalysisPreconditions.verifyEV(document)) { return; }
		}

		// In web mode nothing is written to the document or to preferences. Only the report
		// parameters are collected.
		if (!forWeb) {
			EMFUtil.doInTransaction(document, true, () -> {
				savePrefs(document);
				for (final WayData data : editor.getWayDataList()) {
					final double lowValue = data.getLowValue();
					final double highValue = data.getHighValue();

					setVariableRange(document, data.getVariable(), data.getRangeType(), data.getIntervals(),
							new double[] { lowValue, highValue });
				}
				saveVariablePreferences(editor.getWayDataList());
			});
		}

		// Runs after the saves but before super.okPressed closes the dialog, while the editor can
		// still be read.
		collectOptions();
		super.okPressed();
	}

	private void savePrefs(TreeDocument document) {
		TreePreferencesUtils.setPrefBoolean(document.getActivePreferencesSet(), "runSensitivityMicrosimulation", editor.getRunMicrosimulation());
	}

	public ReportParameters getReportParameters() {
		return reportParameters;
	}

	public void setEditor(SensitivityAnalysisSetupEditor editor) {
		this.editor = editor;
	}

	public SensitivityAnalysisSetupEditor getEditor() {
		return editor;
	}

	/**
	 * Set the status from the sensitivity editor and show it in the dialog.
	 *
	 * @param sensitivityEditorStatus the editor status
	 */
	public void setSensitivityEditorStatus(Status sensitivityEditorStatus) {
		this.sensitivityEditorStatus = sensitivityEditorStatus;
		// The status is stored so that updateStatus() can show it again later.
		updateStatus(sensitivityEditorStatus);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, ViewsHelpContants.HELP_PREFIX + getHelpContext());

		// Our resizeListener does nothing, just remembers the user made changes.
		resizeListener = (Event e) -> resizeHasOccurred = true;
	}

	String getHelpContext() {
		switch (ways) {
		case 1:
			return "SensitivityAnalysis";

		case 2:
			return "2WaySensitivityAnalysis";

		case 3:
			return "3WaySensitivityAnalysis";

		default:
			return "SensitivityAnalysis";
		}
	}

	/**
	 * The listener is removed while the size is set in code, so that change is not taken as a user
	 * resize. It is added back afterwards.
	 */
	protected void resize() {

		if (resizeListener != null) {
			getShell().removeListener(SWT.Resize, resizeListener);
		}

		if (resizeHasOccurred) {
			return;
		}

		Point size = getInitialSize();
		Point location = getShell().getLocation();
		// Keeps the current location and resizes to the initial size, limited to fit the display.
		getShell().setBounds(getConstrainedShellBounds(new Rectangle(location.x, location.y, size.x, size.y)));

		if (resizeListener != null) {
			getShell().addListener(SWT.Resize, resizeListener);
		}
	}

	/**
	 * Lays out the button bar again, then resizes unless the user has already resized the dialog.
	 */
	public void layout() {
		((Composite) getButtonBar()).layout();
		resize();
	}
}
