/*
 * Base for the Monte Carlo setup dialogs, which hold a tree node, its document and a shared
 * MCSamplingParameters object. createDialogArea puts the options area supplied by the subclass's
 * createOptionsArea in a left column. Unless forDistributionsOnly returns true, it also puts a
 * column of buttons on the right that open tree preference pages. When OK is pressed,
 * updateParameters copies the widget values into the parameters before the dialog closes.
 * getReportParameters then builds the report parameters from them for the stored node.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import static com.dradalia.treeagepro.ui.reports.l10n.Messages.*;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.AnalysisUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")

public abstract class MonteCarloBaseSetupDialog extends ReportParametersDialog
{
	private final TreeNode treeNode;
	/**
	 * Button ids for the preference buttons; createPreferenceButtons passes them to createButton,
	 * and the selection listener finds which button fired by comparing the event source with
	 * getButton of each id.
	 */
	public static final int DISTS_OPTIONS_ID = 1010101;

	public static final int SEED_OPTIONS_ID = 1010102;

	public static final int IDENTS_OPTIONS_ID = 1010103;

	public static final int THREADS_OPTIONS_ID = 1010104;

	public static final int DOWNSTREAM_OPTIONS_ID = 1010105;

	public static final int OUTPUTREPORTS_OPTIONS_ID = 1010106;

	public static final int REPORTFILTERS_OPTIONS_ID = 1010107;

	public static final int TIMEREPORTFILTERS_OPTIONS_ID = 1010108;

	private final MCSamplingParameters parameters;
	protected TreeDocument document; // used in Distributions Dialog

	/**
	 * The document is taken from the node here, so treeNode must not be null; the RESIZE bit is
	 * added to whatever style the superclass already set.
	 */
	public MonteCarloBaseSetupDialog(Shell parentShell, TreeNode treeNode, MCSamplingParameters parameters)
	{
		super(parentShell);
		this.parameters = parameters;
		this.treeNode = treeNode;
		this.document = treeNode.getDocument();
		setShellStyle( getShellStyle() | SWT.RESIZE);


	}

	@Override
	protected void initializeBounds()
	{
		// The minimum size is computed on the shell before the superclass sets the initial bounds,
		// so that sizing can take it into account.
		IPersistableDialog.computeMinimumSize(getShell());
		super.initializeBounds();
	}

	/**
	 * Subclasses fill the given composite with their own option widgets; the return value is not
	 * used by createDialogArea.
	 */
	protected abstract Control createOptionsArea(Composite separator);

	/**
	 * Called from okPressed to copy the current widget values into the shared parameters.
	 */
	abstract void	updateParameters();

	protected boolean forDistributionsOnly() {
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		final Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns: subclass options on the left, grabbing the extra space, and a narrow column
		// of preference buttons on the right.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite cmpOptions = new Composite(composite, SWT.NONE);
		cmpOptions.setLayout(new GridLayout());
		cmpOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createOptionsArea(cmpOptions);

		Composite cmpButtons = new Composite(composite, SWT.NONE);
		cmpButtons.setLayout(new GridLayout(1, true));
		cmpButtons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		if (!forDistributionsOnly()) {
			createPreferenceButtons(cmpButtons);
		}

		return composite;
	}

	/**
	 * One listener serves every preference button and opens the tree preference page whose name
	 * matches the button that fired. For example, the seed button opens
	 * "TreePreferences_AdvancedMonteCarloOptionsSeed". The distributions button shows an error
	 * instead when the document has no distributions.
	 */
	private final SelectionListener listener = new SelectionAdapter()
	{
		@Override
		public void widgetSelected(SelectionEvent e)
		{
			Object source = e.getSource();
			if (source == getButton(DISTS_OPTIONS_ID)) {
				if (document.getDistributions().size() > 0) {
					showTreePreferencePage("TreePreferences_AdvancedMonteCarloOptionsDists");
				} else {
					MessageDialog.openError(getShell(), dlg_MonteCarloBaseSetupDialog_titleDistributions, dlg_MonteCarloBaseSetupDialog_DocumentNoDistributions);
				}
			} else if (source == getButton(SEED_OPTIONS_ID)) {
				showTreePreferencePage("TreePreferences_AdvancedMonteCarloOptionsSeed");
			} else if (source == getButton(IDENTS_OPTIONS_ID)) {
				showTreePreferencePage("TreePreferences_AdvancedMonteCarloOptionsIdents");
			} else if (source == getButton(THREADS_OPTIONS_ID)) {
				showTreePreferencePage("TreePreferences_AdvancedMonteCarloOptionsThreads");
			} else if (source == getButton(DOWNSTREAM_OPTIONS_ID)) {
				showTreePreferencePage("TreePreferences_AdvancedMonteCarloOptionsDownstreamDecisions");
			} else if (source == getButton(OUTPUTREPORTS_OPTIONS_ID)) {
				showTreePreferencePage("TreePreferences_OutputReports");
			} else if (source == getButton(REPORTFILTERS_OPTIONS_ID)) {
				showTreePreferencePage("com.dradalia.treeagepro.ui.report.filter");
			} else if(source == getButton(TIMEREPORTFILTERS_OPTIONS_ID)) {
				showTreePreferencePage("TreePreferences_TimeReportingSelection" );
			}
		}
	};

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// The OK button is relabelled with the Begin text; its id stays OK_ID, so okPressed still
		// runs.
		getButton(IDialogConstants.OK_ID).setText(dlg_MonteCarloSimulationSetupDialog_Begin);
	}

	// Create "More Options" and "Output Reports" buttons
	private void createPreferenceButtons(Composite parent)
	{
		// Buttons appear top to bottom in the order they are created here, framed by two
		// separators.
		DialogUtilities.createVerticalSeparator(parent);
		createPreferenceButton(parent, DISTS_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_MoreOptions_Dist, false);
		createPreferenceButton(parent, SEED_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_MoreOptions_Seed, false);
		getButton(SEED_OPTIONS_ID).addSelectionListener(listener);
		createPreferenceButton(parent, OUTPUTREPORTS_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_OutputReports, false);
		getButton(OUTPUTREPORTS_OPTIONS_ID).addSelectionListener(listener);
		if (!forDistributionsOnly()) {
			createPreferenceButton(parent, IDENTS_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_MoreOptions_Idents, false);
			getButton(IDENTS_OPTIONS_ID).addSelectionListener(listener);
		}
		createPreferenceButton(parent, THREADS_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_MoreOptions_Thread, false);
		getButton(THREADS_OPTIONS_ID).addSelectionListener(listener);
		createPreferenceButton(parent, REPORTFILTERS_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_ReportFilters, false);
		getButton(REPORTFILTERS_OPTIONS_ID).addSelectionListener(listener);
		createPreferenceButton(parent, TIMEREPORTFILTERS_OPTIONS_ID, "Patient Tracking...", false);
		getButton(TIMEREPORTFILTERS_OPTIONS_ID).addSelectionListener(listener);
		createPreferenceButton(parent, DOWNSTREAM_OPTIONS_ID, dlg_MonteCarloSimulationSetupDialog_MoreOptions_Downstream, false);
		DialogUtilities.createVerticalSeparator(parent);

		// Warn about model structure problems found while collecting downstream decisions
		ArrayList downstreamDecisions = new ArrayList<>();
		// Downstream decisions below this node are collected only to decide whether the downstream
		// button is usable. A WrappedNodeException becomes a warning, with "Unable" softened to
		// "May not be able". Any other exception leaves the list empty, which disables the button.
		final AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(treeNode);
		try {
			AnalysisUtil.collectDownstreamDecisions(analysisNode.getTreeNodeFacade(), downstreamDecisions, true);
		} catch (WrappedException.WrappedNodeException e) {
			MessageDialog.openWarning(getShell(), "Model Structure", e.getErrorData().getErrorDetails().replace("Unable", "May not be able"));
		} catch (Exception e) {
			// Other failures are ignored here.
		}
		if (downstreamDecisions.size()>0) {
			getButton(DOWNSTREAM_OPTIONS_ID).addSelectionListener(listener);
		} else {
			getButton(DOWNSTREAM_OPTIONS_ID).setEnabled(false); // no downstream decisions
		}

		// Hook that attaches the listener to the distributions button; it runs last, after all
		// buttons exist.
		getDistributionsButton();
	}

	// Subclasses may override this to leave the distributions button without a listener
	protected void getDistributionsButton() {
		getButton(DISTS_OPTIONS_ID).addSelectionListener(listener);
	}

	protected Button createPreferenceButton(Composite parent, int id, String label, boolean defaultButton)
	{
		// JFace's Dialog.createButton increments numColumns of the parent's GridLayout for each
		// button, so it is reset to 1 after each call to stack the buttons vertically.
		Button b = super.createButton(parent, id, label, defaultButton);
		// keep the buttons in a single column
		((GridLayout) parent.getLayout()).numColumns = 1;
		GridDataFactory.defaultsFor(b).align(SWT.FILL, SWT.BEGINNING).grab(false, false).applyTo(b);
		return b;
	}

	protected int showTreePreferencePage(String selectedName)
	{
		// The preferences dialog is parented to this dialog's parent shell rather than to this
		// dialog, and it edits the same document; the return code of open is passed back to the
		// caller.
		TreePreferencesDialog treePreferencesDialog = new TreePreferencesDialog((Shell) getShell().getParent(), document);

		treePreferencesDialog.setSelectedNode(selectedName);
		return treePreferencesDialog.open();
	}

	protected void showAppPreferencePage(String selectedName) {
		ApplicationPreferencesDialog.open(getShell(), selectedName);
	}

	public ReportParameters getReportParameters()
	{
		// Reads the parameters as last updated by okPressed, so it is meant to be called after the
		// dialog closes with OK.
		return parameters.build(treeNode);
	}

	public TreeNode getTreeNode()
	{
		return treeNode;
	}
	
	MCSamplingParameters getParameters () {
		return parameters;
	}

	@Override
	protected void okPressed() {
		// updateParameters must run before super.okPressed, because the superclass closes the
		// dialog and the widgets it reads are then disposed.
		updateParameters();
		super.okPressed();
	}
}
