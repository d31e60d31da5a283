/*
 * Supplies GEF creation tools with influence arcs: every request gets a fresh arc from the shared
 * InfluenceModelUtil instance, and the reported object type is ConnectionView.
 */
package com.dradalia.treeagepro.indx.editor.factory;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;

import org.eclipse.gef.requests.CreationFactory;

public class InfluenceArcFactory implements CreationFactory {
    @Override
    public Object getNewObject() {
        return InfluenceModelUtil.INSTANCE.createArc();
    }

    @Override
    public Object getObjectType() {
        return ConnectionView.class;
    }
}
