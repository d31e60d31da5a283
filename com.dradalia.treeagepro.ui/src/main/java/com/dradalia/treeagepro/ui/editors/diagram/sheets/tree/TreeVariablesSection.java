/*
 * Shows a tree document's variables and functions in a JFace tree viewer, lets the user edit them
 * in place through per-column cell editors, and refreshes when the model changes. The filter from
 * getFilter decides which notifications reach update. update turns controls on or off for
 * rollbacks and posts a deferred refresh for any change whose value differs. configureEditor
 * builds the cell editors and wires listeners that set a flag on the cell modifier while Tab
 * traversal leaves certain cells. The static askedOpenPrefs list is shared by every instance, so
 * the display-preference prompt is asked once per document, not once per section.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.google.common.base.Objects;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.event.RollbackNotification;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.EditTreeVarsMarkovDisplayPreferencesAction;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.JFaceTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.CheckboxCustomCellEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;

import java.util.ArrayList;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class TreeVariablesSection extends AbstractTreeElementsSection {

    @Override
    protected TreeSheetsConst.TreeType getTreeType() {
        return TreeSheetsConst.TreeType.VARIABLES_TREE;
    }


    @Override
    protected TreeElement findElement(String key) {
        // Variables are searched first, so if a variable and a function share the key, the
        // variable is returned. Otherwise the function lookup's result is returned as is.
        Variable var = getTreeDocument().findVariable(key);
        if (var == null) {
            return getTreeDocument().findFunction(key);
        }
        return var;
    }


    @Override
    public NotificationFilter getFilter() {
        // Narrows the base filter to the variable, function and root lists, element categories,
        // category names and the categories root. It also admits any notifier that is a Variable,
        // Function, Category, VariableDefinition or tree preferences set. The final or lets
        // rollback notifications through even when the base filter would reject them.
        return super
                .getFilter()
                .and(
                        NotificationFilter
                                .createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__VARIABLES)
                                .or(NotificationFilter
                                        .createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__FUNCTIONS))
                                .or(NotificationFilter
                                        .createFeatureFilter(TreePackage.Literals.TREE_ELEMENT__CATEGORIES))
                                .or(NotificationFilter
                                        .createFeatureFilter(TreePackage.Literals.CATEGORY__NAME))
                                .or(NotificationFilter
                                        .createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__ROOTS))
                                .or(NotificationFilter
                                        .createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__CATEGORIES_ROOT))
                                .or(NotificationFilter
                                        .createNotifierTypeFilter(Variable.class))
                                .or(NotificationFilter
                                        .createNotifierTypeFilter(Function.class))
                                .or(NotificationFilter
                                        .createNotifierTypeFilter(Category.class))
                                .or(NotificationFilter
                                        .createNotifierTypeFilter(VariableDefinition.class))
                                .or(NotificationFilter
                                        .createNotifierTypeFilter(TreePackage.Literals.TREE_PREFERENCES_SET)))
                .or(ROLLBACK);
    }


    @Override
    public int[] getColumnWidths() {
        return TreeSheetsConst.VARIABLE_COLUMN_WIDTHS;
    }


    @Override
    public String[] getColumnLabels() {
        return TreeSheetsConst.VARIABLE_COLUMN_LABELS;
    }


    @Override
    public void openAddEditDialog(Object element) {
        Shell shell = getPart().getSite().getShell();
        Dialog varDlg;
        // A null element means add mode, and the dialog is built from the document and the current
        // node instead. Any non-null element that is not a Variable is cast to Function, so other
        // types would fail the cast.
        if (element != null) {
            if (element instanceof Variable) {
                varDlg = new AddChangeVariableDialog(shell, (Variable) element);
            } else {
                varDlg = new AddChangeVariableDialog(shell, (Function) element);
            }
        } else {
            varDlg = new AddChangeVariableDialog(shell, getTreeDocument(), getTreeNode(), true);
        }
        varDlg.open();
    }

    /**
     * Documents whose user has already seen the show-definition question. The list is static and
     * the shown code never removes entries, so the question stays answered for as long as the
     * class is loaded.
     */
    private final static ArrayList<TreeDocument> askedOpenPrefs = new ArrayList<TreeDocument>();


    @Override
    public void configureEditor() {
        // Create cell editors for columns
        TreeViewer treeViewer = ((JFaceTreeElementsEditor) treeElementsEditor).getTreeViewer();
        Tree tree = treeViewer.getTree();
        treeViewer.setColumnProperties(TreeSheetsConst.VARIABLE_PROPERTIES);
        // The array has one slot more than there are properties. The shown code fills indices 0 to
        // 5, and the null check in the loop below tolerates any slot left empty.
        CellEditor[] editors = new CellEditor[TreeSheetsConst.VARIABLE_PROPERTIES.length + 1];

        editors[0] = new TextCellEditor(tree);
        editors[1] = new TextCellEditor(tree);
        editors[2] = new CheckboxCustomCellEditor(tree) {
            @Override
            protected void doSetValue(Object value) {
                super.doSetValue(value);
                // Runs on every value set into the checkbox, including initial loads, so the
                // prompt logic can fire whenever a cell begins editing. The value must be a
                // non-null Boolean for the unboxing to work.
                askOpenPrefs((Boolean) value);
            }


            protected void askOpenPrefs(boolean newVal) {
                // Returns early once a document is recorded. Recording happens only after the
                // question has been shown, so unchecking while definitions are already displayed
                // does not use up the prompt.
                if (askedOpenPrefs.contains(getTreeDocument())) return;

                // Asks only when the box is being cleared and the tree preference
                // displayDefinitionsAtNodes equals PrefConst.V_HIDE, ignoring case.
                if (!newVal
                        && getTreePreferences().get("displayDefinitionsAtNodes").equalsIgnoreCase(
                                PrefConst.V_HIDE)) {

                    if (MessageDialog.openQuestion(null, Messages.dlg_TreeVariablesSection_ShowDefinition,
                            Messages.dlg_TreeVariablesSection_qDoYouWantToChangeTreePreferences)) {
                        // A yes answer runs the display-preferences action for this section's
                        // part. Both yes and no record the document on the line below.
                        EditTreeVarsMarkovDisplayPreferencesAction action = new EditTreeVarsMarkovDisplayPreferencesAction(
                                TreeVariablesSection.this.getPart());
                        action.run();
                    }

                    askedOpenPrefs.add(getTreeDocument());
                }
            }
        };

        FormulaCellEditor formula = new FormulaCellEditor(treeViewer.getTree(),
                FormulaEditor.FormulaEditorContext.VARIABLE_DEFINITION);
        // The formula editor's button opens the add/edit dialog for the first selected element, so
        // it expects at least one element to be selected.
        formula.setButtonCallback(new Runnable() {
            @Override
            public void run() {
                openAddEditDialog(getTreeElementsEditor().getSelection()[0]);
            }
        });

        editors[3] = formula;
        editors[4] = new TextCellEditor(tree);
        // This checkbox keeps its previous state when given a value that is not a Boolean, such as
        // null or a string, instead of failing.
        editors[5] = new CheckboxCellEditor(tree) {
            @Override
            protected void doSetValue(Object value) {
                // Ignore values that are not booleans
                if (value instanceof Boolean) {
                    super.doSetValue(value);
                }
            }
        };

        // Focus tracking goes on text controls directly and on a formula editor's inner text
        // control. Checkbox editors, and slots that are null, get none.
        for (CellEditor ce : editors) {
            if (ce != null) {
                if (ce.getControl() instanceof Text) {
                    ApplicationUtil.setFocusTracker(ce.getControl());
                } else if (ce instanceof FormulaCellEditor) {
                    ApplicationUtil.setFocusTracker(((FormulaCellEditor) ce).getTextControl());
                }
            }
        }

        // The focus listeners are installed before the editors are handed to the viewer.
        setFocusListeners(editors);

        // Assign editors.
        treeViewer.setCellEditors(editors);

        // Assign custom editor support to skip disabled cell if needed
        skipCellIfAddRemove(editors[1], editors[3], treeViewer, (CustomCellModifier) treeViewer.getCellModifier());
    }


    /**
     * The modifier's disabled-during-traverse flag is set when Shift+Tab leaves the type editor,
     * or Tab leaves the formula editor, while the viewer has a focused cell. The flag is cleared
     * whenever either editor gains focus. The modifier is final because the anonymous listeners
     * capture it.
     */
    public void skipCellIfAddRemove(CellEditor typeCellEditor, CellEditor formulaCellEditor,

    TreeViewer treeViewer, final CustomCellModifier cellModifier) {
        final ColumnViewerEditor colViewerEditor = treeViewer.getColumnViewerEditor();

        // TraverseListener for typeCellEditor to skip to previous editor on
        // Shift-Tab
        FocusListener focusLs = new FocusListener() {

            @Override
            public void focusLost(FocusEvent event) {
                // nothing;

            }


            @Override
            public void focusGained(FocusEvent event) {
                cellModifier.setDisabledDuringTraverse(false);
            }
        };

        typeCellEditor.getControl().addFocusListener(focusLs);

        TraverseListener tsAdd = new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                // The focus-cell check means that traversal with no cell in focus leaves the flag
                // unchanged.
                if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS && colViewerEditor.getFocusCell() != null) {
                    cellModifier.setDisabledDuringTraverse(true);
                }
            }
        };
        typeCellEditor.getControl().addTraverseListener(tsAdd);

        // When the same editor is passed for both roles, this skips adding a second identical
        // focus listener. The Tab-forward traverse listener below is still added to it.
        if (formulaCellEditor != typeCellEditor) {
            FocusListener focusLs1 = new FocusListener() {

                @Override
                public void focusLost(FocusEvent event) {
                    // nothing;

                }


                @Override
                public void focusGained(FocusEvent event) {
                    cellModifier.setDisabledDuringTraverse(false);
                }
            };

            formulaCellEditor.getControl().addFocusListener(focusLs1);
        }

        TraverseListener tsAdd1 = new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_TAB_NEXT && colViewerEditor.getFocusCell() != null) {
                    cellModifier.setDisabledDuringTraverse(true);
                }
            }
        };
        formulaCellEditor.getControl().addTraverseListener(tsAdd1);
    }


    @Override
    protected void update(TransactionalEditingDomain domain, Notification msg) {
        // A rollback notification carries a Boolean in its new value, which is passed straight to
        // disableControls. Processing then continues to the equality check.
        if (msg instanceof RollbackNotification) {
            RollbackNotification rollbackMsg = (RollbackNotification) msg;
            disableControls((Boolean) rollbackMsg.getNewValue());
        }

        // Objects.equal treats two nulls as equal, so notifications with no actual value change
        // are dropped without a refresh.
        if (Objects.equal(msg.getOldValue(), msg.getNewValue())) {
            return;
        }
        if (!isDisposed()) {
            // Refresh runs later through the posted runnable. Disposal is checked again inside it
            // because the section may be disposed between posting and running.
            postUpdateRequest(new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                        refresh();
                    }
                }
            });
        }
    }

}
