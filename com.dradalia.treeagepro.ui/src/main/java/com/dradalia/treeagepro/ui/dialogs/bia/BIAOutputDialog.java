/*
 * Dialog that lets the user pick one of two payoff generation setups for a tree document and then
 * runs the chosen one. A combo selects which setup's panel a stack layout shows and makes that
 * setup the active one. refresh asks the active setup to validate, colours the message and enables
 * Generate only when the status is not an error. The preferences button reopens the payoff
 * preferences and passes a fresh preferences cache to the active setup. Model changes are
 * delegated to the active setup.
 */
package com.dradalia.treeagepro.ui.dialogs.bia;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ModelEditingDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.stream.IntStream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class BIAOutputDialog extends ModelEditingDialog {
	private final TreeDocument document;
	private Label messageLabel;
	private PayoffsSetup activeSetup;

	/**
	 * Base for one generation variant; its panel sits inside a vertical scroller, and the scroller
	 * (control's parent) is what the stack layout shows.
	 */
	static abstract class PayoffsSetup {
		final BIAOutputDialog dialog;
		final Composite control;

		PayoffsSetup(BIAOutputDialog dialog, Composite composite) {
			this.dialog = dialog;

			ScrolledComposite scrolled = new ScrolledComposite(composite, SWT.V_SCROLL);
			control = new Composite(scrolled, SWT.NONE);
			control.setLayout(new GridLayout(1, false));

			scrolled.setContent(control);
			scrolled.setExpandHorizontal(true);
			scrolled.setExpandVertical(true);
			// On each resize, the scroller's minimum height is reset to its computed preferred
			// height, so a vertical bar appears once the group is shorter than that.
			scrolled.addControlListener(ControlListener.controlResizedAdapter(
					e -> scrolled.setMinHeight(scrolled.computeSize(SWT.DEFAULT, SWT.DEFAULT).y)));
		}

		abstract Status validate();

		abstract void updateModel();

		abstract void payoffsChanged(TreePreferencesCache cache);
	}

	static class Status {
		String message;
		// 1 marks an error, 4 is shown in green
		int severity;

		/**
		 * Only error returns a fixed severity; other severities come from the setups.
		 */
		Status(String message, int severity) {
			this.message = message;
			this.severity = severity;
		}

		static Status error(String message) {
			return new Status(message, 1);
		}
	}

	public BIAOutputDialog(Shell parentShell, TreeDocument document) {
		super(parentShell, false);
		this.document = document;

		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Build Model Outputs"); //$NON-NLS-1$
	}

	/**
	 * The combo selection made during fillPayoffComposite calls refresh before messageLabel
	 * exists, which returns early. The refresh at the end does the first real validation, once the
	 * button bar and label are in place.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);
		
		Composite area = (Composite) dialogArea;
		area.setLayout(new GridLayout());

		Composite payoffComposite = new Composite(area, SWT.NONE);
		payoffComposite.setLayout(DialogUtilities.createNoMarginLayout(1, false));
		payoffComposite.setLayoutData(GridDataFactory.fillDefaults()
				.hint(convertHorizontalDLUsToPixels(250), convertVerticalDLUsToPixels(250))
				.grab(true, true)
				.create());
		fillPayoffComposite(payoffComposite);
		
		messageLabel = new Label(area, SWT.WRAP);
		messageLabel.setLayoutData(GridDataFactory.fillDefaults()
				.indent(10, 0).create());

		refresh();

		return composite;
	}
	
	/**
	 * Replaces the default button bar with a 10-pixel-margin grid. JFace's createButton adds a
	 * column for each button, so the single column grows to three.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite composite = WidgetFactory.composite(SWT.NONE)
				.layout(GridLayoutFactory.swtDefaults().margins(10, 10).create())
				.layoutData(GridDataFactory.fillDefaults().create())
				.create(parent);
		createButtonsForButtonBar(composite);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// This button grabs spare width and aligns left, which pushes Generate and Cancel to the
		// right.
		Button prefBtn = createButton(parent, IDialogConstants.CLIENT_ID, "Payoffs Preferences...", false);
		prefBtn.addSelectionListener((SimpleSelectionListener) () -> {
			TreePreferencesDialog prefDialog = new TreePreferencesDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), document);
			prefDialog.setSelectedNode("TreePreferences_Payoffs");
			prefDialog.create();
			prefDialog.getTreeViewer().expandToLevel(4);
			// Only an OK close rebuilds the cache from the document's active preference set;
			// cancelling leaves the setup as it was.
			if (prefDialog.open() == IDialogConstants.OK_ID) {
				activeSetup.payoffsChanged(new TreePreferencesCache(document.getActivePreferencesSet()));
				refresh();
			}
		});
		prefBtn.setImage(Activator.getDefault().getImage("icons/full/elcl16/tree_pref.png"));
		prefBtn.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, GridData.CENTER).grab(true, false).create());
		
		createButton(parent, IDialogConstants.OK_ID, "Generate", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private void fillPayoffComposite(Composite parent) {
		Label optionsLabel = new Label(parent, SWT.NONE);
		optionsLabel.setText("Payoff type:");
		
		Combo variantCombo = new Combo(parent, SWT.NONE);
		variantCombo.setItems("Copy existing payoff to new payoffs", "Record time in Markov state in new payoff");
		variantCombo.setLayoutData(GridDataFactory.swtDefaults().indent(20, 0).create());

		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		{
			StackLayout layout = new StackLayout();
			group.setLayout(layout);
		}
		group.setText("Generation Options");   //$NON-NLS-1$

		// Setup order matches the combo item order, since the combo index selects the setup
		// directly.
		PayoffsSetup[] setups = {
				new SplitPayoffsComposite(this, group, document),
				new TrackTimeCompisite(this, group, document),
		};
		((StackLayout) group.getLayout()).topControl = setups[0].control.getParent();

		variantCombo.addSelectionListener((SimpleSelectionListener) () -> {
			int index = variantCombo.getSelectionIndex();
			((StackLayout) group.getLayout()).topControl = setups[index].control.getParent();
			activeSetup = setups[index];
			
			group.layout();

			activeSetup.payoffsChanged(new TreePreferencesCache(document.getActivePreferencesSet()));
			refresh();
		});
		
		// select does not fire selection events in SWT, so the listener is notified by hand.
		// Without this, activeSetup stays null and refresh would fail.
		variantCombo.select(0);
		variantCombo.notifyListeners(SWT.Selection, null);
	}
	
	public void refresh() {
		// Guards calls that happen during construction, before the label exists.
		if (messageLabel == null)
			return;
		Status status = activeSetup.validate();
		getButton(IDialogConstants.OK_ID).setEnabled(status.severity != 1);
		if (status.severity == 4)
			messageLabel.setForeground(ColorConstants.darkGreen);
		else if (status.severity == 1)
			messageLabel.setForeground(ColorConstants.red);
		else
			messageLabel.setForeground(ColorConstants.black);
		messageLabel.setText(status.message);
		
		((Composite) dialogArea).layout();
	}
	
	/**
	 * Payoffs are numbered from 1. Example: two enabled payoffs, the first named Cost and the
	 * second unnamed, give "Payoff 1 (Cost)" and "Payoff 2". With none enabled, the array is
	 * empty.
	 */
	static String[] getCustomNames(TreePreferencesCache preferences) {
		return IntStream.range(1, TreePreferencesUtils.getNumberOfEnabledPayoffs(preferences) + 1).mapToObj(i -> {
			String name = TreePreferencesUtils.getPayoffName(i, preferences);
			return "Payoff " + i + (name.isEmpty() ? "" : " (" + name + ")");
		}).toArray(String[]::new);
	}

	@Override
	protected void updateModel() {
		activeSetup.updateModel();
	}

	@Override
	protected TreeDocument getTreeDocument() {
		return document;
	}
}
