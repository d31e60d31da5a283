/*
 * Builds the tree editing and layout preference page: a default branch count, two radio groups
 * (branch insertion point and keyboard navigation target), and a size-and-shape group of check
 * boxes and width spinners. fillFields and saveFields map each control to a preference key. The
 * show-clones box is the exception: its key is stored inverted as a hide flag. Checking that box
 * runs confirmClonesEnabling, which asks the user before turning clones on for a tree with many
 * clones. relateControls and refreshControls stop minimize-empty-space and align-end-nodes from
 * both being checked through the dialog.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class TreeEditingLayoutPage extends TreePreferencesPage {

    private Spinner spinnerDefBranches;
    private Group groupAddBranchesAt;
    private Group groupKeyboardNavigation;
    private Button checkMinimizeSpace;
    private Button checkAlignEndnodes;
    private Button checkBranchRightAngles;
    private Button checkShowClones;
    private Button showOptimalPathArrow;
    private Spinner spinnerMinWidth;
    private Spinner spinnerHorizSpace;

    public TreeEditingLayoutPage() {
        super(Messages.dlg_TreeEditingLayoutPage_TreeEditingLayout);
    }

    @Override
    protected Control createControls(Composite parent) {
        parent.setLayout(new GridLayout(2, false));

        spinnerDefBranches = DialogUtilities.createSpinnerAndLabel(parent,
                Messages.dlg_TreeEditingLayoutPage_DefaultBranchesPerNode + ": ");
        // Limits the default to between 1 and 1000 branches per node.
        spinnerDefBranches.setMinimum(1);
        spinnerDefBranches.setMaximum(1000);

        groupAddBranchesAt = DialogUtilities.createLittleGroup(parent,
                Messages.dlg_TreeEditingLayoutPage_AddBranchesAt);
        Button radioTop = DialogUtilities.createRadioButton(groupAddBranchesAt,
                Messages.dlg_TreeEditingLayoutPage_Top, true, 1);
        Button radioBottom = DialogUtilities.createRadioButton(groupAddBranchesAt,
                Messages.dlg_TreeEditingLayoutPage_Bottom, false, 1);
        // The radios carry their stored values, and the group is saved under one key.
        radioTop.setData(PrefConst.V_TOP);
        radioBottom.setData(PrefConst.V_BOTTOM);

        groupKeyboardNavigation = DialogUtilities.createLittleGroup(parent,
                Messages.dlg_TreeEditingLayoutPage_KeyboardNavigation);
        groupKeyboardNavigation.setLayout(new GridLayout(3, false));
        Button radioTopBranch = DialogUtilities.createRadioButton(groupKeyboardNavigation,
                Messages.dlg_TreeEditingLayoutPage_TopBranch, true, 1);
        Button radioClosestBranch = DialogUtilities.createRadioButton(groupKeyboardNavigation,
                Messages.dlg_TreeEditingLayoutPage_ClosestBranch, false, 1);
        Button radioBottomBranch = DialogUtilities.createRadioButton(groupKeyboardNavigation,
                Messages.dlg_TreeEditingLayoutPage_BottomBranch, false, 1);
        // These tags are literal strings rather than PrefConst values, so the stored preference
        // must use exactly these spellings.
        radioTopBranch.setData("vTopBranch");
        radioClosestBranch.setData("vClosestBranch");
        radioBottomBranch.setData("vBottomBranch");

        Group groupShape = DialogUtilities.createLittleGroup(parent,
                Messages.dlg_TreeEditingLayoutPage_SizeAndShape);

        checkMinimizeSpace = DialogUtilities.createCheckBox(groupShape,
                Messages.dlg_TreeEditingLayoutPage_MinimizeEmptySpace, false);
        checkAlignEndnodes = DialogUtilities.createCheckBox(groupShape,
                Messages.dlg_TreeEditingLayoutPage_AlignEndnodes, false);
        checkBranchRightAngles = DialogUtilities.createCheckBox(groupShape,
                Messages.dlg_TreeEditingLayoutPage_BranchLinesAtRightAangles, false);
        checkShowClones = DialogUtilities.createCheckBox(groupShape,
                Messages.dlg_TreeEditingLayoutPage_ShowCloneCopySubtrees, false);
        checkShowClones.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The check runs only when the box becomes checked, so unchecking never prompts.
                // The cast requires the page to sit inside a TreePreferencesDialog. A false result
                // from the confirmation unchecks the box again.
                if (checkShowClones.getSelection()) {
                    checkShowClones
                            .setSelection(confirmClonesEnabling(((TreePreferencesDialog) getContainer()).getTreeDocument(), getShell()));
                }
            }
        });
        showOptimalPathArrow = DialogUtilities.createCheckBox(groupShape,
                Messages.dlg_TreeEditingLayoutPage_AlwaysShowOptimalPathArrow, false);

        spinnerMinWidth = DialogUtilities.createSpinnerAndLabel(groupShape,
                Messages.dlg_TreeEditingLayoutPage_MinimumGenerationWidth + ": ");
        spinnerMinWidth.setMaximum(200);
        // Range 50 to 200. The maximum is raised first because SWT ignores a minimum that is not
        // below the current maximum.
        spinnerMinWidth.setMinimum(50);

        spinnerHorizSpace = DialogUtilities.createSpinnerAndLabel(groupShape,
                Messages.dlg_TreeEditingLayoutPage_HorizontalGenerationSpacing + ": ");
        spinnerHorizSpace.setMaximum(200);
        spinnerHorizSpace.setMinimum(50);

        return parent;
    }

    /**
     * Returns whether showing clones may go ahead. It counts the clones under the active root node
     * and asks the user only when there are more than 10000; at exactly 10000 it returns true
     * without a prompt. It is public and static, so it needs only a document and a parent shell.
     */
    public static boolean confirmClonesEnabling(TreeDocument treeDocument, Shell parent) {
        int cloneCount = SemanticUtil.countClones(treeDocument.getActiveRootNode());
        if (cloneCount > 10000) {
            // Integer division rounds the count down to whole thousands for the message. For
            // example, 12345 / 1000 = 12, times 1000 gives 12000.
            int thousands = cloneCount / 1000 * 1000;

            String title = Messages.dlg_TreeEditingLayoutPage_ShowClonesConfirmationTitle;
            String message = MessageFormat.format(Messages.dlg_TreeEditingLayoutPage_ShowClonesConfirmationMessage, thousands);

            // Cancelling the confirmation returns false. Confirming falls through to true.
            if (!MessageDialog.openConfirm(parent, title, message)) {
                return false;
            }
        }
        return true;// Return true if clones count is not above a threshold, or user manually
        // confirmed enabling of clones
    }

    @Override
    protected void relateControls() {
        // One shared listener on both boxes makes refreshControls re-evaluate whenever either
        // changes.
        RelationListener listener = new RelationListener();
        checkAlignEndnodes.addSelectionListener(listener);
        checkMinimizeSpace.addSelectionListener(listener);
    }

    @Override
    protected void refreshControls() {
        // Each box is disabled while the other is checked, so through the dialog at most one of
        // the two can be turned on.
        checkMinimizeSpace.setEnabled(!checkAlignEndnodes.getSelection());
        checkAlignEndnodes.setEnabled(!checkMinimizeSpace.getSelection());
    }

    @Override
    protected void fillFields() {
        fill("defaultBranchesPerNode", spinnerDefBranches);
        fill("addBranchesAt", groupAddBranchesAt);
        fill("keyboardNavigation", groupKeyboardNavigation);
        fill("minimizeEmptySpace", checkMinimizeSpace);
        fill("alignEndNodes", checkAlignEndnodes);
        fill("branchesLinesAt", checkBranchRightAngles);
        // The preference stores the opposite flag. Boolean.parseBoolean returns false for null or
        // anything other than "true" (ignoring case), so a missing key leaves clones shown.
        checkShowClones.setSelection(!Boolean.parseBoolean(get("hideSuppressCloneCopies")));
        fill("alwaysShowOptimalPath", showOptimalPathArrow);

        fill("minimumGenerationWidth", spinnerMinWidth);
        fill("horizontalGenerationSpacing", spinnerHorizSpace);
    }

    @Override
    protected void saveFields() {
        set("defaultBranchesPerNode", spinnerDefBranches);
        set("addBranchesAt", groupAddBranchesAt);
        set("keyboardNavigation", groupKeyboardNavigation);
        set("minimizeEmptySpace", checkMinimizeSpace);
        set("alignEndNodes", checkAlignEndnodes);
        set("branchesLinesAt", checkBranchRightAngles);
        // Writes the inverse of the box back as the text "true" or "false", mirroring the read in
        // fillFields.
        setValue("hideSuppressCloneCopies", Boolean.toString(!checkShowClones.getSelection()));
        set("alwaysShowOptimalPath", showOptimalPathArrow);

        set("minimumGenerationWidth", spinnerMinWidth);
        set("horizontalGenerationSpacing", spinnerHorizSpace);
    }

    @Override
    public String getDescription2() {
        return "Customize settings for editing and presenting the model.";
    }
}
