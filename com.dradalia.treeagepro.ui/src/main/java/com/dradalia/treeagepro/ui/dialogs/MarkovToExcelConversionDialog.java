/*
 * Shows a modal, resizable dialog where the user edits a model description, one description per
 * strategy and a single-sheet option before a Markov-to-Excel export. open() first reads the
 * workbench preference 'doNotShowDialog'. Unless that value is positive, open() calls load(),
 * which fills modelDescription and strategyDescriptions from the active tree editor's preferences.
 * createDialogArea then builds one Text for each loaded strategy, in the same order as the list.
 * okPressed stores both checkbox choices as 1 or -1 in the workbench store. It then runs save()
 * inside a transactional command on the editor's editing domain, and save() copies the Texts back
 * by index and writes them to the tree preferences.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog used to present Markov to Excel Conversion preferences
 */
public final class MarkovToExcelConversionDialog extends TrayDialog {
	private Button singleSheetCheckbox; // 'Single Sheet per Strategy' checkbox
	/**
	 * Persisted as 'doNotShowDialog'; once that value is stored as 1, open() returns 0 without
	 * showing the dialog.
	 */
	private Button doNotShowCheckbox;
	private final IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
	/**
	 * Starts empty and is replaced by load(); its order must match strategyDescriptionTexts,
	 * because save() pairs the two lists by index.
	 */
	private List<StrategyDescription> strategyDescriptions = Lists.newArrayList();
	private Text modelDescriptionText;
	/**
	 * Filled in createDialogArea with one Text per entry of strategyDescriptions, in the same
	 * order, so it is only valid after the dialog area has been created.
	 */
	private List<Text> strategyDescriptionTexts;
	private String modelDescription = "";
	/**
	 * Taken from the tree editor that is active when the dialog is constructed, so such an editor
	 * must exist then; load() and save() both read and write through this object.
	 */
	private final TreePreferences treePrefs = EditorsUtil.getActiveTreeDiagramEditor().getTreePreferences();

	public MarkovToExcelConversionDialog(final Shell parentShell) {
		super(parentShell);
		setHelpAvailable(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Markov To Excel Conversion");
                setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell,
			ViewsHelpContants.HELP_PREFIX + "MarkovToExcel");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Create details composite
		Composite detailsComposite = new Composite(composite, SWT.NONE);
		GridLayout detailsCompositeLayout = new GridLayout(1, false);
		detailsCompositeLayout.marginWidth = 1;
		detailsCompositeLayout.marginHeight = 1;
		detailsCompositeLayout.horizontalSpacing = 0;
		detailsComposite.setLayout(detailsCompositeLayout);
		detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group modelDescriptionGroup = DialogUtilities.createGroup(detailsComposite, "Model description", 1);
		GridDataFactory.fillDefaults().indent(2, 4).grab(true, false).applyTo(modelDescriptionGroup);
		GridLayout descriptionGroupLayout = new GridLayout(1, false);
		descriptionGroupLayout.marginTop = 2;
		descriptionGroupLayout.marginBottom = 2;
		modelDescriptionGroup.setLayout(descriptionGroupLayout);

		modelDescriptionText = new Text(modelDescriptionGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP);
		// The 50-pixel height hint gives the model description a few visible lines, and the width
		// hint of 0 lets the grid fill decide the width instead of the text content.
		GridDataFactory.fillDefaults().grab(true, true).hint(0, 50).applyTo(modelDescriptionText);
		modelDescriptionText.setText(getModelDescription());
		modelDescriptionText.setTextLimit(8192);

		Group strDescriptionsGroup = DialogUtilities.createGroup(detailsComposite, "Strategies' descriptions", 1);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(strDescriptionsGroup);
		strDescriptionsGroup.setLayout(new GridLayout(1, false));

		final ScrolledComposite scrolledComposite = new ScrolledComposite(strDescriptionsGroup, SWT.V_SCROLL);
		GridLayout layout2 = new GridLayout(1, false);
		layout2.marginWidth = 0;
		scrolledComposite.setLayout(layout2);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);
		
		// Create a child composite to hold the controls
		final Composite textComposite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout3 = new GridLayout(1, false);
		layout3.marginWidth = 0;
		textComposite.setLayout(layout3);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(textComposite);
		
		// Listen for changes to the scrolledComposite's size
		scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
			    // Sets the content width to the group's client width less 15 pixels so the wrapped
			    // texts reflow to the visible width, then resets the minimum size from the
			    // recomputed preferred size so scrolling can reach every strategy block.
			    textComposite.setSize(new Point(strDescriptionsGroup.getClientArea().width - 15, strDescriptionsGroup.getClientArea().height));
			    Point size = textComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    scrolledComposite.setMinSize(size);
			}
		});
	
		strategyDescriptionTexts = Lists.newArrayList();
		// Adds one label-plus-Text block per loaded strategy; if load() failed or found no
		// strategies, the scrolled area stays empty.
		getStrategyDescriptions().forEach(strDescription -> {
			Composite sdComposite = new Composite(textComposite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(sdComposite);
			sdComposite.setLayout(new GridLayout(1, false));
			Label strLabel = new Label(sdComposite, SWT.NONE);
			strLabel.setText(strDescription.label);
			Text strDescriptionText = new Text(sdComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP);
			// Each strategy description is capped at 256 characters, while the model description
			// above allows 8192.
			strDescriptionText.setTextLimit(256);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(strDescriptionText);
			strDescriptionText.setText(strDescription.description);
			strategyDescriptionTexts.add(strDescriptionText);
		});

		// Set the child as the scrolled content of the ScrolledComposite
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setContent(textComposite);
	
		// Size the content to its preferred size
		textComposite.setSize(textComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Gives the scrolled composite a correct minimum size before any resize event has fired.
		scrolledComposite.setMinSize(textComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		Group group = DialogUtilities.createLittleGroup(detailsComposite, "Conversion options");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Single Sheet/Strategy Checkbox
		singleSheetCheckbox = DialogUtilities.createCheckBox(group, "Single sheet per strategy", 4);

		// Placed at the bottom right of the details area, outside the conversion options group.
		doNotShowCheckbox = DialogUtilities.createCheckBox(detailsComposite, "Do not show this dialog", 4);
		doNotShowCheckbox.setLayoutData(new GridData(SWT.END, SWT.END, true, false));

		// Read the saved setting of the 'Single sheet' preference and set proper selection here
		singleSheetCheckbox.setSelection(preferenceStore.getInt("useSingleSheet") >= 0);

		// Calculate the new height of the dialog
		detailsComposite.setSize(detailsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Pack the parent composite
		parent.pack(true);
		
		return parent;
	}

	public List<StrategyDescription> getStrategyDescriptions() {
		return strategyDescriptions;
	}
	
	public String getModelDescription() {
		return modelDescription;
	}

	/**
	 * Saves the model and strategy descriptions to the appropriate preferences
	 */
	public void save() {
		// Any exception skips the remaining steps silently, so if the strategy copy throws, for
		// example on an index past the end of the Text list, the model description is not written
		// either.
		try {
			List<StrategyDescription> strategyDescriptions = getStrategyDescriptions();
			for (int i=0; i<strategyDescriptions.size(); i++) {
				// Pairs list position i with Text i and stores the trimmed text, overwriting what
				// load() read.
				strategyDescriptions.get(i).description = strategyDescriptionTexts.get(i).getText().trim();
			}
			modelDescription = modelDescriptionText.getText().trim();
			if (modelDescription != null) {
				TreePreferencesUtils.setPref(treePrefs.getPrefsSet(),
					"WorkbookExportModelDescription", modelDescription);
			}
			StrategyDescription.save(getStrategyDescriptions(), treePrefs, EditorsUtil.getActiveTreeDiagramDocument());
		} catch (Exception e) {
			// Ignore errors saving descriptions
		}
	}

	/**
	 * Loads the model and strategy descriptions from the appropriate preferences
	 */
	public void load() {
		try {
			// Reads 'WorkbookExportModelDescription' with an empty default; if either call throws,
			// the fields keep their previous values, which on first use are the empty string and
			// the empty list.
			modelDescription = TreePreferencesUtils.getPref(treePrefs.getPrefsSet(),
				"WorkbookExportModelDescription", "");
			strategyDescriptions = StrategyDescription.load(getTreePrefsCache(), EditorsUtil.getActiveTreeDiagramRootTreeNode());
		} catch (Exception e) {
			// Ignore errors loading descriptions
		}
	}

	public TreePreferencesCache getTreePrefsCache() {
		return treePrefs.getPrefsCache();
	}

	@Override
	protected void okPressed() {
		final IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
		// Stores 1 for checked and -1 for unchecked. createDialogArea treats any value of 0 or
		// more as checked, including the store's 0 for an unset key, so the box starts selected
		// until the user has once saved it unchecked.
		preferenceStore.setValue("useSingleSheet", singleSheetCheckbox.getSelection() ? 1 : -1);
		// open() skips the dialog only for values above 0, so both -1 and an unset key still show
		// it.
		preferenceStore.setValue("doNotShowDialog", doNotShowCheckbox.getSelection() ? 1 : -1);
	
		// Runs save() as the body of a transactional command so that the tree preference writes
		// happen within the editor's editing domain; an ExecutionException is ignored and the
		// dialog still closes.
		AbstractTransactionalCommand command = SemanticUtil.newTransactionalCommand(
			EditorsUtil.getActiveTreeDiagramEditor().getEditingDomain(), "M2E Change Tree Preferences", () -> {
				save();
				return CommandResult.newOKCommandResult();
			}, () -> Status.OK_STATUS);
		try {
			command.execute(null, null);
		} catch (ExecutionException ignore) {
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		Shell shell = getShell();
		Point prefSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The width is 1.5 times the packed preferred width, for example 400 becoming 600 pixels,
		// and the height is left unchanged.
		return new Point((int) (prefSize.x * 1.5), prefSize.y);
	}

	/**
	 * Overridden from Dialog open method.
	 * If the "do not show" flag is set, then 0 is returned without
	 * opening the dialog. Otherwise, the descriptions are loaded, the
	 * dialog is opened and its return code is returned.
	 */
	@Override
	public int open() {
		// Returns 0, the JFace OK code, without calling load(), so callers proceed as if OK had
		// been pressed with whatever preferences are already stored.
		if (preferenceStore.getInt("doNotShowDialog") > 0) {
			return 0;
		}
		load();
		return super.open();
	}
}
