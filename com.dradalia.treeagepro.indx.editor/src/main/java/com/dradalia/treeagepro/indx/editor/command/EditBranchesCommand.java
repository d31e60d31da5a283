/*
 * Replaces a node's branch names with a new list and restores the previous names on undo.
 */
package com.dradalia.treeagepro.indx.editor.command;

import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;

public class EditBranchesCommand extends Command {
    private final InfluenceNode node;
    private final List<String> newBranches;
    private List<String> oldBranches;


    public EditBranchesCommand(InfluenceNode node, List<String> newBranches) {
        super("Open command");
        this.node = node;
        this.newBranches = newBranches;
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    /**
     * Branches are matched by position: existing ones are renamed in place, extra names append new
     * branches, and surplus branches are cut from the end. Old [A, B, C] with new [X, Y] renames A
     * and B and removes C.
     */
    private void setBranches(List<String> branches) {
        List<Branch> oldList = node.getBranches();
        for(int i = 0; i < branches.size(); i++) {
            if(i < oldList.size())
                oldList.get(i).setName(branches.get(i));
            else {
                Branch branch = IndxFactory.eINSTANCE.createBranch();
                branch.setName(branches.get(i));
                oldList.add(i, branch);
            }
        }
        while(oldList.size() > branches.size())
            oldList.remove(branches.size());
    }

    @Override
    public void execute() {
        // The snapshot is taken on every execute, so a redo records the names present at that
        // moment.
        oldBranches = new ArrayList<>();
        for(Branch branch: node.getBranches()) {
            oldBranches.add(branch.getName());
        }
        setBranches(newBranches);
    }

    @Override
    public void undo() {
        setBranches(oldBranches);
    }
}
