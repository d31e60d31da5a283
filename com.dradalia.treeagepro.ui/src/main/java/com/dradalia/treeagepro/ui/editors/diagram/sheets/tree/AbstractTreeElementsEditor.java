/*
 * A base SWT composite for the editors of one kind of tree-document element: variables with
 * functions, trackers, distributions or tables, chosen by the tree type. It builds a toolbar from
 * plug-in contributions registered for that tree type, plus a "Find References" item that starts a
 * background search for the single selected element. Copying stores the current selection and the
 * active root node as pasting metadata on the active subtree clipboard. Pasting reads that
 * metadata back and adds the matching kind of elements to the tree document in one transaction,
 * asking the user how to handle name clashes. The tree document must be set before copy, paste or
 * paste-state checks run, and createToolBar must run before the find-references item or extensions
 * are added.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.commands.ITreeElementsCopyPasteHandler;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.editors.diagram.providers.SubtreeClipboard;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.ui.search.SearchQuery;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Base class for Variables, Trackers, Tables, distributions Editors. Defines group of actions which are common for this
 * UI components
 */
public abstract class AbstractTreeElementsEditor extends Composite implements ITreeElementsCopyPasteHandler {
    /**
     * Tree Document
     */
    private TreeDocument fTreeDocument;


    /**
     * Callback that pastes one element. When skipConfirmation is true the element had no name
     * conflict and newName is null. When it is false, a null newName means overwrite the existing
     * element of that name, and a non-null newName means add a copy under that name.
     */
    private interface TreeElementPasteFunction<T extends TreeElement> {
        void paste(T element, String newName, boolean skipConfirmation);
    }


    /**
     * The choices offered per conflicting element. SKIP leaves the existing element alone,
     * OVERWRITE updates it in place, and RENAME adds a copy under a new name; displayName holds
     * the text given to each choice.
     */
    enum TreeElementNameConflictActionType {
        RENAME("Rename"),
        OVERWRITE("Overwrite"),
        SKIP("Skip");

        final String displayName;

        TreeElementNameConflictActionType(String displayName) {
            this.displayName = displayName;
        }
    }


    /**
     * Selected tree node
     */
    private Optional<TreeNode> fTreeNode = Optional.empty();

    /**
     * Enum type
     */
    private final TreeType fTreeType;

    /** List of external tool bar button providers */
    private final List<IToolBarItemProvider> itemExt;

    /** The tool bar */
    protected ToolBar toolBar;

    /** Item "Find References" in the tool bar */
    private ToolItem itemFindReferences;

    /**
     * Flag, that indicates, that editing is in progress
     */
    protected boolean fIsEditingText = false;

    /**
     * Cnstr
     * 
     * @param parent parent
     * @param type type
     */
    public AbstractTreeElementsEditor(Composite parent, TreeType type) {
        super(parent, SWT.NONE);
        this.fTreeType = type;
        // Filled by addToolBarExtensions with only the providers that were available, and walked
        // by refreshButtons to update them.
        this.itemExt = new ArrayList<>();
    }

    /**
     * Sets the toolBar field that addToolBarExtensions callers and createFindReferencesItem rely
     * on, so call this first.
     */
    protected void createToolBar(Composite top) {
        // Create the tool bar
        toolBar = DialogUtilities.createToolBar(top);
    }

    /**
     * Adds external items to the tool bar
     * 
     * @param toolBar the tool bar to add the items to
     */
    protected void addToolBarExtensions(ToolBar toolBar) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configDataViewToolBars = registry.getConfigurationElementsFor("com.dradalia.treeagepro.ui.prop.toolbar");

        for (IConfigurationElement configDataViewToolBar : configDataViewToolBars) {
            try {
                // The contribution's "treeType" attribute is compared with the enum ordinal, so
                // reordering the TreeType constants changes which editor gets which item. A
                // missing or non-numeric attribute throws, and the catch below skips just that
                // contribution.
                int treeType = Integer.parseInt(configDataViewToolBar.getAttribute("treeType"));

                if (getTreeType().ordinal() == treeType) {
                    final IToolBarItemProvider itemProvider = (IToolBarItemProvider) (configDataViewToolBar.createExecutableExtension("class"));

                    // Unavailable providers get no tool item and are not kept, so refreshButtons
                    // never updates them.
                    if (itemProvider.isAvailable()) {
                        itemProvider.createToolItem(toolBar, this, null /* itemObject */);
                        itemExt.add(itemProvider);
                    }
                }
            } catch (Exception e) {
                // Errors are reported per contribution and the loop moves on, so one faulty
                // extension does not stop the others.
                ErrorHandler.wrap(e);
            }
        }
    }

    protected void createFindReferencesItem() {
        itemFindReferences = DialogApplicationUtilities.createFindReferencesToolItem(toolBar);
        // Starts disabled; refreshFindReferencesItem turns it on once exactly one element is
        // selected.
        itemFindReferences.setEnabled(false);
        itemFindReferences.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                findReferences();
            }
        });
    }

    /**
     * Sets the flag that indicates, that editing is in progress
     * 
     * @param isEditingText flag that indicates, that editing is in progress
     */
    public void setEditingText(boolean isEditingText) {
        this.fIsEditingText = isEditingText;
        // Buttons are refreshed only when editing ends, not while text is still being edited.
        if (!fIsEditingText) {
            refreshButtons();
        }
    }

    @Override
    public void fireCopy() {
        // The copy records the selected objects and the active root node as pasting metadata on
        // the shared clipboard; refreshButtons then lets paste-dependent items pick up the new
        // clipboard state.
        Object[] objects = getSelection();
        List<Object> selectedItems = Arrays.asList(objects);
        SubtreeClipboard.PastingMetadata pastingMetadata = new SubtreeClipboard.PastingMetadata(
            getTreeDocument().getActiveRootNode(),
            selectedItems);
        EditDiagramGlobalActionHandler.getActiveSubtreeClipboard().setPastingMetadata(pastingMetadata);
        refreshButtons();
    }

    @Override
    public void firePaste() {
        var pastingMetadata = EditDiagramGlobalActionHandler.getActiveSubtreeClipboard().getPastingMetadata();
        // Nothing has been copied yet, so paste does nothing.
        if (pastingMetadata == null) {
            return;
        }
        // All pasted elements go into the document within one transaction, so the whole paste is
        // one change.
        EMFUtil.doInTransaction(getTreeDocument(), "Paste command", true, () -> pasteElements(pastingMetadata));
    }

    /**
     * Picks which clipboard collections to paste from the tree type. For the variables editor the
     * && means that cancelling the variable conflict dialog stops functions from being pasted too.
     * A cancelled dialog gives a cancelled result; any other tree type pastes nothing and returns
     * OK.
     */
    private CommandResult pasteElements(SubtreeClipboard.PastingMetadata pastingMetadata) {
        var success = true;
        if (getTreeType() == TreeType.VARIABLES_TREE) {
            var vars = pastingMetadata.getVars().values();
            var funcs = pastingMetadata.getFunctions().values();
            success = pasteElements(vars, getTreeDocument().getVariables(), (e, n, c) -> pasteVariable(e, pastingMetadata, n, c)) &&
                    pasteElements(funcs, getTreeDocument().getFunctions(), this::pasteFunction);
        } else if (getTreeType() == TreeType.TRACKERS_TREE) {
            success = pasteElements(pastingMetadata.getTrackers().values(), getTreeDocument().getTrackers(), this::pasteTracker);
        } else if (getTreeType() == TreeType.DISTRIBUTIONS_TREE) {
            success = pasteElements(pastingMetadata.getDists(), getTreeDocument().getDistributions(), this::pasteDistribution);
        } else if (getTreeType() == TreeType.TABLES_TREE) {
            success = pasteElements(pastingMetadata.getTables(), getTreeDocument().getTables(), this::pasteTable);
        }
        return success ? CommandResult.newOKCommandResult() : CommandResult.newCancelledCommandResult();
    }

    private <T extends TreeElement> boolean pasteElements(Collection<T> sourceElements, List<T> existingElements, TreeElementPasteFunction<T> pasteFunction) {
        // Splits the source elements by hasNameConflict and collects each part into a TreeSet
        // ordered by lower-case name, then an unmodifiable list. Elements whose names differ only
        // in case collapse to the first one met, and each list is sorted. Example: "Cost", "cost",
        // "Age" with no conflicts give nonConflicting = [Age, Cost].
        var partitionedElements = sourceElements.stream()
                .collect(Collectors.partitioningBy(this::hasNameConflict, Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(e -> e.getNameID()
                                .toLowerCase()))),
                        List::copyOf)));
        var conflictingElements = partitionedElements.get(true);
        var nonConflictingElements = partitionedElements.get(false);

        // The dialog is shown only when at least one name conflicts; otherwise everything is
        // pasted silently below.
        if (!conflictingElements.isEmpty()) {
            var conflictingNames = conflictingElements.stream().map(TreeElement::getNameID).toList();
            var nonConflictingNames = nonConflictingElements.stream().map(TreeElement::getNameID).toList();
            var existingNames = existingElements.stream().map(TreeElement::getNameID).toList();
            // The dialog's type label comes from the first conflicting element, and its result
            // list is read by index in step with conflictingNames.
            var result = TreeElementNameConflictDialog.showDialog(getShell(), getElementTypeName(conflictingElements.get(0)),
                    conflictingNames, nonConflictingNames, existingNames);

            // A cancelled dialog pastes nothing at all, not even the non-conflicting elements.
            if (result == null) {
                return false;
            }

            for (var i = 0; i < conflictingElements.size(); i++) {
                var element = conflictingElements.get(i);
                var action = result.get(i);
                if (action.type != TreeElementNameConflictActionType.SKIP) {
                    // RENAME passes the chosen name; OVERWRITE passes null so the paste function
                    // updates the existing element; SKIP calls nothing.
                    pasteFunction.paste(element, action.type == TreeElementNameConflictActionType.RENAME ? action.newName : null, false);
                }
            }
        }

        // Non-conflicting elements are pasted after the conflicts are handled, with no new name
        // and skipConfirmation true.
        for (var element : nonConflictingElements) {
            pasteFunction.paste(element, null, true);
        }

        return true;
    }

    /**
     * Pastes the given variable.
     */
    private void pasteVariable(Variable variable, SubtreeClipboard.PastingMetadata pastingMetadata, String newName, boolean skipConfirmation) {
        // Three cases: no conflict creates a variable under the source name, overwrite reuses the
        // document's variable of that name, and rename creates one under the chosen name. All
        // three then get the same attributes below.
        Variable createdVariable;
        if (skipConfirmation) {
            createdVariable = SemanticUtil.createVariable(getTreeDocument(), variable.getNameID());
        } else {
            if (newName == null) {
                // overwrite
                createdVariable = getTreeDocument().findVariable(variable.getNameID());
            } else {
                // rename
                createdVariable = SemanticUtil.createVariable(getTreeDocument(), newName);
            }
        }

        // The ranges are cleared and replaced by copies, so the pasted variable does not share
        // range objects with the source.
        createdVariable.getSensitivityRanges().clear();
        createdVariable.getSensitivityRanges().addAll(EcoreUtil.copyAll(variable.getSensitivityRanges()));
        createdVariable.setLabel(variable.getLabel());
        createdVariable.setComment(variable.getComment());
        createdVariable.setShowInTree(variable.isShowInTree());

        // The definition is looked up by the source's lower-cased name even when renaming, so a
        // renamed copy still gets the source's definition. Only a non-empty value is defined, at
        // the active root node.
        VariableDefinition varDef = pastingMetadata.getVarDefs().get(variable.getNameID().toLowerCase());
        if (varDef != null && !varDef.getValue().isEmpty()) {
            SemanticUtil.defineVariable(getTreeDocument().getActiveRootNode(), createdVariable, varDef.getValue(), varDef.getComment());
        }
    }

    /**
     * Pastes the given function.
     */
    private void pasteFunction(Function function, String newName, boolean skipConfirmation) {
        if (skipConfirmation) {
            // With no conflict, a full copy of the source function is added.
            getTreeDocument().getFunctions().add(EcoreUtil.copy(function));
        } else {
            if (newName == null) {
                // overwrite
                Function createdFunction = getTreeDocument().findFunction(function.getNameID());
                // Overwrite updates the existing function in place and keeps it in the document;
                // the name is set from the source name.
                createdFunction.setNameID(function.getNameID());
                createdFunction.setLabel(function.getLabel());
                createdFunction.setComment(function.getComment());
                createdFunction.setShowInTree(function.isShowInTree());
                createdFunction.setBody(function.getBody());
                createdFunction.getArguments().clear();
                createdFunction.getArguments().addAll(function.getArguments());
            } else {
                // rename
                Function createdFunction = EcoreUtil.copy(function);
                createdFunction.setNameID(newName);
                getTreeDocument().getFunctions().add(createdFunction);
            }
        }
    }

    /**
     * Pastes the given tracker.
     */
    private void pasteTracker(Tracker tracker, String newName, boolean skipConfirmation) {
        if (skipConfirmation) {
            // With no conflict, a full copy of the source tracker is added.
            getTreeDocument().getTrackers().add(EcoreUtil.copy(tracker));
        } else {
            if (newName == null) {
                // overwrite
                Tracker createdTracker = getTreeDocument().findTracker(tracker.getNameID());
                // Overwrite updates the existing tracker in place, copying name, label, comment,
                // default value, priority and show-in-tree from the source.
                createdTracker.setNameID(tracker.getNameID());
                createdTracker.setLabel(tracker.getLabel());
                createdTracker.setComment(tracker.getComment());
                createdTracker.setDefaultValue(tracker.getDefaultValue());
                createdTracker.setPriority(tracker.getPriority());
                createdTracker.setShowInTree(tracker.isShowInTree());
            } else {
                // rename
                Tracker createdTracker = EcoreUtil.copy(tracker);
                createdTracker.setNameID(newName);
                getTreeDocument().getTrackers().add(createdTracker);
            }
        }
    }

    /**
     * Pastes the given distribution.
     */
    private void pasteDistribution(DistributionSampler distribution, String newName, boolean skipConfirmation) {
        DistributionSampler createdDistribution;
        // No conflict and rename both build a new distribution: the source name for no conflict,
        // otherwise newName. Each new one gets a fresh index from SemanticUtil; an overwritten one
        // keeps its existing index.
        if (skipConfirmation || newName != null) {
            createdDistribution = TreeFactory.eINSTANCE.createDistributionSampler();
            createdDistribution.setNameID(skipConfirmation ? distribution.getNameID() : newName);
            createdDistribution.setIndex(SemanticUtil.generateUniqueDistributionIndex(getTreeDocument()));
        } else {
            createdDistribution = getTreeDocument().findDistribution(distribution.getNameID());
        }

        createdDistribution.setComment(distribution.getComment());
        createdDistribution.setLabel(distribution.getLabel());
        createdDistribution.setType(distribution.getType());
        createdDistribution.setSamplingRate(distribution.getSamplingRate());
        createdDistribution.setDebug(distribution.isDebug());
        createdDistribution.getParams().clear();
        // Parameters are replaced by copies rather than shared with the source distribution.
        createdDistribution.getParams().addAll(EcoreUtil.copyAll(distribution.getParams()));

        // Only a newly built distribution is added; an overwritten one is already in the document.
        if (skipConfirmation || newName != null) {
            getTreeDocument().getDistributions().add(createdDistribution);
        }
    }

    /**
     * Pastes the given table.
     */
    private void pasteTable(Table table, String newName, boolean skipConfirmation) {
        Table createdTable;
        // Same three cases as distributions: a new table for no conflict (source name) or rename
        // (newName), or the existing table of that name for overwrite.
        if (skipConfirmation || newName != null) {
            createdTable = TreeFactory.eINSTANCE.createTable();
            createdTable.setNameID(skipConfirmation ? table.getNameID() : newName);
        } else {
            createdTable = getTreeDocument().findTable(table.getNameID());
        }

        createdTable.setCheckIndexEdges(table.isCheckIndexEdges());
        createdTable.setUseZeroIfOutOfRange(table.isUseZeroIfOutOfRange());
        createdTable.setColumnsCount(table.getColumnsCount());
        createdTable.setComment(table.getComment());
        createdTable.setDataProvider(table.getDataProvider());
        createdTable.setDefaultColumn(table.getDefaultColumn());
        // The table is tied to this editor's document, not the source's.
        createdTable.setDocument(getTreeDocument());
        createdTable.setLabel(table.getLabel());
        createdTable.setLookupMethod(table.getLookupMethod());
        createdTable.setShowInTree(table.isShowInTree());
        createdTable.setPassword(table.getPassword());
        createdTable.getDataProviderOptions().clear();
        createdTable.getDataProviderOptions().putAll(table.getDataProviderOptions());
        createdTable.getRows().clear();
        createdTable.getRows().addAll(table.getRows());
        createdTable.getColumnLabels().clear();
        createdTable.getColumnLabels().addAll(table.getColumnLabels());
        createdTable.setIndexColumnLabel(table.getIndexColumnLabel());

        // Only a newly built table is added; an overwritten one is already in the document.
        if (skipConfirmation || newName != null) {
            getTreeDocument().getTables().add(createdTable);
        }
        // Runs for both new and overwritten tables; the base selectTable does nothing, so only
        // subclasses that override it react.
        selectTable(createdTable);
    }

    private boolean hasNameConflict(TreeElement element) {
        // The element itself is passed along with its name; a conflict is whatever SemanticUtil
        // reports as a non-unique name for it in this document.
        return !SemanticUtil.isUniqueNameVariableTrackerTableDist(getTreeDocument(), element.getNameID(), element);
    }

    /**
     * Returns {@code true} if elements from the global clipboard can be pasted into this editor.
     */
    protected boolean isPasteEnabled() {
        // Paste is enabled only when the clipboard holds metadata with at least one element of the
        // kind this editor pastes; the variables editor accepts variables or functions. Any other
        // tree type gives false.
        var pastingMetadata = EditDiagramGlobalActionHandler.getActiveSubtreeClipboard().getPastingMetadata();
        if (pastingMetadata == null) {
            return false;
        }
        if (getTreeType() == TreeType.TRACKERS_TREE) {
            return !pastingMetadata.getTrackers().isEmpty();
        } else if (getTreeType() == TreeType.VARIABLES_TREE) {
            return !pastingMetadata.getVars().isEmpty() || !pastingMetadata.getFunctions().isEmpty();
        } else if (getTreeType() == TreeType.DISTRIBUTIONS_TREE) {
            return !pastingMetadata.getDists().isEmpty();
        } else if (getTreeType() == TreeType.TABLES_TREE) {
            return !pastingMetadata.getTables().isEmpty();
        }

        return false;
    }

    protected void refreshFindReferencesItem(int length) {
        // Enabled only when length is exactly 1, because findReferences searches for the first
        // selected element alone.
        itemFindReferences.setEnabled(length == 1);
    }

    /**
     * Getter for field 'Tree type'
     * 
     * @return value
     */
    public TreeType getTreeType() {
        return fTreeType;
    }

    /**
     * Setter for field 'Tree Document'
     * 
     * @param treeDocument value
     */
    public void setTreeDocument(TreeDocument treeDocument) {
        this.fTreeDocument = treeDocument;
        // The field is set before the hook runs, so an override of documentChanged can already use
        // getTreeDocument.
        documentChanged(treeDocument);
    }

    /**
     * Override for listen document reference changed event
     * 
     * @param newDocument value
     */
    protected void documentChanged(TreeDocument newDocument) {}

    /**
     * Setter
     * 
     * @param node node
     */
    public void setTreeNode(Optional<TreeNode> node) {
        // Only stores the node; unlike setTreeDocument, it calls no change hook.
        this.fTreeNode = node;
    }

    /**
     * Getter for field 'Tree Document'
     * 
     * @return value
     */
    public TreeDocument getTreeDocument() {
        return fTreeDocument;
    }

    /**
     * Getter
     * 
     * @return optional tree node
     */
    public Optional<TreeNode> getTreeNode() {
        return fTreeNode;
    }

    /**
     * Select table
     * 
     * @param table value
     */
    public void selectTable(Table table) {}// Do nothing

    /**
     * Base operation Should return object array which represents list of selected elements in the editor
     * 
     * @return selected elements
     */
    public abstract Object[] getSelection();

    /**
     * Toolbar class Overrides this method for own refresh needs
     */
    protected void refreshButtons() {
        // Updates each kept extension provider, then the workbench menu.
        for (final IToolBarItemProvider toolBarItemProvider : itemExt) {
            toolBarItemProvider.update();
        }
        updateGlobalMenu();
    }

    /**
     * Updates the global menu
     */
    protected void updateGlobalMenu() {
        // The active window is cast to WorkbenchWindow to reach its menu manager, which is asked
        // to update the "text" property of its items.
        final WorkbenchWindow window = (WorkbenchWindow) (PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        IMenuManager menuManager = window.getMenuManager();
        String id = "text";
        menuManager.update(id);
    }

    /**
     * Finds references to the selected object
     */
    protected void findReferences() {
        SearchQuery query = new SearchQuery(new IEditorPart[] {CommonEditorsUtil.getActiveEditor()});
        // Uses the first selected element cast to TreeElement; this relies on the find-references
        // item being enabled only for a single selection.
        TreeElement treeElement = (TreeElement) getSelection()[0];

        // Set up search parameters
        IDialogSettings settings = SearchPlugin.getDefault().getDialogSettingsSection("NodeSearchPage");
        // The search options are stored in the "NodeSearchPage" dialog settings section before the
        // query is started: the element's name, whole-word matches, the active tree only, and
        // every listed category switched on.
        settings.put("StringToSearch", treeElement.getNameID());
        settings.put("SearchActiveTreeOnly", true);
        settings.put("MatchWholeWord", true);
        settings.put("NodeNames", true);
        settings.put("Probs", true);
        settings.put("PayoffMarkovVal", true);
        settings.put("VarTrackerNames", true);
        settings.put("VarDefsTrackerMods", true);
        settings.put("MarkovJumpBindings", true);
        settings.put("Distributions", true);
        settings.put("Tables", true);

        // Run search
        NewSearchUI.runQueryInBackground(query);
    }

    private String getElementTypeName(TreeElement element) {
        // Gives the lower-case type word passed to the conflict dialog; any element that is none
        // of the five listed types throws an AssertionError.
        if (element instanceof Variable) {
            return "variable";
        } else if (element instanceof DistributionSampler) {
            return "distribution";
        } else if (element instanceof Table) {
            return "table";
        } else if (element instanceof Tracker) {
            return "tracker";
        } else if (element instanceof Function) {
            return "function";
        }

        throw new AssertionError("Unknown element type: " + element.getClass().getSimpleName());
    }
}
