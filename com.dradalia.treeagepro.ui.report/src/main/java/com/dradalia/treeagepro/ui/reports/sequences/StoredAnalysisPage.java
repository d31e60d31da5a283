/*
 * Provides a preferences-dialog page that lists a tree document's stored analyses and script
 * sequences, and lets the user add, rename, duplicate, remove, edit and run them. createControls
 * puts the table and buttons in the upper splitter pane and a detail group in the lower pane. Each
 * table selection change calls refreshControls, which first writes the edits of the previously
 * shown item back through saveSelectedItem and then loads the new one. saveFields persists the
 * list and registers any preference set copied while adding an abstract. Running a sequence closes
 * the dialog and evaluates the script on a background job; on a ScriptException the job stores the
 * row and the error in static fields and reopens the dialog, whose fillFields reselects that row
 * and passes the error to the editor.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.impl.TreeFactoryImpl;
import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.oi.impl.ScriptEngine;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunner;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities.ElementDefinitionDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

import org.eclipse.compare.Splitter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.UIJob;

public class StoredAnalysisPage extends TreePreferencesPage {

	/**
	 * Static so that it outlives this page instance: a failed script sets it, and the next page
	 * created by the reopened dialog consumes it in fillFields and clears it.
	 */
	private static ScriptException	jsError			= null;
	/**
	 * Row index that the next fillFields selects; fillFields resets it to 0, so only the page
	 * opened right after a script error selects a row other than the first.
	 */
	private static int				selectWhich		= 0;

	private Table					table;
	/**
	 * Item whose values currently fill the detail controls; saveSelectedItem copies the controls
	 * back into it before the selection changes or the page is saved.
	 */
	private StoredAnalysis			selectedItem	= null;
	private TableViewer				tableViewer;
	private Button					buttonAddAbstract;
	private Button					buttonNewSequence;
	private Button					buttonRemove;
	private Button					buttonRename;
	private Button					buttonDuplicate;
	private Button					buttonRun;
	private Text					textComment;
	private Text					textPrefSet;
	private Composite				contentContainer;
	private StackLayout				contentLayout;
	private Text					textContent;
	private Composite				editorContainer;
	private SequenceEditor			jsEditor;
	private TreeDocument			treeDocument;
	private StoredAnalysisPrefs		storedAnalyses;
	private StoredAnalysisRunner	runner;
	private Composite				compositeUp;
	private Composite				compositeDown;
	private ToolItem				itemEdit;
	private ToolItem				itemSetVariable;
	/**
	 * Preference set copied from the last abstract and named after the new analysis's fixed name;
	 * saveFields adds it to the dialog's sets only if an analysis still refers to that name.
	 */
	protected TreePreferencesSet	prefsCopy;

	/**
	 * Leaves the document and runner unset; applyData fills them when it receives a
	 * TreePreferencesSet, and createFields depends on both.
	 */
	public StoredAnalysisPage() {
		super(Messages.dlg_StoredAnalysisPage_PageName);
	}

	/**
	 * The document is looked up from the page's preference set, and the runner comes from that
	 * document, so the two always belong to the same tree.
	 */
	@Override
	public void applyData(Object data) {
		super.applyData(data);
		if (data instanceof TreePreferencesSet) {
			this.treeDocument = SemanticUtil.getTreeDocument(getPrefSet());
			this.runner = StoredAnalysisRunnerUI.get(this.treeDocument, null);
		}
	}

	public StoredAnalysisPage(TreeDocument model) {
		super(Messages.dlg_StoredAnalysisPage_PageName);
		this.treeDocument = model;
		this.runner = StoredAnalysisRunnerUI.get(this.treeDocument, null);
	}

	/**
	 * Order matters: storedAnalyses must exist before createListViewer sets the input and
	 * createFields builds the SequenceEditor on it, and the buttons must exist before
	 * createActions attaches their listeners.
	 */
	@Override
	protected Control createControls(Composite parent) {
		this.storedAnalyses = new StoredAnalysisPrefs(getPrefSet());
		parent.setLayout(new GridLayout(2, false));
		Splitter vSplitter = new Splitter(parent, SWT.VERTICAL);
		vSplitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.compositeUp = DialogUtilities.createComposite(vSplitter, 2);
		this.compositeDown = DialogUtilities.createComposite(vSplitter, 2);
		// Removes the margins of the lower pane only, so the detail group lines up with the
		// splitter edges.
		GridLayout gLayoutCompositeFull = (GridLayout) this.compositeDown.getLayout();
		gLayoutCompositeFull.marginHeight = 0;
		gLayoutCompositeFull.marginWidth = 0;
		createList(this.compositeUp);
		createListViewer();
		// The detail group is placed in compositeDown, even though parent is passed here.
		createFields(parent);
		createButtons(this.compositeUp);
		createActions();

		return parent;
	}

	@Override
	protected void fillFields() {
		this.tableViewer.setInput(getItems());
		this.tableViewer.refresh();
		this.tableViewer.getTable().select(selectWhich);
		selectWhich = 0;
		if (jsError != null) {
			// The error is posted to the display queue so the editor receives it after the current
			// fill finishes; clearing jsError there means it is shown once.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					jsEditor.setError(jsError);
					jsError = null;
				}
			});
		}
	}

	@Override
	protected void saveFields() {
		saveSelectedItem();
		this.storedAnalyses.saveItems();

		// For each analysis that names the copied set, the copy is added only when neither the
		// document nor the dialog already has a set with that name. After the first add, newSet is
		// found, so several matching analyses still add it once.
		if (this.prefsCopy != null && getPrefSets() != null) {
			for (StoredAnalysis analysis : this.storedAnalyses.getItems()) {
				if (analysis.getPreferencesSetName() != null && analysis.getPreferencesSetName().equals(this.prefsCopy.getNameID())) {
					// add a new prefset
					TreePreferencesSet tSet = TreePreferencesUtils.getByNameID(this.prefsCopy.getNameID(), this.treeDocument.getPreferenceSets());
					TreePreferencesSet newSet = TreePreferencesUtils.getByNameID(this.prefsCopy.getNameID(), getPrefSets());
					if (tSet == null && newSet == null) {
						getPrefSets().add(this.prefsCopy);
					}
				}
			}
		}
	}

	//
	// GUI ITEMS
	//

	private void createFields(Composite parent) {
		Group group = DialogUtilities.createBigGroup(this.compositeDown, Messages.dlg_StoredAnalysisPage_SelectedItem);
		group.setLayout(new GridLayout(3, false));

		// comment
		Label labelComment = new Label(group, SWT.TOP);
		labelComment.setText(Messages.dlg_StoredAnalysisPage_Comment + ": ");
		labelComment.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		this.textComment = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		GridData gdTextComment = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdTextComment.minimumHeight = 35;
		this.textComment.setLayoutData(gdTextComment);
		new Label(group, SWT.NONE);

		// prefSet
		Label labelPrefSet = new Label(group, SWT.TOP);
		labelPrefSet.setText("Preference set: ");
		labelPrefSet.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		this.textPrefSet = new Text(group, SWT.BORDER);
		GridData gdTextPrefSet = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdTextPrefSet.minimumHeight = 20;
		this.textPrefSet.setLayoutData(gdTextPrefSet);
		new Label(group, SWT.NONE);

		// content
		Label labelContent = new Label(group, SWT.TOP);
		labelContent.setText(Messages.dlg_StoredAnalysisPage_Content + ": ");
		labelContent.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The stack shows either the read-only text for stored analyses or the script editor for
		// sequences; refreshControls swaps topControl and calls layout to apply it.
		this.contentContainer = new Composite(group, SWT.BORDER);
		this.contentLayout = new StackLayout();
		this.contentContainer.setLayout(this.contentLayout);
		this.contentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.textContent = new Text(this.contentContainer, SWT.V_SCROLL | SWT.MULTI | SWT.H_SCROLL);
		this.textContent.setEditable(false);

		this.editorContainer = new Composite(this.contentContainer, SWT.NONE);
		GridLayout layoutEditorContainer = new GridLayout();
		layoutEditorContainer.horizontalSpacing = 0;
		layoutEditorContainer.marginHeight = 0;
		layoutEditorContainer.marginWidth = 0;
		this.editorContainer.setLayout(layoutEditorContainer);
		this.editorContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The editor needs the runner as a StoredAnalysisRunnerUI, so the runner must be set by
		// the constructor or applyData before createControls runs.
		this.jsEditor = new SequenceEditor(this.editorContainer, this.storedAnalyses, (StoredAnalysisRunnerUI) this.runner);

		this.contentLayout.topControl = this.editorContainer;
		createToolBar(group);
		this.contentContainer.layout();
	}

	private void createButtons(Composite up) {
		Composite composite = DialogUtilities.createComposite(up, 1);
		((GridData) composite.getLayoutData()).grabExcessHorizontalSpace = false;
		this.buttonRun = createButton(composite, Messages.dlg_StoredAnalysisPage_Run);
		this.buttonAddAbstract = createButton(composite, Messages.dlg_StoredAnalysisPage_AddAbstract);
		this.buttonNewSequence = createButton(composite, Messages.dlg_StoredAnalysisPage_NewSequence);
		this.buttonRename = createButton(composite, Messages.dlg_StoredAnalysisPage_Rename);
		this.buttonDuplicate = createButton(composite, Messages.dlg_StoredAnalysisPage_Duplicate);
		this.buttonRemove = createButton(composite, Messages.dlg_StoredAnalysisPage_Remove);
	}

	/**
	 * The toolbar sits in the third column of the content row. In demo mode the whole toolbar is
	 * disabled, so neither item can be used.
	 */
	protected void createToolBar(Composite parent) {
		Composite composite = DialogUtilities.createComposite(parent);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		((GridData) composite.getLayoutData()).widthHint = 35;
		((GridData) composite.getLayoutData()).minimumWidth = 25;

		ToolBar toolBar = new ToolBar(composite, SWT.VERTICAL);
		if (LicenseModeUtil.isDemoMode()) {
			toolBar.setEnabled(false);
		}
		toolBar.setLayout(new GridLayout());
		this.itemEdit = DialogApplicationUtilities.createEditToolItem(toolBar);
		this.itemEdit.addSelectionListener(new SelectionAdapter() {
			// Kept per listener, so the caution prefix is added to the content tooltip at most
			// once for the page's life.
			boolean warned = false;

			public void widgetSelected(SelectionEvent e) {
				if (!warned) {
					String currentTip = textContent.getToolTipText();
					itemEdit.setToolTipText(Messages.dlg_StoredAnalysisPage_EditCarefully);
					textContent.setToolTipText(Messages.dlg_StoredAnalysisPage_EditCarefully + " -- " + currentTip);
					warned = true;
				}
				// Unlocks the analysis text and drops the gray background that refreshControls
				// sets for read-only content; the edited text is saved by saveSelectedItem.
				textContent.setEditable(true);
				textContent.setBackground(null);
			}
		});

		this.itemSetVariable = new ToolItem(toolBar, SWT.PUSH);
		this.itemSetVariable.setToolTipText(Messages.dlg_StoredAnalysisPage_SetVariable);
		this.itemSetVariable.setImage(DialogApplicationUtilities.getImage("etool16", "variable_definitions", ".png")); //$NON-NLS-1$ //$NON-NLS-2$
		this.itemSetVariable.setDisabledImage(DialogApplicationUtilities.getImage("dtool16", "variable_definitions", ".png")); //$NON-NLS-1$ //$NON-NLS-2$
		this.itemSetVariable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				define();
			}
		});
	}

	/**
	 * Opens a variable picker on the active root and, on OK, inserts one script line into the
	 * sequence editor. For example, variable pCure with value 0.3 and no comment gives
	 * Tree.defineRootVariable("pCure", "0.3");, and a comment is appended after "// ".
	 */
	void define() {
		TreeNode root = this.treeDocument.getActiveRootNode();
		ElementDefinitionDialog dlg = new ElementDefinitionDialog(getShell(), root, this.treeDocument.getVariables());
		dlg.setElementType(Messages.dlg_StoredAnalysisPage_SetVariableTitle);
		dlg.setValueType(new String[] { Messages.dlg_StoredAnalysisPage_SetRootVariable });
		if (Dialog.OK == dlg.open()) {
			String element = dlg.v.getNameID();
			String param = dlg.s;
			String cmt = dlg.cmt;
			jsEditor.insertText("Tree.defineRootVariable(\"" + element + "\", \"" + param + "\");" + (cmt != null ? "// " + cmt : ""));
		}
	}

	//
	// CONTROLS (listeners, dialogs, etc.)
	//

	@Override
	protected void refreshControls() {
		// Runs before the selection is read, so edits to the item shown until now go back into it
		// before the controls are overwritten.
		saveSelectedItem();
		IStructuredSelection selection = (IStructuredSelection) this.tableViewer.getSelection();
		// The preference-set field starts cleared and disabled, and only a single non-sequence
		// selection enables it again.
		this.textPrefSet.setText("");
		this.textPrefSet.setEnabled(false);
		if (selection.size() == 1) {
			// get selected item
			StoredAnalysis selectedItem = (StoredAnalysis) selection.getFirstElement();
			// fill UI items
			this.textComment.setText(StringUtil.nz(selectedItem.getComment()));
			this.contentLayout.topControl = selectedItem.isSequence() ? this.editorContainer : this.textContent;
			this.contentContainer.layout();
			// A sequence gets the script editor and the variable tool but not the edit tool. A
			// stored analysis gets gray, read-only text that the edit tool can unlock.
			if (selectedItem.isSequence()) {
				((Group) this.textComment.getParent()).setText(Messages.dlg_StoredAnalysisPage_SelectedSequence + selectedItem.getName());
				this.jsEditor.setText(StringUtil.nz(selectedItem.getContent()));
				this.itemEdit.setEnabled(false);
				this.itemEdit.setToolTipText("");
				this.itemSetVariable.setEnabled(true);
				this.buttonRun.setText(Messages.dlg_StoredAnalysisPage_RunSequence);
			} else {
				this.textPrefSet.setText(StringUtil.nz(selectedItem.getPreferencesSetName()));
				this.textPrefSet.setEnabled(true);
				((Group) this.textComment.getParent()).setText(Messages.dlg_StoredAnalysisPage_SelectedAnalysis + selectedItem.getName());
				Color lightGray = getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY);
				this.textContent.setBackground(lightGray);
				this.textContent.setText(StringUtil.nz(selectedItem.getContent()));
				this.textContent.setEditable(false);
				this.itemEdit.setEnabled(true);
				this.itemEdit.setToolTipText(Messages.dlg_StoredAnalysisPageEditParameters);
				this.itemSetVariable.setEnabled(false);
				this.buttonRun.setText(Messages.dlg_StoredAnalysisPage_Run);
			}
			this.selectedItem = selectedItem;
		} else {
			// no selection
			((Group) this.textComment.getParent()).setText(Messages.dlg_StoredAnalysisPage_SelectedItem);
			this.textComment.setText("");
			this.textContent.setText("");
			this.jsEditor.setText("");
			this.selectedItem = null;
			this.contentLayout.topControl = this.textContent;
			this.textContent.setBackground(null);
			this.contentContainer.layout();
			this.itemEdit.setEnabled(false);
			this.itemSetVariable.setEnabled(false);
		}
		// Remove works on any non-empty selection; run, rename and duplicate need exactly one row.
		// Add-abstract depends only on the document having a last abstract.
		this.buttonRemove.setEnabled(!selection.isEmpty());
		this.buttonRun.setEnabled(selection.size() == 1);
		this.buttonRename.setEnabled(selection.size() == 1);
		this.buttonDuplicate.setEnabled(selection.size() == 1);
		TreeDocumentProxy docProxy = TreeDocumentProxy.getAdapter(this.treeDocument);
		this.buttonAddAbstract.setEnabled(docProxy.getLastAbstract() != null);
		this.textComment.setEnabled(selection.size() == 1);
		this.showAbstractSummary(docProxy);
	}

	/**
	 * Does nothing without a selected item. The table tooltip gets the summary, and both content
	 * views get "Info:" followed by one line per info entry; with entries a and b the tooltip is
	 * "Info:\na\nb", and with none it is just "Info:".
	 */
	private void showAbstractSummary(TreeDocumentProxy docProxy) {
		if (this.selectedItem != null && docProxy != null) {
			ArrayList<String> infoList = new ArrayList<String>();
			AbstractSummary aSum = AbstractSummary.create(this.selectedItem, docProxy, infoList);
			String stringSummary = aSum.getSummary();
			this.tableViewer.getTable().setToolTipText(stringSummary);

			StringBuilder fullInfo = new StringBuilder("Info:");
			if (infoList.size() > 0) {
				for (String s : infoList) {
					fullInfo.append("\n");
					fullInfo.append(s);
				}
			}
			this.textContent.setToolTipText(fullInfo.toString());
			this.editorContainer.setToolTipText(fullInfo.toString());
		}
	}

	/**
	 * Each selection change goes through refreshControls, which is also where edits to the
	 * previous item are saved.
	 */
	protected void relateControls() {
		this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				refreshControls();
			}
		});
	}

	/**
	 * Multi-selection enables bulk removal. Zero size hints keep the table's preferred size from
	 * pushing the splitter; the fill flags still let it take the free space.
	 */
	private void createList(Composite parent) {
		this.table = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.heightHint = 0;
		gd.widthHint = 0;
		this.table.setLayoutData(gd);
	}

	private void createListViewer() {
		this.tableViewer = new TableViewer(this.table);
		// Non-sequence analyses sort before sequences. Within each group compare returns 0, so
		// items keep their relative order from the input list.
		this.tableViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				StoredAnalysis a1 = (StoredAnalysis) e1;
				StoredAnalysis a2 = (StoredAnalysis) e2;
				if (!a1.isSequence() && a2.isSequence())
					return -1;
				else if (!a2.isSequence() && a1.isSequence())
					return 1;
				else if (!a1.isSequence() && a2.isSequence())
					return -1;
				else
					return 0;
			}
		});
		this.tableViewer.setContentProvider(new ArrayContentProvider());
		this.tableViewer.setLabelProvider(new LabelProvider() {
			private Image	imgSequence	= com.dradalia.treeagepro.ui.Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui/icons/full/stored/sequence.png");
			private Image	imgAbstract	= com.dradalia.treeagepro.ui.Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui/icons/full/stored/abstract.gif");

			public Image getImage(Object element) {
				StoredAnalysis a = (StoredAnalysis) element;
				return (a.isSequence() ? this.imgSequence : this.imgAbstract);
			}

			// Shows the plain name when it equals the fixed name; otherwise shows the fixed name
			// followed by the name in quotes, for example Y ("X") for name X and fixed name Y.
			public String getText(Object element) {
				StoredAnalysis a = (StoredAnalysis) element;
				String name = a.getName();
				String nameFixed = a.getNameFixed();
				if (name.equals(nameFixed))
					return name;
				else
					return nameFixed + " (\"" + name + "\")";
			}
		});
		this.tableViewer.setInput(getItems());
	}

	// TableViewer end

	private Button createButton(Composite container, String text) {
		Button button = new Button(container, SWT.PUSH);
		GC gc = new GC(button);
		gc.setFont(JFaceResources.getDialogFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
		button.setText(text);
		gridData.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(gridData);
		return button;
	}

	private void createActions() {
		// Removes every selected row from the list returned by getItems, which is the list that
		// saveFields later stores.
		this.buttonRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getItems().removeAll(((IStructuredSelection) tableViewer.getSelection()).toList());
				tableViewer.refresh();
			}
		});
		this.buttonRename.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StoredAnalysis analysis = (StoredAnalysis) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
				// The validator rejects empty names and any existing name, including this item's
				// current one, so OK stays disabled until the text differs from every stored name.
				InputDialog newNameDlg = new InputDialog(getShell(), Messages.StoredAnalysisPage_Rename, Messages.StoredAnalysisPage_Name + ": ", analysis.getName(), new NameValidator());
				if (newNameDlg.open() == InputDialog.CANCEL) {
					return;
				}
				analysis.setName(newNameDlg.getValue());
				tableViewer.refresh(analysis);
			}
		});

		this.buttonDuplicate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StoredAnalysis source = (StoredAnalysis) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
				// The copy takes the type, comment, content, stored version and value of the
				// source, plus its preference-set name, under a new name from
				// generateDuplicatedName.
				StoredAnalysis analysis = new StoredAnalysis(source.getType(), generateDuplicatedName(source.getName()), source.getComment(), source.getContent(), source.getStoredVers(), source.getValue());
				getItems().add(analysis);
				analysis.setPreferencesSet(source.getPreferencesSetName());
				tableViewer.refresh();
			}
		});

		this.buttonNewSequence.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The default name is the sequence label followed by the current item count, for
				// example the label plus 3 when three items exist.
				InputDialog newNameDlg = new InputDialog(getShell(), Messages.StoredAnalysisPage_NewSequence, Messages.StoredAnalysisPage_Name + ": ",
						Messages.StoredAnalysisPage_Sequence + getItems().size(), new NameValidator());
				if (newNameDlg.open() == InputDialog.CANCEL) {
					return;
				}
				StoredAnalysis analysis = new StoredAnalysis(AnalysisType.ASEQUENCE, newNameDlg.getValue(), "", "", null, null);
				getItems().add(analysis);
				tableViewer.refresh();
			}
		});

		this.buttonAddAbstract.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeDocumentProxy model = TreeDocumentProxy.getAdapter(treeDocument);
				IStoredAnalysisParams lastAbstract = model.getLastAbstract();
				// The default name falls back to the abstract label plus the item count. A simple
				// abstract uses its summary with newlines turned into spaces, and any other type
				// uses the type's summary name.
				String name = Messages.StoredAnalysisPage_AnalysisAbstract + getItems().size();
				if (lastAbstract != null && lastAbstract.getAnalysisType() != null) {
					if (lastAbstract.getAnalysisType().equals(AnalysisType.ASIMPLE)) {
						AbstractSummary aSum = AbstractSummary.create(lastAbstract.getToStoredAnalysis(), lastAbstract.getTree());
						if (aSum != null)
							name = StringUtil.replaceNewLines(aSum.getSummary(), " ");
					} else
						name = lastAbstract.getAnalysisType().getSummaryName();
					// replaceAll works on non-overlapping matches in a single pass, so "a__b"
					// becomes "a_b" but "a___b" becomes "a__b".
					name = name.replaceAll("__", "_");
				}
				InputDialog newNameDlg = new InputDialog(getShell(), Messages.StoredAnalysisPage_NewAnalysisAbstract, Messages.StoredAnalysisPage_Name + ": ", name, new NameValidator());
				if (newNameDlg.open() == InputDialog.CANCEL) {
					return;
				}
				StoredAnalysis analysis = new StoredAnalysis(lastAbstract.getAnalysisType(), newNameDlg.getValue(), "", lastAbstract.getToStoredAnalysis().getContent(), null, lastAbstract.getToStoredAnalysis().getValue());

				// copy prefs
				if (model.getAbstractPreferencesCopy() != null) {
					prefsCopy = TreeFactoryImpl.eINSTANCE.createTreePreferencesSet();
					TreePreferencesUtils.copyPreferencesFull(model.getAbstractPreferencesCopy(), prefsCopy);
					String name2 = analysis.getNameFixed();
					prefsCopy.setNameID(name2);
					analysis.setPreferencesSet(name2);
				}
				getItems().add(analysis);
				// Walks the chain of analyses linked from the last abstract. Each one gets the new
				// analysis's preference set and is appended. The next link is read before the
				// appended item's link is cleared, since clearing it first would end the walk
				// after one step.
				StoredAnalysis next = lastAbstract.getToStoredAnalysis().getNextSeq();
				while (next != null) {
					next.setPreferencesSet(analysis.getNameFixed());
					getItems().add(next);
					next = next.getNextSeq();
					getItems().get(getItems().size() - 1).setNextSeq(null);
				}
				tableViewer.refresh();
			}
		});

		this.buttonRun.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((StoredAnalysisRunnerUI) runner).setShell(getShell());
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				// The row index is captured here so that a script error can reselect this row in
				// the reopened dialog through selectWhich.
				final int which = tableViewer.getTable().getSelectionIndices()[0];
				final StoredAnalysis selectedItem = (StoredAnalysis) selection.getFirstElement();
				// If the runner still has analyses queued, answering yes to the wait question
				// cancels this run.
				if (!runner.getAnalysisChain().isEmpty() && MessageDialog.openQuestion(getShell(), Messages.dlg_StoredAnalysisPage_RunningAnalysis, Messages.dlg_StoredAnalysisPage_WaitUntilRunningAnalysis))
					return;
				selectedItem.setTreeDocument(treeDocument);
				if (MessageDialog.openConfirm(getShell(), Messages.dlg_StoredAnalysisPage_RunSequence, Messages.dlg_StoredAnalysisPageSaveOK)) {
					final TreePreferencesDialog dlg = (TreePreferencesDialog) getContainer();
					if (selectedItem.isSequence()) {
						// The script text and engine are captured before pressOk, because the
						// background job runs after this handler returns.
						final String script = jsEditor.getFilter().out();
						final ScriptEngine engine = new ScriptEngine(storedAnalyses, runner);
						dlg.pressOk();
						final UIJob uiJob = new UIJob("Start script") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
								// reopen the preferences dialog so the script error can be shown
								new TreePreferencesDialog(getControl().isDisposed() ? new Shell() : getShell(), treeDocument).open();
								return Status.CANCEL_STATUS;
							}
						};
						// Evaluation runs off the UI thread. Only a ScriptException is handled: it
						// records the row and the error in the static fields and schedules the UI
						// job that reopens the dialog.
						new Job("Evaluate script") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try {
									engine.eval(script);
								} catch (ScriptException e) {
									selectWhich = which;
									jsError = e;
									uiJob.schedule();
									return Status.CANCEL_STATUS;
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					} else {
						// Stored analyses skip the script engine; after OK is pressed, the runner
						// builds a link for the item and runs it right away.
						dlg.pressOk();
						StoredAnalysisLinkUI link = (StoredAnalysisLinkUI) runner.createAnalysisLink(selectedItem);
						link.run();
					}
				}
			}
		});

	}

	@Override
	public boolean performOk() {
		return super.performOk();
	}

	@Override
	public boolean okToLeave() {
		return super.okToLeave();
	}

	public String getDescription2() {
		return "Configure stored analyses for repeated and/or batch analysis execution.";
	}

	private String getScriptCompletedOLD() {
		List<StoredAnalysis> items = getItems();
		ArrayList<String> names = new ArrayList<String>();
		for (StoredAnalysis i : items) {
			if (!i.isSequence())
				names.add(i.getName());
		}
		String[] lines = jsEditor.getText().split("\\n");
		StringBuilder b = new StringBuilder();
		for (String line : lines) {
			if (!line.contains(".run()")) {
				String check = null;
				for (String name : names) {
					check = line.trim().replace(" ", "");
					if (check.equalsIgnoreCase(name)) {
						line = check + ".run();";
						break;
					}
				}
			}
			b.append(line);
			b.append("\n");
		}
		return b.toString();
	}

	/**
	 * Exact, case-sensitive comparison against each item's name, checking the whole list.
	 */
	private boolean isUnique(String name) {
		for (StoredAnalysis stored : getItems()) {
			if (name.equals(stored.getName()))
				return false;
		}
		return true;
	}

	/**
	 * Does nothing when no single item is shown. Sequences take their content from the script
	 * editor; analyses take content from the text view and the preference-set name from its field.
	 * Both take the comment.
	 */
	private void saveSelectedItem() {
		if (this.selectedItem == null)
			return;
		this.selectedItem.setComment(this.textComment.getText());
		if (this.selectedItem.isSequence())
			this.selectedItem.setContent(this.jsEditor.getText());
		else {
			this.selectedItem.setContent(this.textContent.getText());
			this.selectedItem.setPreferencesSet(this.textPrefSet.getText());
		}
	}

	/**
	 * Tries the copy label with index 0, then 1, and so on, returning the first name not yet in
	 * the list; if the index-0 name exists, the index-1 form is returned.
	 */
	private String generateDuplicatedName(String name) {
		int i = 0;
		while (true) {
			String postfixName = Messages.StoredAnalysisPage_Copy + i + Messages.StoredAnalysisPage_Of + name;
			if (isUnique(postfixName))
				return postfixName;
			i++;
		}
	}

	/**
	 * The handlers add to and remove from this list and then refresh the viewer; saveFields stores
	 * it through storedAnalyses.
	 */
	public List<StoredAnalysis> getItems() {
		return this.storedAnalyses.getItems();
	}

	/**
	 * Returning null accepts the text. Null, blank or whitespace-only names and names already in
	 * the list are rejected with a message.
	 */
	private class NameValidator implements IInputValidator {
		public String isValid(String newText) {
			if (newText == null || newText.trim().isEmpty())
				return Messages.StoredAnalysisPage_TheNameIsEmpty;
			if (!isUnique(newText))
				return Messages.StoredAnalysisPage_TheNameAlreadyExists;
			return null;
		}
	}
}
