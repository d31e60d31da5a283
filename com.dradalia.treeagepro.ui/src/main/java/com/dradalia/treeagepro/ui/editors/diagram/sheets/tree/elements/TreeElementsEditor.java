/*
 * Builds the toolbar of an abstract sheet that lists a tree document's variables, trackers or
 * distributions, and wires each tool item to dialogs or model commands. The subclass supplies the
 * selection, and refreshButtons enables items from it each time the selection, the document or the
 * section's visibility changes. For the variables sheet it also has a drop-down of variable sets.
 * Switching sets saves the active root node's definitions into the old set and loads the chosen
 * set's definitions onto the root node, inside one transaction. The constructor builds the toolbar
 * and attaches its listeners, while refresh assigns the element list that addNItems counts.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements;

import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.AddChangeItemDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.FitDistributionDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeTrackerDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AddPSAForVariableAction;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.ui.editors.util.CommandUtils;
import com.dradalia.treeagepro.ui.editors.util.HighlightManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.KeyStrokeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Editor for elements of the tree: Variables, Trackers and Distributions.
 */
public abstract class TreeElementsEditor extends AbstractTreeElementsEditor {

	/**
	 * Immutable description of one column: the model field it shows, header text, background
	 * color, width in pixels and the kind of cell editor.
	 */
	public final static class ColumnDescriptor {

		public static final Color COLOR1 = GUIHelper.COLOR_WHITE;
		/**
		 * A light gray with equal red, green and blue components, the second of the two background
		 * colors offered to descriptors next to white.
		 */
		public static final Color COLOR2 = GUIHelper.getColor(0xEB, 0xEB, 0xEB);

		public enum Type {
			NAME, DESCRIPTION, ROOTDEF, CALCULATED, SHOWINTREE, PRESENTER_CAN_EDIT, DEBUG, CATEGORY, SENS_TYPE, SENS_LOW,
			SENS_HIGH, SENS_INTERVALS, TORNADO
		}

		public enum Editor {
			CHECK_BOX, TEXT, FORMULA, COMBO
		}

		public final String name;
		public final Type type;
		public final Color color;
		public final int width;
		public final Editor editor;

		public ColumnDescriptor(Type type, String name, Color color, int width, Editor editor) {
			this.type = type;
			this.name = name;
			this.color = color;
			this.width = width;
			this.editor = editor;
		}
	}

	/**
	 * Read only by refresh, which enables the variable set drop-down from it; changing it has no
	 * visible effect until the next refresh.
	 */
	protected boolean editable = true;

	/* Toolbar buttons */
	private ToolItem itemEdit, itemAdd, itemAdd_n, itemAdd_fit, itemRemove, itemConvert, itemHighlightState;
	/**
	 * Created here and exposed through getButtonHide so that other code can attach its behaviour.
	 */
	private ToolItem buttonHide;
	protected ToolItem itemGroup;
	/**
	 * Exists only on the variables sheet and is null on every other sheet; refresh touches it only
	 * for that sheet.
	 */
	private ToolItem variableSetToolItem;
	/**
	 * Keeps the last popup menu so it can be disposed before a new one is built on the next click.
	 */
	private Menu variableSetMenu;
	private ToolItem itemAddPSAForVariable;
	/**
	 * This item and the next exist only on the variables sheet and are null otherwise.
	 */
	protected ToolItem sensitivityColumns;
	protected ToolItem showCalculateValueColumn;
	/**
	 * Copy and paste exist for the variables, trackers and distributions sheets; paste from Excel
	 * exists only for variables.
	 */
	private ToolItem itemCopy;
	private ToolItem itemPaste;
	private ToolItem itemPasteFromExcel;

	/* Model */
	protected final AbstractTreeElementsSection section;

	/** preferences for numeric format */
	protected TreePreferencesCache treePreferencesCache;
	/**
	 * Looked up once on the first call to getTreePreferences; unlike treePreferencesCache, refresh
	 * does not clear it.
	 */
	private TreePreferences treePrefs;

	/** list of elements */
	private List<? extends TreeElement> list;
	/**
	 * Quick search box, exposed through getSearch.
	 */
	private Text search;

	/**
	 * Constructor
	 *
	 * @param parent
	 *            parent composite
	 * @param type
	 *            type of tree sheet to create: Variables, Trackers or Distributions
	 */
	public TreeElementsEditor(Composite parent, TreeType type, AbstractTreeElementsSection section) {
		// The superclass stores the tree type that createToolBar reads through getTreeType, so
		// this call must come first.
		super(parent, type);

		// Assigned before createToolBar runs, because the toolbar listeners and refreshButtons
		// read it.
		this.section = section;

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		setLayout(layout);
		setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL));
		// Runs during construction, so subclass fields are not yet initialized when overridable
		// hooks such as addToolBarExtensions are called from here.
		createToolBar(TreeElementsEditor.this);
	}

	/**
	 * Returns the control used for dragging
	 *
	 * @return the control used for dragging
	 */
	public abstract Control getDragSource();

	/**
	 * Return true if the elements can be dragged.
	 *
	 * @param event
	 *            the drag event
	 * @return true if the elements can be dragged
	 */
	public boolean canDrag(final DragSourceEvent event) {
		// no specific control
		return true;
	}

	/**
	 * Only stores the flag; the variable set drop-down picks it up at the next refresh.
	 */
	public void setEditable(boolean b) {
		editable = b;
	}

	/**
	 * Create all available controls on toolBar
	 *
	 * @param container
	 *            container
	 */
	@Override
	protected void createToolBar(Composite container) {
		Composite toolBarContainer = new Composite(container, SWT.NONE);
		// Lays out the toolbars and search box side by side in a four-column grid with no spacing.
		toolBarContainer.setLayout(DialogUtilities.createNoSpaceLayout(4, false));

		// Any other tree type, including the global trackers sheet, takes the distribution labels
		// and actions below.
		boolean variablesTree = (getTreeType() == TreeType.VARIABLES_TREE);
		boolean trackersTree = (getTreeType() == TreeType.TRACKERS_TREE);
		// Provides the toolBar field that every item below is added to, so it must run before
		// them.
		super.createToolBar(toolBarContainer);

		itemEdit = DialogApplicationUtilities.createEditToolItem(toolBar);
		// When the add command has a key binding, its formatted keys are appended to the tooltip
		// in parentheses; trackers have none.
		final KeyStroke addKeyStroke = getAddKeyStroke(variablesTree, trackersTree);
		itemAdd = DialogApplicationUtilities.createAddToolItem(toolBar,
				(variablesTree ? Messages.dlg_DialogUtilites_AddVariable
						: (trackersTree ? Messages.dlg_DialogUtilites_AddTracker
								: Messages.dlg_DialogUtilites_AddDistribution))
						+ (addKeyStroke == null ? "" : " (" + addKeyStroke.format() + ")"));
		// The plural tooltip is made by appending "s" to the single-add label.
		itemAdd_n = DialogApplicationUtilities.createToolItem(toolBar, (variablesTree ? Messages.dlg_DialogUtilites_AddVariable
				: (trackersTree ? Messages.dlg_DialogUtilites_AddTracker : Messages.dlg_DialogUtilites_AddDistribution)) + "s",
				"add_n");
		// Only distributions can be added by fitting, so itemAdd_fit stays null elsewhere and its
		// listener is guarded.
		if (getTreeType() == TreeType.DISTRIBUTIONS_TREE) {
			itemAdd_fit = DialogApplicationUtilities.createToolItem(toolBar, Messages.dlg_DialogUtilites_AddFitDistribution,
					"add_calibration", false, ".png");
		}
		itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolBar, variablesTree
				? Messages.dlg_DialogUtilites_DeleteVariable
				: (trackersTree ? Messages.dlg_DialogUtilites_DeleteTracker : Messages.dlg_DialogUtilites_DeleteDistribution));
		// Convert goes from variable to tracker on the variables sheet and back on the trackers
		// sheet; it is null on other sheets.
		if (variablesTree) {
			itemConvert = DialogApplicationUtilities.createConvertToTrackerToolItem(toolBar);
			itemAddPSAForVariable = DialogApplicationUtilities.createToolItem(toolBar,
					Messages.cmd_AddPSAForVariable_label, "setup_for_psa", false, ".png");
		} else if (trackersTree) {
			itemConvert = DialogApplicationUtilities.createConvertToVariableToolItem(toolBar);
		}

		if (getTreeType() == TreeType.TRACKERS_TREE || getTreeType() == TreeType.VARIABLES_TREE
				|| getTreeType() == TreeType.DISTRIBUTIONS_TREE) {
			itemCopy = DialogApplicationUtilities.createCopyToolItem(toolBar, "Copy Input Row");
			itemPaste = DialogApplicationUtilities.createPasteToolItem(toolBar, "Paste Input Row");
		}

		if (getTreeType() == TreeType.VARIABLES_TREE) {
			itemPasteFromExcel = new ToolItem(toolBar, SWT.PUSH);
			itemPasteFromExcel.setToolTipText("Paste Variables From Excel");
			itemPasteFromExcel.setImage(Activator.getDefault().getImage("icons/etool16/paste_from_excel.png")); //$NON-NLS-1$
		}

		DialogApplicationUtilities.createSeparatorToolItem(toolBar);
		addToolBarExtensions(toolBar);
		DialogApplicationUtilities.createSeparatorToolItem(toolBar);

		// Highlighting starts on only when preferences exist and the volatile highlightOff flag is
		// not set; the next lines mirror that on the toggle.
		final boolean turnOn = (getTreePreferences() == null || getTreePreferences().getVolatileBoolean("highlightOff")
				? false : true);
		itemHighlightState = DialogApplicationUtilities.createHighlightStateToolItem(toolBar);
		itemHighlightState.setSelection(!turnOn ? false : true);
		DialogApplicationUtilities.createSeparatorToolItem(toolBar);

		// Added to the container after the main toolbar, then followed by the right-hand toolbar.
		search = DialogApplicationUtilities.createQuickSearchBox(toolBarContainer, false);
		ToolBar toolBarRight = DialogUtilities.createToolBar(toolBarContainer);
		DialogApplicationUtilities.createSeparatorToolItem(toolBarRight);
		buttonHide = DialogApplicationUtilities.createShowCategoriesToolItem(toolBarRight);
		itemGroup = DialogApplicationUtilities.createGroupVariablesToolItem(toolBarRight);
		// The calculated value and sensitivity column toggles and the variable set drop-down are
		// built only for variables.
		if (variablesTree) {
			showCalculateValueColumn = new ToolItem(toolBarRight, SWT.CHECK);
			showCalculateValueColumn.setToolTipText("Show Calculated Value Column");
			showCalculateValueColumn.setImage(Activator.getDefault().getImage("icons/etool16/evaluator.png"));
			sensitivityColumns = new ToolItem(toolBarRight, SWT.CHECK);
			sensitivityColumns.setToolTipText("Sensitivity columns");
			sensitivityColumns.setImage(
					Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui.report/icons/etool16/1way_sens.png")); 
			createVariableSetToolBar(toolBarContainer);
		}
		// Listeners are attached last because they refer to the items created above.
		createFindReferencesItem();
		createToolBarActions();
	}

	/**
	 * Returns the binding of the define-variable or new-distribution command; trackers get null,
	 * and the caller treats null as no shortcut.
	 */
	private static KeyStroke getAddKeyStroke(boolean variablesTree, boolean trackersTree) {
		if (trackersTree) {
			return null;
		}
		return KeyStrokeUtil.getKeyStroke(variablesTree ? "com.dradalia.treeagepro.ui.diagram.command.defineNewVariable"
				: "com.dradalia.treeagepro.ui.diagram.command.newDistribution");
	}

	/**
	 * The drop-down menu is rebuilt from the current sets on every click, so it always shows their
	 * latest names and active state.
	 */
	private void createVariableSetToolBar(final Composite container) {
		Composite toolBarContainer = new Composite(container, SWT.NONE);
		toolBarContainer.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 0, 0).create());
		ToolBar toolBar = DialogUtilities.createToolBar(toolBarContainer);
		variableSetToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		variableSetToolItem.addSelectionListener((SimpleSelectionListener) () -> {
			// create a dropdown menu and locate it below the dropdown item
			Rectangle bounds = variableSetToolItem.getBounds();
			// Converts the item's bottom-left corner to display coordinates so the popup opens
			// just below the button.
			Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));

			// Disposes the previous popup so menus do not pile up on the shell with each click.
			if (variableSetMenu != null && !variableSetMenu.isDisposed()) {
				variableSetMenu.dispose();
			}
			Menu menu = new Menu(container.getShell(), SWT.POP_UP);
			variableSetMenu = menu;
			// With no document or no stored sets this is a single new Default set that is not
			// stored in the document.
			List<VariableSet> variableSets = getVariableSets();
			for (VariableSet set : variableSets) {
				MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
				menuItem.setSelection(set.isActive());
				menuItem.setText(set.getName());
				menuItem.addSelectionListener((SimpleSelectionListener) () -> {
					// Choosing the set that is already active does nothing; otherwise the switch
					// runs in a transaction and the button label is updated afterwards.
					if (!set.isActive()) {
						EMFUtil.doInTransaction(getTreeDocument(), true, () -> switchActiveVariableSet(variableSets, set));
						setVariableSetToolItemText(set);
					}
				});
			}
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText("Add/Rename Set...");
			item.addSelectionListener((SimpleSelectionListener) () -> {
				if (getTreeDocument() == null) {
					return;
				}
				// The dialog edits detached copies of the sets; only on OK are the results applied
				// to the document by updateVariableSets.
				AddChangeItemDialog<VariableSet> dialog = createAddChangeVariableSetDialog(menu, variableSets);
				if (dialog.open() == Window.OK) {
					List<VariableSet> newSets = dialog.getNewItems();
					updateVariableSets(newSets);
				}
			});
			// Create a separator
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem item2 = new MenuItem(menu, SWT.PUSH);
			item2.setText("Variable Set Diffs"); //$NON-NLS-1$
			item2.setToolTipText("Show differences in Variable Sets"); //$NON-NLS-1$
			item2.addSelectionListener((SimpleSelectionListener) () -> {
				if (getTreeDocument() == null) {
					return;
				}
				// Shows the differences between variable sets by running the registered command by
				// its identifier.
				CommandUtils.executeCommandById("com.dradalia.treeagepro.ui.report.varSetDiffs");
			});
			menu.setLocation(point.x, point.y);
			menu.setVisible(true);
		});
	}

	/**
	 * The copier lambda copies only index, name and active flag, so definitions stay on the
	 * originals until updateVariableSets moves them across by matching index.
	 */
	private static AddChangeItemDialog<VariableSet> createAddChangeVariableSetDialog(final Menu menu,
			final List<VariableSet> variableSets) {
		return new AddChangeItemDialog<>(menu.getShell(), "variable set", "Variable Sets", variableSets,
				set -> {
					VariableSet set1 = TreeFactory.eINSTANCE.createVariableSet();
					set1.setIndex(set.getIndex());
					set1.setName(set.getName());
					set1.setActive(set.isActive());
					return set1;
				},
				(List<VariableSet> newVariableSets) -> {
					final VariableSet set1 = TreeFactory.eINSTANCE.createVariableSet();
					final OptionalInt oi = newVariableSets.stream().mapToInt(VariableSet::getIndex).max();
					if (oi.isPresent()) {
						set1.setIndex(oi.getAsInt() + 1);
						set1.setName("Variable Set " + (newVariableSets.size() + 1));
					} else {
						// With an empty dialog list the set is named Default and keeps the
						// factory's index until the next line raises it.
						set1.setName("Default");
					}
					// getAsInt cannot fail here because getVariableSets never returns an empty
					// list.
					set1.setIndex(Math.max(set1.getIndex(), variableSets.stream().mapToInt(VariableSet::getIndex).max().getAsInt() + 1));
					return set1;
				}, VariableSet::getName, (set, name) -> set.setName(name));
	}

	/**
	 * Expects an active set; Iterables.find throws NoSuchElementException when none is active.
	 */
	private void refreshVariableSets() {
		// find the active set, and put its name on the button
		VariableSet set = Iterables.find(getVariableSets(), VariableSet::isActive);
		setVariableSetToolItemText(set);
	}

	/**
	 * Read the active variables set into the treeDocument and mark set as the active one.
	 *
	 * @param variableSets
	 * @param set
	 */
	private void switchActiveVariableSet(final List<VariableSet> variableSets, VariableSet set) {
		// read current variable set from tree document
		final VariableSet currentSet = Iterables.tryFind(variableSets, VariableSet::isActive).orNull();
		// mark selected set as active, and others as not:
		variableSets.forEach(set2 -> set2.setActive(set2 == set));
		// if any variable has no definition in the newly acive variable set,
		// transfer the root definition from the old set into the new one.
		// TreeDocument -> set
		final TreeNode rootNode = getTreeDocument().getActiveRootNode();
		// Without an active root node there are no definitions to save or load, so only the flags
		// change.
		if (rootNode == null) {
			return;
		}
		// The old set is emptied and refilled with copies of the root node's definitions, so edits
		// made on the tree since the last switch stay with that set.
		if (currentSet != null) {
			// clear current set and recreate it
			currentSet.getDefinitions().clear();
			for (final VariableDefinition variableDefinition : rootNode.getDefinitions()) {
				VariableDefinition newDefinition = TreeFactory.eINSTANCE.createVariableDefinition();
				copyVariableDefinition(variableDefinition, newDefinition);
				currentSet.getDefinitions().add(newDefinition);
			}
		}
		// remove variables no longer in tree
		final Set<String> varsInTree = getTreeDocument().getVariables().stream()
				.map(variable -> variable.getNameID().toLowerCase()).collect(Collectors.toSet());
		// Drops definitions for variables no longer in the document, comparing names
		// case-insensitively.
		set.getDefinitions().removeIf(variableDefinition -> !varsInTree.contains(variableDefinition.getVariable().toLowerCase()));

		// Names defined on the root node before loading; the last loop adds only names missing
		// from this set.
		final Set<String> variablesOfSelectedSet = rootNode.getDefinitions().stream()
				.map(variableDefinition -> variableDefinition.getVariable().toLowerCase()).collect(Collectors.toSet());
		// Collectors.toMap throws IllegalStateException if the set holds two definitions whose
		// names differ only in case.
		final Map<String, VariableDefinition> definitionsByName = set.getDefinitions().stream()
				.collect(Collectors.toMap(variableDefinition -> variableDefinition.getVariable().toLowerCase(), Function.identity()));
		// Root definitions that also exist in the chosen set take its value, comment and debug
		// flag; those absent from it keep their current values. Example: root x=1, y=2 and chosen
		// set x=5, z=3 give root x=5, y=2, z=3, while the old set stores x=1, y=2.
		for (final VariableDefinition variableDefinition : rootNode.getDefinitions()) {
			final VariableDefinition newVariableDef = definitionsByName.get(variableDefinition.getVariable().toLowerCase());
			if (newVariableDef != null) {
				copyVariableDefinition(newVariableDef, variableDefinition);
			}
		}
		// Definitions found only in the chosen set are added to the root node as new copies, so
		// the set keeps its own objects.
		for (final VariableDefinition variableDefinition : set.getDefinitions()) {
			if (!variablesOfSelectedSet.contains(variableDefinition.getVariable().toLowerCase())) {
				final VariableDefinition newDefinition = TreeFactory.eINSTANCE.createVariableDefinition();
				copyVariableDefinition(variableDefinition, newDefinition);
				rootNode.getDefinitions().add(newDefinition);
			}
		}
	}

	/**
	 * Copies four attributes; any other attribute of the target is left unchanged.
	 */
	private static void copyVariableDefinition(VariableDefinition source, VariableDefinition target) {
		target.setVariable(source.getVariable());
		target.setValue(source.getValue());
		target.setComment(source.getComment());
		target.setDebug(source.isDebug());
	}

	private void setVariableSetToolItemText(VariableSet set) {
		variableSetToolItem.setText("Variable Set: " + set.getName());
		// The label width changes with the set name, so the parent toolbar is asked to lay out
		// again.
		variableSetToolItem.getParent().requestLayout();
	}

	private List<VariableSet> getVariableSets() {
		if (getTreeDocument() == null || getTreeDocument().getVariableSets().isEmpty()) {
			final VariableSet set = TreeFactory.eINSTANCE.createVariableSet();
			set.setActive(true);
			set.setName("Default");
			// Immutable, and not stored in the document.
			return List.of(set);
		}
		return getTreeDocument().getVariableSets();
	}

	/**
	 * Updates the local instances of variable sets with the set resulting from the variable set dialog.
	 *
	 * @param newSets
	 *            from variable set dialog
	 */
	private void updateVariableSets(List<VariableSet> newSets) {
		final List<VariableSet> currentVariableSets = getTreeDocument().getVariableSets();

		// When both lists have the same size and pairwise equal index and name in order, nothing
		// is applied; a result that differs only in active flags counts as unchanged.
		if (newSets.size() == currentVariableSets.size() && Streams.zip(newSets.stream(), currentVariableSets.stream(),
				(x, y) -> x.getIndex() == y.getIndex() && x.getName().equals(y.getName())).allMatch(x -> x == true)) {
			return;
		}

		// map variable set definitions into a map with index as key
		final Map<Integer, List<VariableDefinition>> definitons = currentVariableSets.stream()
				.collect(Collectors.toMap(VariableSet::getIndex, VariableSet::getDefinitions));
		// Now recreate the variable set list, based on the variable set definitions:
		EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
			currentVariableSets.clear();
			currentVariableSets.addAll(newSets);
			for (VariableSet set : currentVariableSets) {
				final List<VariableDefinition> definitionList = definitons.get(set.getIndex());
				// A set with an index that did not exist before starts without definitions.
				if (definitionList != null) {
					set.getDefinitions().addAll(definitionList);
				}
			}
			// If none of the sets claim to be active, select the first one:
			if (currentVariableSets.stream().noneMatch(VariableSet::isActive)) {
				final VariableSet newActiveSet = currentVariableSets.get(0);
				switchActiveVariableSet(currentVariableSets, newActiveSet);
			}
		});
		// Runs after the transaction so the button shows the active set's name.
		refreshVariableSets();
	}

	/** Return true if the owner section is enabled */
	public boolean isEnabled() {
		return section.isEnabled();
	}

	/**
	 * Returns the current tree viewer selection
	 *
	 * @return the current tree viewer selection
	 */
	@Override
	public abstract Object[] getSelection();

	/**
	 * Clear the selection
	 */
	public abstract void clearSelection();

	/**
	 * Create space actions on toolbar
	 */
	protected void createToolBarActions() {
		// Passing null opens the dialog for a new element; edit passes the first selected element,
		// and refreshButtons enables edit only for a single tree element.
		itemAdd.addSelectionListener((SimpleSelectionListener) () -> section.openAddEditDialog(null));

		itemAdd_n.addSelectionListener((SimpleSelectionListener) () -> addNItems());

		itemEdit.addSelectionListener((SimpleSelectionListener) () -> section.openAddEditDialog(getSelection()[0]));

		if (itemAdd_fit != null) {
			itemAdd_fit.addSelectionListener((SimpleSelectionListener) () -> new FitDistributionDialog(getShell(),
					getTreeDocument(), Optional.empty()).open());
		}

		// The selection is read before clearSelection empties it, then each element is removed by
		// its own command.
		itemRemove.addSelectionListener((SimpleSelectionListener) () -> {
			final Object[] selection = getSelection();
			clearSelection();
			for (Object selectionElem : selection) {
				removeTreeElement((TreeElement) selectionElem);
			}
		});
		// Turning highlighting off clears the tree-element highlight group and stores the flag;
		// turning it on stores the flag and re-highlights the current selection.
		itemHighlightState.addSelectionListener((SimpleSelectionListener) () -> {
			if (!itemHighlightState.getSelection()) {
				HighlightManager.getHighlightManager().clearHighlight(HighlightManager.HighlightGroup.TreeElements);
				getTreePreferences().setVolatileBoolean("highlightOff", true);
			} else {
				getTreePreferences().setVolatileBoolean("highlightOff", false);
				onTreeViewerSelectionChange();
			}
		});

		if (itemConvert != null) {
			itemConvert.addSelectionListener((SimpleSelectionListener) () -> {
				// this calls the "Convert" button actions.
				if (getTreeType() == TreeType.VARIABLES_TREE) {
					// Refers to the first selected element; refreshButtons enables this item only
					// when exactly one tree element is selected.
					new AddChangeTrackerDialog((TreeElement) getSelection()[0]).open();
				} else if (getTreeType() == TreeType.TRACKERS_TREE) {
					new AddChangeVariableDialog((Tracker) getSelection()[0]).open();
				}
			});
		}
		if (itemCopy != null) {
			itemCopy.addSelectionListener((SimpleSelectionListener) () -> {
				if (getTreeType() == TreeType.VARIABLES_TREE || getTreeType() == TreeType.DISTRIBUTIONS_TREE
						|| getTreeType() == TreeType.TRACKERS_TREE) {
					fireCopy();
				}
			});
		}
		if (itemPaste != null) {
			itemPaste.addSelectionListener((SimpleSelectionListener) () -> {
				if (getTreeType() == TreeType.VARIABLES_TREE || getTreeType() == TreeType.DISTRIBUTIONS_TREE
						|| getTreeType() == TreeType.TRACKERS_TREE) {
					firePaste();
				}
			});
		}
		if (itemPasteFromExcel != null) {
			itemPasteFromExcel
					.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
						if (getTreeType() == TreeType.VARIABLES_TREE) {
							firePasteVariablesFromExcel();
						}
					}));
		}
		if (itemAddPSAForVariable != null) {
			itemAddPSAForVariable.addSelectionListener((SimpleSelectionListener) () -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				Object variableObject;
				final Object[] selection = getSelection();
				// PSA setup needs exactly one Variable selected; any other selection only shows a
				// message.
				if (selection.length == 1 && (variableObject = selection[0]) instanceof Variable) {
					Variable variable = (Variable) variableObject;
					new AddPSAForVariableAction(page, variable).run();
				} else {
					MessageDialog.openInformation(page.getWorkbenchWindow().getShell(), Messages.cmd_AddPSAForVariable_label,
							"Select a single variable");
				}
			});
		}
	}

	private void addNItems() {
		// create new elements of the currently active tab objects
		final InputDialog dialog = new InputDialog(getShell(), "Add Multiple",
				NLS.bind("Add how many (1 to 100)? \n\nCurrent count is {0}.", list.size()), "10", arg -> {
					try {
						int n = Integer.parseInt(arg);
						if ((n < 1) || (n > 100)) {
							throw new Exception("Enter a number of items to create, between 1 and 100.");
						}
						return null;
					} catch (Exception e) {
						return e.getMessage();
					}
				});
		if (dialog.open() == Window.OK) {
			int n = Integer.parseInt(dialog.getValue());
			// Opens the add dialog up to n times and stops at the first dialog that leaves the
			// list size unchanged. With n = 3, cancelling the second dialog adds one element. This
			// relies on list being the live document list assigned by refresh.
			for (int i = 0; i < n; i++) {
				int startCount = list.size();
				section.openAddEditDialog(null);
				if (list.size() == startCount) {
					break; // user cancelled the add dialog
				}
			}
		}
	}

	private void firePasteVariablesFromExcel() {
		TreeDocument treeDocument = getTreeDocument();
		PasteFromExcelDialog dialog = new PasteFromExcelDialog(getShell(), treeDocument);
		if (dialog.open() == Window.OK) {
			final List<PasteFromExcelDialog.PasteFromExcelDialogItem> selectedVariableItems = dialog.getSelectedVariableItems();
			final TreeNode treeNode = treeDocument.getActiveRootNode();
			// All selected rows are applied in one transaction labelled Paste from Excel.
			EMFUtil.doInTransaction(treeDocument, "Paste from Excel", true, () -> {

				for (PasteFromExcelDialog.PasteFromExcelDialogItem item : selectedVariableItems) {
					// An existing variable found by name gets the pasted name again, otherwise a
					// new variable is created; in both cases the row's root definition is set on
					// the active root node.
					Variable variable = treeDocument.findVariable(item.name);
					if (variable == null) {
						variable = SemanticUtil.createVariable(treeDocument, item.name);
					} else {
						variable.setNameID(item.name);
					}

					SemanticUtil.defineVariable(treeNode, variable, item.rootDefinition, null);
				}
			});
		}
	}

	/**
	 * Highlight the element, if any
	 */
	protected void onTreeViewerSelectionChange() {
		// Buttons are refreshed first; only the first selected element is highlighted, and only
		// while the toggle is on.
		refreshButtons();

		final Object[] selection = getSelection();
		if (selection.length != 0 && (selection[0] instanceof TreeElement)) {
			if (itemHighlightState.getSelection()) {
				HighlightManager.getHighlightManager().highlight((TreeElement) selection[0]);
			}
			// The find-references item receives the selection size, or 0 when the first selected
			// object is not a tree element.
			refreshFindReferencesItem(selection.length);
		} else {
			refreshFindReferencesItem(0);
		}
	}

	/**
	 * Initialize the focus cell manager
	 */
	public static void initFocusCellManager(final TreeViewer treeViewer) {
		// FocusCellHighlighter is abstract, so an empty anonymous subclass serves as a default
		// highlighter. The flags allow keyboard activation and tabbing across columns and rows,
		// cycling within a row.
		TreeViewerEditor.create(treeViewer,
				new TreeViewerFocusCellManager(treeViewer, new FocusCellHighlighter(treeViewer) {
				}), new ColumnViewerEditorActivationStrategy(treeViewer), // enable editor activation by key press, mouse
																																	// selection, or programmatically
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
						| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);
	}

	private void removeTreeElement(final TreeElement treeElem) {
		// Wrapped in a transactional command on the document's editing domain, so the removal runs
		// inside a transaction.
		final AbstractTransactionalCommand removeCmd = new AbstractTransactionalCommand(
				TransactionUtil.getEditingDomain(getTreeDocument()), Messages.dlg_VariablesTreeSection_addChangeCategory,
				Collections.emptyList()) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable adaptable) {
				if (treeElem instanceof Variable) {
					treeElem.getDocument().getVariables().remove(treeElem);
				} else if (treeElem instanceof com.dradalia.model.tree.Function) {
					treeElem.getDocument().getFunctions().remove(treeElem);
				} else if (treeElem instanceof Tracker) {
					// Trackers are removed from the global list on the global trackers sheet and
					// from the tracker list otherwise.
					if (getTreeType() == TreeType.GLOBAL_TRACKERS_TREE) {
						treeElem.getDocument().getGlobals().remove(treeElem);
					} else {
						treeElem.getDocument().getTrackers().remove(treeElem);
					}
				} else if (treeElem instanceof DistributionSampler) {
					// Distribution samplers are removed through SemanticUtil; an element of
					// another type is left in place, and the command still reports OK.
					SemanticUtil.removeDistributionSampler(treeElem.getDocument(), (DistributionSampler) treeElem);
				}
				return CommandResult.newOKCommandResult();
			}
		};

		CommandUtils.executeCommandWithBadStatusHandle(null, removeCmd);
	}

	/**
	 * Sets the tree document to be represented
	 */
	@Override
	public void setTreeDocument(TreeDocument treeDocument) {
		super.setTreeDocument(treeDocument);
		// Button state depends on the document, for example on its preferences, so it is refreshed
		// right after the document changes.
		refreshButtons();
	}

	/**
	 * refresh the contents
	 */
	public void refresh() {
		// Clearing the cache makes the next getTreePreferencesCache rebuild it from the document's
		// active preference set.
		treePreferencesCache = null;
		boolean isVariablesTreeType = getTreeType() == TreeType.VARIABLES_TREE;
		boolean isTrackersTreeType = getTreeType() == TreeType.TRACKERS_TREE;
		// Needs a document. Any type other than variables or trackers, including global trackers,
		// lists the document's distributions.
		list = isVariablesTreeType ? getTreeDocument().getVariables()
				: (isTrackersTreeType ? getTreeDocument().getTrackers() : getTreeDocument().getDistributions());
		refreshButtons();
		if (isVariablesTreeType) {
			// The variable set drop-down exists only on this sheet, hence the guard.
			variableSetToolItem.setEnabled(editable);
			refreshVariableSets();
		}
	}

	/**
	 * return true if copy button is enabled
	 *
	 * @return true if copy button is enabled
	 */
	@Override
	public boolean isCopyButtonEnabled() {
		// False when the sheet has no copy item.
		if (null != itemCopy && itemCopy.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * return true if paste button is enabled
	 *
	 * @return true if paste button is enabled
	 */
	@Override
	public boolean isPasteButtonEnabled() {
		// False when the sheet has no paste item.
		if (null != itemPaste && itemPaste.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * To update the UI when the owner section is shown.
	 */
	public void aboutToBeShown() {
		refreshButtons();
	}

	public ToolItem getButtonHide() {
		return buttonHide;
	}

	public Text getSearch() {
		return search;
	}

	/**
	 * Sets the filter.
	 *
	 * @param s
	 *            the new filter text.
	 */
	public abstract void setFilterText(String s);

	@Override
	protected void refreshButtons() {
		// enableSpecific means exactly one tree element is selected; enableModify means a
		// non-empty selection made only of tree elements. Two selected variables enable remove and
		// copy but not edit or convert.
		boolean enableSpecific = (getSelection().length == 1 && getSelection()[0] instanceof TreeElement);
		boolean enableModify = (getSelection().length > 0 && Arrays.stream(getSelection()).allMatch(o -> o instanceof TreeElement));
		boolean isEnabled = section.isEnabled();
		if (itemAdd != null) {
			itemAdd.setEnabled(isEnabled);
		}
		if (itemAdd_n != null) {
			itemAdd_n.setEnabled(isEnabled);
		}
		if (itemConvert != null) {
			itemConvert.setEnabled(isEnabled && enableSpecific);
		}
		if (itemEdit != null) {
			itemEdit.setEnabled(isEnabled && enableSpecific);
		}
		if (itemRemove != null) {
			itemRemove.setEnabled(isEnabled && enableModify);
		}

		if (itemCopy != null) {
			itemCopy.setEnabled(isEnabled && enableModify);
		}

		if (itemPaste != null) {
			itemPaste.setEnabled(isEnabled && isPasteEnabled());
		}
		if (itemAddPSAForVariable != null) {
			boolean itemEnabled = false;
			Object selectedObject;
			// PSA setup is enabled only for one selected Variable whose root definition the
			// document's numeric format parses as a number; a null parse result disables it and
			// adds the reason to the tooltip.
			if (enableSpecific && (selectedObject = getSelection()[0]) instanceof Variable) {
				String rootDefinition = SemanticUtil.getVariableRootDefinition(((Variable) selectedObject));
				// the root definition must be numerical:
				itemEnabled = (getTreePreferencesCache().getNumericFormattingHelper().parseDouble(rootDefinition) != null);
			}
			itemAddPSAForVariable.setEnabled(itemEnabled);
			String tooltip = Messages.cmd_AddPSAForVariable_label;
			if (itemEnabled) {
				itemAddPSAForVariable.setToolTipText(tooltip);
			} else {
				itemAddPSAForVariable.setToolTipText(tooltip + '\n' + "(for variables with a numeric root definition)");
			}
		}
		// Keeps the toggle in step with the stored flag; getTreePreferences must not return null
		// here.
		itemHighlightState.setSelection(!getTreePreferences().getVolatileBoolean("highlightOff"));
		super.refreshButtons();
	}

	/**
	 * Lazylly gets preferences for the selected set of preferences (with Format details).
	 *
	 * @return the corresponding instance of TreePreferencesCache
	 */
	public TreePreferencesCache getTreePreferencesCache() {
		// With no document it returns null without caching, so a later call tries again.
		if (treePreferencesCache == null) {
			if (getTreeDocument() == null) {
				return null;
			}
			treePreferencesCache = new TreePreferencesCache(getTreeDocument().getActivePreferencesSet());
		}
		return treePreferencesCache;
	}

	public abstract void selectTreeElement(Object element);

	public abstract void updateColumnLabels();

	public TreePreferences getTreePreferences() {
		// A null result is not cached, so the lookup is repeated on the next call.
		if (treePrefs == null) {
			treePrefs = TreePreferencesRegistry.getTreePreferences(getTreeDocument());
		}
		return treePrefs;
	}
}
