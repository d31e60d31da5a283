/*
 * Creation factory bound to one influence node type when constructed; each getNewObject call asks
 * InfluenceModelUtil for a new node of that type, reported to GEF as a NodeView.
 */
package com.dradalia.treeagepro.indx.editor.factory;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import org.eclipse.gef.requests.CreationFactory;

public class InfluenceNodeFactory implements CreationFactory {
    private final InfluenceNodeType type;

    public InfluenceNodeFactory(InfluenceNodeType type) {
        this.type = type;
    }

    @Override
    public Object getNewObject() {
        return InfluenceModelUtil.INSTANCE.createNode(type);
    }

    @Override
    public Object getObjectType() {
        return NodeView.class;
    }

}
