/*
 * Dialog for editing an influence arc's comment plus either its gray flag or one influence per
 * source branch. The constructor copies the arc's state into fields, createDialogArea builds
 * widgets from them, okPressed reads the widgets back, and the getters hand out the results. Which
 * form is shown depends on isInfluenceNeeded: both end nodes must have at least one branch.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.InfluenceType;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InfluenceArcDataDialog extends Dialog {
    private final InfluenceArc arc;
    private String comment;
    private boolean grayFlag;
    /**
     * Holds one entry per existing influence, or null when influences are not needed. It doubles
     * as the dialog's result through getInfluenceData.
     */
    private DialogInfluenceData[] data;
    private Button grayCheckbox;
    private Text commentText;

    public InfluenceArcDataDialog(InfluenceArc arc) {
        // A null shell opens the dialog without a parent window.
        super((Shell) null);
        this.arc = arc;
        comment = arc.getName();
        if(comment == null)
            comment = "";
        // Data rows mirror the arc's influences index for index, but without their conditioned
        // lists, which createInfluenceGroup reads straight from the arc. The gray flag is loaded
        // only in the other case, since with influences okPressed recomputes it.
        if(isInfluenceNeeded()) {
            int size = arc.getInfluences().size();
            data = new DialogInfluenceData[size];
            for(int i = 0; i < size; ++i) {
                Influence influence = arc.getInfluences().get(i);
                data[i] = new DialogInfluenceData();
                data[i].probs = influence.isProbs();
                data[i].values = influence.isValues();
                data[i].type = influence.getType();
            }
        }
        else
            grayFlag = arc.isGray();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Arc Data");
    }

    @Override
    protected Point getInitialSize() {
        Point res = super.getInitialSize();
        // Caps the starting height at 600 pixels so a long influence list scrolls instead of
        // growing the window. The width is left as computed.
        if(res.y > 600) {
            res.y = 600;
        }
        return res;
    }

    /**
     * Influences need a branch on both ends: a source with three outcomes and a target with none
     * gives false, and the dialog then shows only the gray checkbox.
     */
    private boolean isInfluenceNeeded() {
        List<Branch> source = ((InfluenceNode)(arc.getSource())).getBranches();
        List<Branch> target = ((InfluenceNode)(arc.getTarget())).getBranches();
        if(source.size() == 0 || target.size() == 0)
            return false;
        return true;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1,false);
        gl.marginRight = 5;
        gl.marginLeft = 5;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group commentGroup = new Group(composite, SWT.NONE);
        commentGroup.setText("Comment:");
        commentGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        commentGroup.setLayout(new GridLayout());

        commentText = new Text(commentGroup, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        commentText.setText(comment);
        commentText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ((GridData)commentText.getLayoutData()).widthHint = 300;
        ((GridData)commentText.getLayoutData()).heightHint = 75;

        if(isInfluenceNeeded()) {
            createInfluenceGroup(composite);
        }
        else {
            grayCheckbox = new Button(composite, SWT.CHECK);
            grayCheckbox.setText("Gray Arc");
            grayCheckbox.setSelection(grayFlag);
            grayCheckbox.setLayoutData(new GridData());
            ((GridData)grayCheckbox.getLayoutData()).verticalIndent = 5;
            ((GridData)grayCheckbox.getLayoutData()).horizontalIndent = 10;
        }

        return composite;
    }

    private void createInfluenceGroup(Composite parent) {
        InfluenceNode source = (InfluenceNode)arc.getSource();
        InfluenceNode target = (InfluenceNode)arc.getTarget();
        Group dataGroup = new Group(parent, SWT.NONE);
        dataGroup.setText("Influence");
        dataGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        ((GridData)dataGroup.getLayoutData()).widthHint = 500;
        // Four equal columns hold a header row of three labels, and an empty fourth label
        // completes the row.
        dataGroup.setLayout(new GridLayout(4, true));

        Label[] labels = new Label[3];
        labels[0] = new Label(dataGroup, SWT.NONE);
        // A source of any other type gets an empty first heading.
        if(source.getType() == InfluenceNodeType.DECISION)
            labels[0].setText("Alternative:");
        else if(source.getType() == InfluenceNodeType.CHANCE)
            labels[0].setText("Outcome:");
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 10;
        labels[0].setLayoutData(gridData);

        labels[1] = new Label(dataGroup, SWT.NONE);
        labels[1].setText("Influence Type:");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        labels[1].setLayoutData(gridData);

        labels[2] = new Label(dataGroup, SWT.NONE);
        labels[2].setText("Additional Info:");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        labels[2].setLayoutData(gridData);

        new Label(dataGroup, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //scroll pane
        final ScrolledComposite scrollPane = new ScrolledComposite(dataGroup, SWT.V_SCROLL | SWT.BORDER);
        final Composite innerGroup = new Composite(scrollPane, SWT.NONE);
        gridData = new GridData( GridData.FILL_BOTH );
        gridData.horizontalSpan = 4;

        innerGroup.setLayout(new GridLayout(4, false));
        ((GridLayout)innerGroup.getLayout()).verticalSpacing = 10;
        ((GridLayout)innerGroup.getLayout()).marginHeight = 10;
        scrollPane.setExpandHorizontal(true);
        scrollPane.setExpandVertical(true);
        scrollPane.setLayoutData(gridData);
        scrollPane.setContent(innerGroup);
        // On each resize the minimum content size is recomputed for the current width, so rows get
        // their full height and the vertical scrollbar appears only when they overflow.
        scrollPane.addControlListener( new ControlAdapter() {
            public void controlResized( ControlEvent e ) {
                Rectangle r = scrollPane.getClientArea();
                scrollPane.setMinSize( innerGroup.computeSize( r.width, SWT.DEFAULT ) );
            }
        } );

        // Row i pairs data[i] with source branch i and arc influence i, so the arc must have no
        // more influences than the source has branches.
        for(int i = 0; i < data.length; ++i) {

            Composite parentGroup = innerGroup;
            //Parent branch name
            Label label = new Label(parentGroup, SWT.NONE);
            label.setText(source.getBranches().get(i).getName());
            label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            //Prob and value checkboxes
            Composite checkboxGroup = new Composite(parentGroup, SWT.NONE);
            checkboxGroup.setLayout(new GridLayout());
            checkboxGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The probability checkbox exists only for a chance target, so probsCheckbox stays
            // null otherwise and each later use checks for that.
            if(target.getType() == InfluenceNodeType.CHANCE) {
                data[i].probsCheckbox = new Button(checkboxGroup, SWT.CHECK);
                data[i].probsCheckbox.setText("Prob");
                data[i].probsCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                data[i].probsCheckbox.setSelection(data[i].probs);
            }
            data[i].valuesCheckbox = new Button(checkboxGroup, SWT.CHECK);
            data[i].valuesCheckbox.setText("Value");
            GridData groupLayoutData = new GridData(GridData.FILL_HORIZONTAL);
            data[i].valuesCheckbox.setLayoutData(groupLayoutData);
            data[i].valuesCheckbox.setSelection(data[i].values);

            //Influence combobox
            data[i].InfluenceTypeCombo = new Combo(parentGroup, SWT.BORDER);
            // These items are mapped to InfluenceType by position here, in updateComboState and in
            // okPressed, so their order must follow the enum's ordinals.
            data[i].InfluenceTypeCombo.setItems(new String[] {"Symmetric", "Skip", "Skip All", "Custom >"});
            data[i].InfluenceTypeCombo.select(data[i].type.ordinal());
            var layoutData = new GridData(SWT.LEFT,SWT.CENTER,true,false);

            data[i].InfluenceTypeCombo.setLayoutData(layoutData);

            data[i].targetsComposite = new Composite(parentGroup, SWT.NONE);
            gridData = new GridData( GridData.FILL_HORIZONTAL );
            data[i].targetsComposite.setLayoutData(gridData);
            data[i].targetsComposite.setLayout(new GridLayout());
            // Every target branch gets a checkbox, shown only for the custom type, so switching
            // the combo away and back keeps earlier ticks.
            int targetCount = target.getBranches().size();
            data[i].targets = new Button[targetCount];
            List<Branch> conditioned = arc.getInfluences().get(i).getConditionedBranches();
            for(int j = 0; j < targetCount; ++j) {
                data[i].targets[j] = new Button(data[i].targetsComposite, SWT.CHECK);
                data[i].targets[j].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                String str = target.getBranches().get(j).getName();
                data[i].targets[j].setText(str);
                data[i].targets[j].setSelection(false);
                // Checked state is matched by branch name, not identity: if two target branches
                // share the name of a conditioned branch, both boxes start checked.
                for(Branch condBranch: conditioned) {
                    if(condBranch.getName().equals(str)) {
                        data[i].targets[j].setSelection(true);
                    }
                }
            }

            int finalI = i;
            data[i].InfluenceTypeCombo.addSelectionListener((SimpleSelectionListener)() -> {
                // After the row's state changes, the shell is resized to its preferred size capped
                // at 600, the inner rows are laid out, the scroll minimum is refreshed, and the
                // shell is resized once more so it reflects the new minimum.
                updateComboState(data[finalI]);
                Rectangle r = scrollPane.getClientArea();
                Point wsize = getShell().computeSize( SWT.DEFAULT, SWT.DEFAULT );
                if(wsize.y > 600)
                    wsize.y = 600;
                getShell().setSize(wsize);
                innerGroup.layout();
                scrollPane.setMinSize( innerGroup.computeSize( r.width, SWT.DEFAULT ) );
                wsize = getShell().computeSize( SWT.DEFAULT, SWT.DEFAULT );
                if(wsize.y > 600)
                    wsize.y = 600;
                getShell().setSize(wsize);
            });
            // Applies the visibility and enabled state for the row's loaded type before the dialog
            // opens.
            updateComboState(data[i]);
        }
    }

    private static void updateComboState(DialogInfluenceData dialogInfluence) {
        int idx = dialogInfluence.InfluenceTypeCombo.getSelectionIndex();
        boolean isCustom = idx == InfluenceType.CUSTOM.ordinal();
        // A hidden composite still takes space in a GridLayout, so a height hint of 0 collapses
        // it, and SWT.DEFAULT restores its natural height when custom is picked.
        dialogInfluence.targetsComposite.setVisible(isCustom);
        ((GridData)dialogInfluence.targetsComposite.getLayoutData()).heightHint =
                isCustom ? SWT.DEFAULT: 0;
        // Skip and Skip All disable the value and probability boxes but leave their check marks as
        // they were.
        boolean isSkip = idx == InfluenceType.SKIP.ordinal() || idx == InfluenceType.SKIP_ALL.ordinal();
        dialogInfluence.valuesCheckbox.setEnabled(!isSkip);
        if(dialogInfluence.probsCheckbox != null)
            dialogInfluence.probsCheckbox.setEnabled(!isSkip);
    }

    @Override
    protected void okPressed() {
        comment = commentText.getText();
        // With influences the gray flag is derived from the rows. Otherwise it comes straight from
        // the gray checkbox.
        if(isInfluenceNeeded()) {
            // The arc turns gray unless some row has an enabled, checked box. A Skip row with
            // Value ticked does not count, while a Symmetric row with Prob ticked clears the flag.
            grayFlag = true;
            for(DialogInfluenceData influence: data) {
                if(influence.probsCheckbox != null) {
                    influence.probs = influence.probsCheckbox.getSelection();
                }
                // Values are stored even for disabled boxes, so a Skip row still keeps its Value
                // tick.
                influence.values = influence.valuesCheckbox.getSelection();
                if(influence.valuesCheckbox.isEnabled() && influence.values)
                    grayFlag = false;
                if(influence.probsCheckbox != null && influence.probsCheckbox.isEnabled() && influence.probs)
                    grayFlag = false;
                influence.type = InfluenceType.get(influence.InfluenceTypeCombo.getSelectionIndex());

                // The conditioned list is rebuilt only for custom rows, as the indices of ticked
                // target checkboxes. Other rows keep it null, and SetArcDataCommand does not read
                // it for them.
                if(influence.type == InfluenceType.CUSTOM) {
                    influence.conditioned = new ArrayList<>();
                    for(int i = 0; i < influence.targets.length; ++i) {
                        if(influence.targets[i].getSelection())
                            influence.conditioned.add(i);
                    }
                }
            }
        }
        else
            grayFlag = grayCheckbox.getSelection();
        super.okPressed();
    }

    public String getComment() {
        return comment;
    }

    public boolean getGray() {
        return grayFlag;
    }

    /**
     * Returns null when influences were not needed. Before okPressed it holds only the values
     * loaded from the arc.
     */
    public InfluenceData[] getInfluenceData() {
        return data;
    }


    /**
     * Adds the widgets of one row to the result fields, so okPressed can read each row's controls
     * back into that row's own entry.
     */
    private final static class DialogInfluenceData extends InfluenceData {
        private Button probsCheckbox;
        private Button valuesCheckbox;
        private Combo InfluenceTypeCombo;
        private Composite targetsComposite;
        private Button[] targets;
    }
}
