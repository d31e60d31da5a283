/*
 * Asks, after a termination condition has been edited, whether to apply it elsewhere in the model
 * and, for a single node, whether to make it the default for new nodes of that kind, then carries
 * out the answer. Both static onTerminationConditionChanged methods open the dialog on the current
 * display's active shell and act only when it returns OK. okPressed copies the radio selections
 * into plain fields, which the package-private getters read after the dialog has closed.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Request the user which action to select when termination condition changed.
 */
public final class TerminationConditionChangedDialog extends Dialog {

    /**
     * forNode adds the per-node choices: the "all termination conditions for this node" radio and
     * the whole default-for-new group.
     */
    private final boolean forNode;
    private final String nodeSubtype;
    private Button        allNodesButton, allTermConditionsButton, defaultForNewButton;
    private boolean       allNodes, allTermConditions, defaultForNew;

    private TerminationConditionChangedDialog(Shell parentShell, String nodeSubtype, boolean forNode) {
        super( parentShell );
        this.forNode = forNode;
        this.nodeSubtype = nodeSubtype;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell( shell );
        shell.setText( "Termination condition changed" );
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea( parent );
        new Label( composite, SWT.NONE ).setText( "You have changed the " + nodeSubtype + " termination condition." );

        Group group = DialogUtilities.createLittleGroup( composite,
                "Do you want to use the new termination condition in other places in the model?" );
        // Radios in one group are exclusive, so allNodes and allTermConditions can never both be
        // true; the last radio needs no field, since neither being selected means nothing else
        // changes.
        allNodesButton = DialogUtilities.createRadioButton( group, "All " + nodeSubtype + " nodes in the model", true );
        if(forNode) allTermConditionsButton = DialogUtilities.createRadioButton( group, "All termination conditions for this " + nodeSubtype + " node", false );
        DialogUtilities.createRadioButton( group, "Do not change any other termination conditions", false );

        if(forNode) {
            group = DialogUtilities.createLittleGroup( composite,
                    "Do you want to use the new termination condition as the default for new " + nodeSubtype + " nodes?" );
            // "Yes" is preselected, so OK without other changes makes the new condition the
            // default.
            defaultForNewButton = DialogUtilities.createRadioButton( group, "Yes", true );
            DialogUtilities.createRadioButton( group, "No", false );
        }

        return composite;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        // Read here because the widgets are disposed once the dialog closes. Without forNode the
        // per-node buttons were never created, so forNode is tested first and the null fields are
        // never touched.
        allNodes = allNodesButton.getSelection();
        allTermConditions = this.forNode && this.allTermConditionsButton.getSelection();
        defaultForNew = this.forNode && defaultForNewButton.getSelection();
        super.okPressed();
    }

    boolean allNodes() {
        return allNodes;
    }

    boolean allTermConditions() {
        return allTermConditions;
    }

    boolean defaultForNew() {
        return defaultForNew;
    }

    /**
     * Stores condition among the recent expressions and titles the dialog "DES" for DES nodes,
     * "Markov" otherwise. "All nodes" applies the condition from the active root to nodes of this
     * subtype; otherwise "all termination conditions" applies it on this node. The default choice
     * is handled separately and combines with either.
     */
    public static void onTerminationConditionChanged(String condition, TreeNode node) {
        RecentExpressionsHelper.push(condition);
        TerminationConditionChangedDialog dialog = new TerminationConditionChangedDialog(
                Display.getCurrent().getActiveShell(), node.getNodeSubtype() == NodeSubtype.DES_NODE ? "DES" : "Markov", true );
        if(dialog.open() == Dialog.OK) {
            if(dialog.allNodes()) {
                SemanticUtil.setTerminationConditionsRecursively( node.getDocument().getActiveRootNode(), condition,
                        node.getNodeSubtype() );
            } else if(dialog.allTermConditions()) {
                SemanticUtil.setTerminationConditions( node, condition );
            }
            if(dialog.defaultForNew()) {
                TreePreferencesUtils.setDefaultTerminationCondition( node.getDocument().getActivePreferencesSet(), condition,
                        node.getNodeSubtype() );
            }
        }
    }

    /**
     * A null condition means that kind did not change: markovCondition null gives "DES",
     * desCondition null gives "Markov", both non-null give "Markov/DES". Only the all-nodes choice
     * has an effect here; the Markov condition is applied with a null subtype and the DES one with
     * DES_NODE.
     */
    public static void onTerminationConditionChanged(String markovCondition, String desCondition, TreeDocument document) {
        String nodeSubtype;
        if(markovCondition == null) {
            nodeSubtype = "DES";
        } else if(desCondition == null) {
            nodeSubtype = "Markov";
        } else {
            nodeSubtype = "Markov/DES";
        }
        TerminationConditionChangedDialog dialog = new TerminationConditionChangedDialog(
                Display.getCurrent().getActiveShell(), nodeSubtype, false );
        if(dialog.open() == Dialog.OK) {
            if(dialog.allNodes()) {
                if(markovCondition != null) {
                    SemanticUtil.setTerminationConditionsRecursively( document.getActiveRootNode(), markovCondition, null );
                }
                if(desCondition != null) {
                    SemanticUtil.setTerminationConditionsRecursively( document.getActiveRootNode(), desCondition,
                            NodeSubtype.DES_NODE );
                }
            }
        }
    }

}
