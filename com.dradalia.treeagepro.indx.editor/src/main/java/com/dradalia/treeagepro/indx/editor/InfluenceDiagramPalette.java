/*
 * Builds the editor's palette as a single group holding the shared toolbar tools from
 * DiagramPalette, one creation tool per influence node type (decision, chance, deterministic,
 * value) and one arc tool. Each node entry pairs an InfluenceNodeFactory fixed to its type with a
 * small and a large icon, and swaps in CreateAndDirectEditNodeTool as its tool class. The arc
 * entry uses InfluenceArcFactory with a connection creation tool. Icons are loaded once, when the
 * class is initialized, from the plugin's icon folders.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.editor.palette.CreateAndDirectEditNodeTool;
import com.dradalia.treeagepro.diagram.editor.palette.DiagramPalette;
import com.dradalia.treeagepro.indx.editor.factory.InfluenceArcFactory;
import com.dradalia.treeagepro.indx.editor.factory.InfluenceNodeFactory;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

final class InfluenceDiagramPalette extends DiagramPalette {
	/**
	 * Each tool has a 16 and a 24 pixel variant, passed to its entry as the small and the large
	 * icon; the first argument is the plugin id the paths are resolved in.
	 */
	private static final ImageDescriptor DECISION_DESCRIPTOR_16 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool16/decision.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor DECISION_DESCRIPTOR_24 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool24/decision.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor CHANCE_DESCRIPTOR_16 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool16/chance.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor CHANCE_DESCRIPTOR_24 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool24/chance.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor DETERMINISTIC_DESCRIPTOR_16 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool16/deterministic.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor DETERMINISTIC_DESCRIPTOR_24 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool24/deterministic.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor VALUE_DESCRIPTOR_16 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool16/value.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor VALUE_DESCRIPTOR_24 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool24/value.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor ARC_DESCRIPTOR_16 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool16/arc.png"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ImageDescriptor ARC_DESCRIPTOR_24 = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.dradalia.treeagepro.indx.editor", "/icons/tool24/arc.png"); //$NON-NLS-1$ //$NON-NLS-2$
	
	InfluenceDiagramPalette() {
		// The group is added to the palette before it is filled, and initToolbar runs first, so
		// the inherited tools come before the node and arc entries in display order.
		PaletteGroup group = new PaletteGroup("Influence Diagram Elements");
		add(group);
		super.initToolbar(group);
		// CreationToolEntry takes the label, the tooltip, the factory that makes the new object,
		// then the small and large icons.
		ToolEntry entry = new CreationToolEntry("Decision Node", 
				"Create a new Decision Node", 
				new InfluenceNodeFactory(InfluenceNodeType.DECISION), DECISION_DESCRIPTOR_16, DECISION_DESCRIPTOR_24);
		// Replaces the entry's default creation tool class; the other three node entries do the
		// same.
		entry.setToolClass(CreateAndDirectEditNodeTool.class);
		group.add(entry);
		entry = new CreationToolEntry("Chance Node", 
				"Create a new Chance Node", 
				new InfluenceNodeFactory(InfluenceNodeType.CHANCE), CHANCE_DESCRIPTOR_16, CHANCE_DESCRIPTOR_24);
		entry.setToolClass(CreateAndDirectEditNodeTool.class);
		group.add(entry);
		entry = new CreationToolEntry("Deterministic Node", 
				"Create a new Deterministic Node", 
				new InfluenceNodeFactory(InfluenceNodeType.DETERMINISTIC), DETERMINISTIC_DESCRIPTOR_16, DETERMINISTIC_DESCRIPTOR_24);
		entry.setToolClass(CreateAndDirectEditNodeTool.class);
		group.add(entry);
		entry = new CreationToolEntry("Value Node", 
				"Create a new Value Node", 
				new InfluenceNodeFactory(InfluenceNodeType.VALUE), VALUE_DESCRIPTOR_16, VALUE_DESCRIPTOR_24);
		entry.setToolClass(CreateAndDirectEditNodeTool.class);
		group.add(entry);
		
		// Arcs use a connection creation entry, so the user picks a source and a target;
		// InfluenceArcFactory supplies the new arc object.
		ConnectionCreationToolEntry entry1 = new ConnectionCreationToolEntry("Arc", "Create a new arc", 
				new InfluenceArcFactory(), ARC_DESCRIPTOR_16, ARC_DESCRIPTOR_24);
		entry1.setToolClass(ConnectionCreationTool.class);
		group.add(entry1);
	}
}
