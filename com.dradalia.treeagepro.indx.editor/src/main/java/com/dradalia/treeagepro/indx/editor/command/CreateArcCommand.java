/*
 * Connects two influence nodes by adding both the arc's view and its model connection to a
 * container, and undo removes both again. The caller sets source and target through the setters
 * before canExecute and execute are used.
 */
package com.dradalia.treeagepro.indx.editor.command;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import org.eclipse.gef.commands.Command;

public class CreateArcCommand extends Command {
    NodeView source, target;
    ConnectionView arc;
    ContainerView container;

    public CreateArcCommand( ConnectionView arc, ContainerView container ) {
        super( "Create Arc" );
        this.arc = arc;
        this.container = container;
    }

    public boolean canExecute() {
        InfluenceNode src = source == null ? null : (InfluenceNode) source.getNode();
        InfluenceNode trg = target == null ? null : (InfluenceNode) target.getNode();

        // Rejects a missing end, a missing arc and a self-loop, and a deterministic node can never
        // be the target of an arc.
        if(src == null || trg == null || arc == null || src == trg)
            return false;
        if(trg.getType() == InfluenceNodeType.DETERMINISTIC)
            return false;

        // Only one arc may join a pair of nodes: an existing connection in either direction, such
        // as B to A when adding A to B, blocks the new one.
        for(DiagramConnection conn : container.getContainer().getConnections())
            if(conn.getSource() == trg && conn.getTarget() == src
                    || conn.getSource() == src && conn.getTarget() == trg)
                return false;

        return true;
    }

    @Override
    public void execute() {
        // The view and its underlying connection are wired to the same ends, so the two models
        // stay in step.
        arc.setSource( source );
        arc.getConnection().setSource( source.getNode() );
        arc.setTarget( target );
        arc.getConnection().setTarget( target.getNode() );

        container.getConnections().add( arc );
        container.getContainer().getConnections().add( arc.getConnection() );
    }

    @Override
    public void undo() {

        container.getConnections().remove(arc);
        container.getContainer().getConnections().remove(arc.getConnection());

    }


    public void setTarget( NodeView target ) {
        this.target = target;
    }

    public void setSource( NodeView source ) {
        this.source = source;
    }
}
