/*
 * Swaps a node's variable for a newly built one with the given name, value and low-to-high range,
 * and keeps the container's variable list in step. Undo puts the old variable back.
 */
package com.dradalia.treeagepro.indx.editor.command;

import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.ValueRange;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.gef.commands.Command;

public class EditVariableCommand extends Command {
    private final InfluenceNode node;
    private final double high, low;
    private final String name, value;
    private Variable oldVariable, newVariable;
    private Container container;

    public EditVariableCommand(InfluenceNode node, double low, double high, String name, String value) {
        super("Edit Variable");
        this.node = node;
        this.high = high;
        this.low = low;
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void execute() {
        // The container is captured here, so undo relies on execute having run first.
        container = (Container) node.eContainer();
        oldVariable = node.getVariable();

        newVariable = IndxFactory.eINSTANCE.createVariable();
        newVariable.setName(this.name);
        newVariable.setValue(this.value);

        ValueRange range = new ValueRange(low, high);
        newVariable.setRange(range);

        node.setVariable(newVariable);
        // A node with no variable simply gets its first one, and only a non-null old variable is
        // removed here or re-added on undo.
        if(oldVariable!=null)container.getVariables().remove(oldVariable);
        container.getVariables().add(newVariable);
    }

    @Override
    public void undo() {
        node.setVariable(oldVariable);
        // The restored variable is appended to the end of the container's list, not put back at
        // its former index.
        container.getVariables().remove(newVariable);
        if(oldVariable!=null)container.getVariables().add(oldVariable);
    }
}
