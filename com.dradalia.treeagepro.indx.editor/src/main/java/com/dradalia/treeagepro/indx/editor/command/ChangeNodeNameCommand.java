/*
 * Renames a diagram node through the inherited command and, for a deterministic node that has a
 * variable, also renames that variable. The new variable name is derived from the typed text, and
 * a name already held by another variable in the same container gets a numeric suffix. Undo
 * restores both names.
 */
package com.dradalia.treeagepro.indx.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import org.eclipse.jface.viewers.CellEditor;

/**
 * Extends ChangeNodeNameCommand for InfluenceDiagram
 */
public class ChangeNodeNameCommand extends com.dradalia.treeagepro.diagram.editor.command.ChangeNodeNameCommand {
    private final NodeView node;
    private final String newVarName;
    private String oldVarName;

    public ChangeNodeNameCommand(NodeView node, CellEditor directModeCellEditor) {
        super(node, directModeCellEditor);
        this.node = node;
        // The typed value is read once, at construction, so later edits in the cell editor do not
        // change what execute applies.
        newVarName = (String) directModeCellEditor.getValue();
    }

    public void execute() {
        super.execute();
        InfluenceNode inode = (InfluenceNode) node.getNode();
        Container cont = (Container) inode.eContainer();
        if(inode.getType() == InfluenceNodeType.DETERMINISTIC && inode.getVariable() != null) {
            oldVarName = inode.getVariable().getName();
            String tmp = InfluenceModelUtil.INSTANCE.nodeNameToVariable( newVarName );
            if(InfluenceModelUtil.INSTANCE.getVariableByName(cont, tmp) != null
                    && InfluenceModelUtil.INSTANCE.getVariableByName(cont, tmp) != inode.getVariable()){
                // Suffixes are tried from 1 upward until no variable in the container has the
                // name: with tmp "cost" and both "cost" and "cost_1" taken, the result is
                // "cost_2".
                int n = 1;
                String candidate;
                do {
                    candidate = tmp + "_" + n;
                    n += 1;
                }while(InfluenceModelUtil.INSTANCE.getVariableByName(cont, candidate) != null);
                tmp = candidate;
            }
            else{
                // An empty derived name leaves the variable unchanged, though the node rename done
                // by super.execute still stands.
                if(tmp.isEmpty())
                    return;
            }
            inode.getVariable().setName(tmp);
        }

    }

    public void undo() {
        super.undo();
        InfluenceNode inode = (InfluenceNode) node.getNode();
        if(inode.getType() == InfluenceNodeType.DETERMINISTIC && inode.getVariable() != null) {
            inode.getVariable().setName( oldVarName );
        }
    }
}
