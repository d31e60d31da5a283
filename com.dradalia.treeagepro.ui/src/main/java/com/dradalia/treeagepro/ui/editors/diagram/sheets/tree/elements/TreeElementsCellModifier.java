/*
 * Edits variables, functions, trackers and distribution samplers from the cells of an element
 * table. canModify decides which properties are editable, getValue supplies the current value to a
 * cell editor, and modify wraps each change in a transactional command run on the operation
 * history. Inside the command, the property name is turned into a column number and handed to
 * modifyDistribution or modifyVariableOrTracker. Renames go through setUniqueNameID, which checks
 * uniqueness, validity and keyword clashes in that order and stops with a dialog at the first
 * failure. A rename can also turn a variable into a function, or a function into a variable, when
 * the new header's form changes the element's kind.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements;

import com.dradalia.model.tree.Debug;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.Pair;

import java.util.Collections;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TreeItem;

public class TreeElementsCellModifier extends CustomCellModifier {

    /**
     * Editor that owns the table; it supplies the enabled state, preferences, tree type, document
     * and the optional tree node whose resample list column 8 edits.
     */
    private final TreeElementsEditor treeElementsEditor;
    /**
     * Keyword tables built from an active root node and cached between rename checks by
     * checkKeywordNames; they stay empty until a document with an active root is checked.
     */
    private Optional<ParserIdentifierTables> identifierTables = Optional.empty();
    /**
     * Compared with the document's hash code in checkKeywordNames to decide whether the cached
     * identifier tables are rebuilt.
     */
    private int tree;

    public TreeElementsCellModifier(TreeElementsEditor treeElementsEditor) {
        this.treeElementsEditor = treeElementsEditor;
    }

    @Override
    public boolean canModify(Object el, String property) {
        // A disabled editor makes every cell read-only, whatever the element or property.
        if (!treeElementsEditor.isEnabled())
            return false;
        if (el instanceof TreeElement) {
            if (property.equals("index"))
                return true;
            if (property.equals("name"))
                return true;
            if (property.equals("description"))
                return true;
            // Variable definitions are stored on the active root node, and modify can only write
            // one when that root exists, so without it the cell stays read-only.
            if (property.equals("definition")) {
                if (((TreeElement) el).getDocument().getActiveRootNode() != null) {
                    return true;
                } else {
                    return false;
                }
            }
            if (property.equals("initialValue"))
                return true;
            // Show-in-tree is locked while isDisabledDuringTraverse reports true; the other flags
            // stay editable.
            if (property.equals("showInTree") && !isDisabledDuringTraverse())
                return true;
            if (property.equals("showInRankings"))
                return true;
            if (property.equals("resampleAtNode"))
                return true;
            if (property.equals("distSamplingRate"))
                return true;
            if (property.equals("debug"))
                return true;

        }
        // Non-element rows and unlisted properties, such as distType, are read-only.
        return false;
    }

    @Override
    public Object getValue(Object el, String property) {
        // The unconditional cast, and the kind-specific casts below, rely on each property only
        // being requested for rows of the matching element kind.
        TreeElement treeElement = (TreeElement) el;
        if (property.equals("index")) {
            return ((DistributionSampler) treeElement).getIndex();
        } else if (property.equals("distType")) {
            return ((DistributionSampler) treeElement).getType().getName();
        } else if (property.equals("distSamplingRate")) {
            return ((DistributionSampler) treeElement).getSamplingRate().getValue();
        } else if (property.equals("name")) {
            // Functions show their full header with arguments, which is the text setUniqueNameID
            // parses back when the edit is committed.
            if (treeElement instanceof Function) {
                return SemanticUtil.formatFunctionHeader(((Function) treeElement));
            } else {
                return treeElement.getNameID();
            }
        } else if (property.equals("definition")) {
            if (treeElement instanceof Function) {
                return ((Function) treeElement).getBody();
            } else {
                return SemanticUtil.getVariableRootDefinition(((Variable) treeElement));
            }
        } else if (property.equals("initialValue")) {
            // Formatted by the same preferences cache whose parseDouble reads the edited text back
            // in setTrackerInitialValue.
            return treeElementsEditor.getTreePreferencesCache().formatRegional(((Tracker) treeElement).getDefaultValue());
        } else if (property.equals("showInTree")) {
            if (treeElement instanceof Variable) {
                return ((Variable) treeElement).isShowInTree();
            } else if (treeElement instanceof Function) {
                return ((Function) treeElement).isShowInTree();
            } else if (treeElement instanceof Tracker) {
                return ((Tracker) treeElement).isShowInTree();
            }
        } else if (property.equals("showInRankings") && treeElement instanceof Tracker) {
            // Show-in-rankings is read from the tree preferences, not from the tracker object.
            return TreePreferencesUtils.showTrackerInRankings(treeElementsEditor.getTreePreferences().getPrefsSet(),
                    (Tracker) treeElement);
        } else if (property.equals("description")) {
            return treeElement.getLabel();
        } else if (property.equals("resampleAtNode") && el instanceof DistributionSampler) {
            // Without a tree node there is no resample list, and the call falls through to the
            // empty-string default.
            if (treeElementsEditor.getTreeNode().isPresent()) {
                return treeElementsEditor.getTreeNode().get().getResampledDistributions().contains(el);
            }
        } else if (property.equals("debug")) {
            // A variable's debug flag lives on its definition at the active root; with no root or
            // no definition it reads as false.
            if (treeElement instanceof Variable) {
                TreeNode root = treeElementsEditor.getTreeDocument().getActiveRootNode();
                return Optional.ofNullable(root)
                        .map(r -> r.findVariableDefinition((Variable) treeElement))
                        .map(Debug::isDebug)
                        .orElse(false);
            } else if (treeElement instanceof Debug) {
                return ((Debug) treeElement).isDebug();
            }
        }
        // Fallback for unmatched properties and element kinds, including showInTree on an element
        // that is none of the three tested kinds.
        return "";
    }

    @Override
    public void modify(Object el, String property, final Object val) {
        // Unlike canModify and getValue, modify receives the SWT tree item and takes the element
        // from its data.
        TreeItem ti = (TreeItem) el;
        final TreeElement treeElement = (TreeElement) ti.getData();
        IStatus status = null;
        try {
            // Running the edit as a transactional command on the element's editing domain puts the
            // model changes inside a write transaction and records them on the operation history.
            AbstractTransactionalCommand command = new AbstractTransactionalCommand(
                    TransactionUtil.getEditingDomain(treeElement), Messages.dlg_TreeElementsCellModifier_Modify,
                    Collections.EMPTY_LIST) {

                @Override
                protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
                    // Variables and functions share one column layout; trackers and distributions
                    // each have their own. A property whose index matches no case below leaves the
                    // element unchanged.
                    if ((treeElement instanceof Variable) || (treeElement instanceof Function)) {
                        modifyVariableOrTracker(treeElement,
                                TreeSheetsConst.VARIABLES_PROPERTIES_LIST.indexOf(property), val);
                    } else if (treeElement instanceof Tracker) {
                        modifyVariableOrTracker(treeElement,
                                TreeSheetsConst.TRACKERS_PROPERTIES_LIST.indexOf(property), val);
                    } else if (treeElement instanceof DistributionSampler) {
                        modifyDistribution((DistributionSampler) treeElement,
                                TreeSheetsConst.DISTRIBUTION_PROPERTIES_LIST.indexOf(property), val);
                    }
                    // OK is returned even when a nested check rejected the value, since those
                    // checks report through their own dialogs.
                    return CommandResult.newOKCommandResult();
                }

            };
            status = OperationHistoryFactory.getOperationHistory().execute(command, null, null);
        } catch (ExecutionException e) {
            // An execution failure becomes an error status under this plug-in id, so the dialog
            // below can show its message.
            status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getMessage(), e);
        }
        if (!status.isOK()) {
            MessageDialog.openError(ti.getParent().getShell(), Messages.dlg_TreeElementsCellModifier_Error,
                    status.getMessage());
        }
    }

    /**
     * Column numbers follow DISTRIBUTION_PROPERTIES_LIST. Columns 2, 3, 4 and 7, which the label
     * provider fills with type, mean, range and categories, have no case and ignore edits.
     */
    private void modifyDistribution(DistributionSampler treeElement, int column, Object val) {
        // The trimmed text is used only for the name; the label in case 6 keeps any surrounding
        // spaces.
        String v = String.valueOf(val).trim();
        switch (column) {
            case 0:
                // The cell editor must deliver an Integer here; setUniqueIndex rejects an index
                // another sampler already uses.
                setUniqueIndex(treeElement, (Integer) val);
                break;
            case 1:
                setUniqueNameID(treeElement, v);
                break;
            case 5:
                // The Integer is the value passed to DistributionSamplingRate.get, the same number
                // getValue returns for this column.
                treeElement.setSamplingRate(DistributionSamplingRate.get((Integer) val));
                break;
            case 6:
                treeElement.setLabel(String.valueOf(val));
                break;
            case 8:
                // The submitted value is ignored: each edit toggles the sampler's membership in
                // the node's resample list, and with no tree node nothing happens.
                treeElementsEditor.getTreeNode().ifPresent(node -> {
                    EList<DistributionSampler> resampledDistributions = node.getResampledDistributions();
                    if (resampledDistributions.contains(treeElement)) {
                        resampledDistributions.remove(treeElement);
                    } else {
                        resampledDistributions.add(treeElement);
                    }
                });
                break;
            case 9:
                // Only a Boolean that differs from the current flag is written, so committing the
                // same value leaves the model untouched.
                if (val instanceof Boolean && (treeElement.isDebug() != ((Boolean) val))) {
                    treeElement.setDebug((Boolean) val);
                }
                break;
        }
    }

    /**
     * Variables and functions use the variables list and trackers use the trackers list, so one
     * column number can mean different properties per kind; column 3, for example, is a
     * definition, a rankings flag or a function body.
     */
    public void modifyVariableOrTracker(TreeElement treeElement, final int column, Object val) {
        switch (column) {
            case 0:
                setUniqueNameID(treeElement, String.valueOf(val).trim());
                break;
            case 1:
                treeElement.setLabel(String.valueOf(val));
                break;
            case 2:
                if (treeElement instanceof Variable) {
                    // Show-in-tree edits flip the current flag rather than reading val.
                    boolean showInTree = !((Variable) treeElement).isShowInTree();
                    ((Variable) treeElement).setShowInTree(showInTree);
                } else if (treeElement instanceof Function) {
                    boolean showInTree = !((Function) treeElement).isShowInTree();
                    ((Function) treeElement).setShowInTree(showInTree);
                } else if (treeElement instanceof Tracker) {
                    // In the global trackers table, column 2 holds the initial value, which is
                    // also what the label provider shows there, so the text is parsed instead of
                    // toggled.
                    if (treeElementsEditor.getTreeType() == TreeSheetsConst.TreeType.GLOBAL_TRACKERS_TREE) {
                        setTrackerInitialValue((Tracker) treeElement, String.valueOf(val));
                    } else {
                        boolean showInTree = !((Tracker) treeElement).isShowInTree();
                        ((Tracker) treeElement).setShowInTree(showInTree);
                    }
                }
                break;
            case 3:
                if (treeElement instanceof Variable) {
                    TreeNode root = ((TreeDocument) treeElement.eContainer()).getActiveRootNode();
                    if (root != null) {
                        VariableDefinition variableDefinition = root.findVariableDefinition((Variable) treeElement);
                        // The variable is redefined only when it has no definition at the root or
                        // the text differs. Committing unchanged text therefore creates no new
                        // definition and adds no recent-expression entry.
                        if (variableDefinition == null || !String.valueOf(val).equals(variableDefinition.getValue())) {
                            String value = String.valueOf(val);
                            variableDefinition = SemanticUtil.defineVariable(root, (Variable) treeElement, value, null, true);
                            if (variableDefinition != null) {
                                // Only a definition that defineVariable actually returns is pushed
                                // onto the recent expressions.
                                RecentExpressionsHelper.push(variableDefinition.getValue());
                            }
                        }
                    }
                } else if (treeElement instanceof Tracker) {
                    // The preference key is the prefix plus the lowercased name, for example a
                    // tracker named Cost uses TrackerShowInRankingscost.
                    TreePreferencesUtils.setPrefBoolean(treeElementsEditor.getTreePreferences().getPrefsSet(),
                            "TrackerShowInRankings" + treeElement.getNameID().toLowerCase(), (Boolean) val);
                } else if (treeElement instanceof Function) {
                    ((Function) treeElement).setBody(String.valueOf(val));
                }
                break;
            case 4:
                if (treeElement instanceof Tracker) {
                    setTrackerInitialValue((Tracker) treeElement, String.valueOf(val));
                }
                break;
            case 5:
                if (treeElement instanceof Variable) {
                    TreeNode root = ((TreeDocument) treeElement.eContainer()).getActiveRootNode();
                    // Debug is set on the variable's definition at the active root, and only when
                    // the root and the definition both exist and val is a Boolean.
                    if (root != null && val instanceof Boolean) {
                        VariableDefinition vd = root.findVariableDefinition((Variable) treeElement);
                        if (vd != null) {
                            vd.setDebug((Boolean) val);
                        }
                    }
                }
                break;
        }
    }

    private void setTrackerInitialValue(Tracker tracker, String stringValue) {
        // A null from parseDouble means the text is not a number; the tracker then keeps its old
        // value and an information dialog asks for a real number.
        Double val = treeElementsEditor.getTreePreferencesCache().parseDouble(stringValue);
        if (val == null) {
            MessageDialog.openInformation(null, Messages.dlg_TreeElementsCellModifier_Error,
                    Messages.dlg_TreeElementsCellModifier_EnterARealNumber);
        } else {
            tracker.setDefaultValue(val);
        }
    }

    /**
     * The header text decides the element's kind. One that passes the function-header test becomes
     * or stays a function with the parsed name and arguments; anything else becomes or stays a
     * variable. The three checks run in sequence and each shows its own dialog, so a rejected name
     * changes nothing.
     */
    private void setUniqueNameID(TreeElement treeElement, String header) {
        if (Operation.isValidFunctionHeader(header)) {
            Pair<String, String[]> f = Operation.parseFunctionHeader(header);
            String functionName = f.left();
            String[] functionArguments = f.right();
            // Only the function name, not its arguments, goes through the uniqueness, validity and
            // keyword checks.
            if (checkUnique(treeElement, functionName)) {
                if (checkValid(functionName)) {
                    if (checkKeywordNames(functionName, treeElement.getDocument())) {
                        setFunctionNameID(treeElement, functionName, functionArguments);
                    }
                }
            }
        } else {
            if (checkUnique(treeElement, header)) {
                if (checkValid(header)) {
                    if (checkKeywordNames(header, treeElement.getDocument())) {
                        setVariableNameID(treeElement, header);
                    }
                }
            }
        }
    }

    /**
     * Giving a function a plain name converts it. A new variable copies the name, show-in-tree
     * flag, label and comment, replaces the function in the document, and is defined at the active
     * root with the old function body. The function's arguments are not carried over.
     */
    private static void setVariableNameID(TreeElement treeElement, String header) {
        if (treeElement instanceof Function) {
            Function function = (Function) treeElement;
            Variable variable = TreeFactory.eINSTANCE.createVariable();
            variable.setNameID(header);
            variable.setShowInTree(function.isShowInTree());
            variable.setLabel(function.getLabel());
            variable.setComment(function.getComment());
            TreeDocument root = (TreeDocument) function.eContainer();
            root.getVariables().add(variable);
            root.getFunctions().remove(function);
            SemanticUtil.defineVariable(root.getActiveRootNode(), variable, function.getBody(), "");
        } else {
            // Any other element kind is simply renamed in place.
            treeElement.setNameID(header);
        }
    }

    /**
     * A function keeps its identity; it only gets the new name, and its argument list is cleared
     * and refilled. Any other element is cast to Variable and replaced by a new function that
     * copies its flags and text and takes its root definition as the body.
     */
    private static void setFunctionNameID(TreeElement treeElement, String functionName, String[] functionArguments) {
        if (treeElement instanceof Function) {
            Function function = (Function) treeElement;
            function.setNameID(functionName);
            function.getArguments().clear();
            Collections.addAll(function.getArguments(), functionArguments);
        } else {
            Function function = TreeFactory.eINSTANCE.createFunction();
            Variable variable = (Variable) treeElement;
            function.setNameID(functionName);
            function.setShowInTree(variable.isShowInTree());
            function.setComment(variable.getComment());
            function.setLabel(variable.getLabel());
            Collections.addAll(function.getArguments(), functionArguments);
            TreeDocument root = (TreeDocument) variable.eContainer();
            TreeNode node = root.getActiveRootNode();
            // Without an active root or a definition, no body is set on the new function.
            if (node != null) {
                VariableDefinition variableDefinition = node.findVariableDefinition(variable);
                if (variableDefinition != null) {
                    function.setBody(variableDefinition.getValue());
                }
            }
            root.getFunctions().add(function);
            root.getVariables().remove(variable);
        }
    }

    /**
     * Returns true without any dialog when the name is unused; otherwise it shows an information
     * dialog and returns false.
     */
    private static boolean checkUnique(TreeElement treeElement, String header) {
        if (SemanticUtil.isUniqueNameVariableTrackerTableDist(treeElement.getDocument(), header, treeElement)) {
            return true;
        }
        MessageDialog.openInformation(null, Messages.dlg_TreeElementsCellModifier_NameUniqueness,
                Messages.dlg_TreeElementsCellModifier_TheNameAlreadyExists);
        return false;
    }

    private static boolean checkValid(String header) {
        if (SemanticUtil.isValidNameVariableTrackerTableDist(header)) {
            return true;
        }
        // The error text singles out a function header with no arguments from any other invalid
        // name.
        String message = Operation.isFunctionHeaderWithoutArguments(header)
                ? Messages.dlg_GeneralPage_FunctionWithNoArguments
                : Messages.dlg_GeneralPage_EnterTheName;
        MessageDialog.openError(null, Messages.dlg_TreeElementsCellModifier_Error, message);
        return false;
    }

    private boolean checkKeywordNames(String header, TreeDocument document) {
        // Tables are rebuilt when none are cached or the document's hash differs from the tree
        // field. When there is no active root, nothing is built and any earlier tables stay in
        // use.
        if (identifierTables.isEmpty()
                || (tree != document.hashCode())) {
            if (document.getActiveRootNode() != null) {
                identifierTables = Optional.of(TreeNodeProxyUtilities.newIdentifierTables(document.getActiveRootNode()));
            }
        }
        // When no tables exist at all, the keyword check is skipped and the name is accepted.
        if (identifierTables.isPresent() && identifierTables.get().getKeyword(header) != null) {
            MessageDialog.openWarning(null, Messages.dlg_TreeElementsCellModifier_NameUniqueness,
                    Messages.dlg_GeneralPage_TheNameAlreadyExists + " as a keyword");
            return false;
        }
        return true;
    }

    /**
     * Only distribution samplers have an index. A duplicate index shows a dialog and keeps the old
     * one, and other element kinds are ignored.
     */
    private static void setUniqueIndex(TreeElement treeElement, Integer index) {
        TreeDocument r = treeElement.getDocument();
        if (treeElement instanceof DistributionSampler) {
            if (SemanticUtil.isDistributionIndexUnique(r, index, treeElement)) {
                DistributionSampler ds = (DistributionSampler) treeElement;
                ds.setIndex(index);
            } else {
                MessageDialog.openInformation(null, Messages.dlg_TreeElementsCellModifier_IndexUniqueness,
                        Messages.dlg_TreeElementsCellModifier_TheIndexAlreadyExists);
            }
        }
    }

}
