/*
 * Applies the results of the arc data dialog to an influence arc: its name as the comment, its
 * gray flag, and a fresh list of influences built from one data entry each. The prior name, flag
 * and influence objects are kept so undo can put them back.
 */
package com.dradalia.treeagepro.indx.editor.command;

import com.dradalia.treeagepro.indx.editor.dialog.InfluenceData;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;

public class SetArcDataCommand extends Command {
    private final InfluenceArc arc;
    private final InfluenceData[] data;
    private final boolean gray;
    private final String comment;
    private String oldComment;
    private boolean oldGray;
    private List<Influence> oldData;

    public SetArcDataCommand(InfluenceArc arc, InfluenceData[] data, boolean gray, String comment) {
        super( "Edit Arc Data" );
        this.arc = arc;
        this.data = data;
        this.gray = gray;
        this.comment = comment;
    }


    @Override
    public void execute() {
        this.oldComment = this.arc.getName();
        this.oldGray = this.arc.isGray();

        this.arc.setName( this.comment );
        this.arc.setGray( this.gray );

        this.oldData = new ArrayList<>();

        // The old Influence objects are held in a separate list before the clear, so undo re-adds
        // those same instances.
        this.oldData.addAll(this.arc.getInfluences());
        this.arc.getInfluences().clear();

        // Null data, which the dialog returns when either end node has no branches, leaves the arc
        // with no influences.
        if (this.data != null) {
            for(int i = 0; i < this.data.length; ++i) {
                Influence influence = IndxFactory.eINSTANCE.createInfluence();
                influence.setType(this.data[i].getType());
                influence.setProbs(this.data[i].isProbs());
                influence.setValues(this.data[i].isValues());
                if (influence.getType() == InfluenceType.CUSTOM) {
                    // Only custom influences read the conditioned list, which must then be
                    // non-null. Each index picks a branch of the target node, so an index of 2
                    // needs at least three target branches.
                    for (Integer conditionedIndex : this.data[i].getConditioned()) {
                        int index = conditionedIndex;
                        influence.getConditionedBranches().add(((InfluenceNode)this.arc.getTarget()).getBranches().get(index));
                    }
                }

                this.arc.getInfluences().add(influence);
            }

        }
    }

    @Override
    public void undo() {
        this.arc.setName( this.oldComment );
        this.arc.setGray( this.oldGray );
        this.arc.getInfluences().clear();

        this.arc.getInfluences().addAll(this.oldData);
    }
}
