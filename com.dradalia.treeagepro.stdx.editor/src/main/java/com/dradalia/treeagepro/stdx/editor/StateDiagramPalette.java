/*
 * Builds the palette for the state diagram editor: one group named "State Diagram Elements" that
 * first receives the inherited toolbar entries and then two tools. The State tool creates nodes
 * from StateNodeFactory, and the Arc tool creates connections from StateArcFactory.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.diagram.editor.palette.CreateAndDirectEditNodeTool;
import com.dradalia.treeagepro.diagram.editor.palette.DiagramPalette;
import com.dradalia.treeagepro.stdx.editor.factory.StateArcFactory;
import com.dradalia.treeagepro.stdx.editor.factory.StateNodeFactory;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

final class StateDiagramPalette extends DiagramPalette {

	/**
	 * Each tool has a 16-pixel and a 24-pixel icon, loaded from this editor's plug-in, so the
	 * palette can show small or large icons.
	 */
	private static final ImageDescriptor STATE_DESCRIPTOR_16 = AbstractUIPlugin.imageDescriptorFromPlugin(
		"com.dradalia.treeagepro.stdx.editor", "/icons/tool16/state.png");
	private static final ImageDescriptor STATE_DESCRIPTOR_24 = AbstractUIPlugin.imageDescriptorFromPlugin(
		"com.dradalia.treeagepro.stdx.editor", "/icons/tool24/state.png");
	private static final ImageDescriptor ARC_DESCRIPTOR_16 = AbstractUIPlugin.imageDescriptorFromPlugin(
		"com.dradalia.treeagepro.stdx.editor", "/icons/tool16/arc.png");
	private static final ImageDescriptor ARC_DESCRIPTOR_24 = AbstractUIPlugin.imageDescriptorFromPlugin(
		"com.dradalia.treeagepro.stdx.editor", "/icons/tool24/arc.png");

	StateDiagramPalette()
	{
		final PaletteGroup toolsGroup = new PaletteGroup("State Diagram Elements");

		// The group is added to the palette and passed to the inherited initToolbar before the two
		// entries below are added, so whatever initToolbar puts in the group comes ahead of the
		// State and Arc tools.
		add(toolsGroup);
		super.initToolbar(toolsGroup);

		ToolEntry entry = new CreationToolEntry(
			"State", "Create a new State", new StateNodeFactory(),
			STATE_DESCRIPTOR_16, STATE_DESCRIPTOR_24);
		// The State entry runs with CreateAndDirectEditNodeTool instead of the default tool class
		// of a CreationToolEntry.
		entry.setToolClass(CreateAndDirectEditNodeTool.class);
		toolsGroup.add(entry);

		ToolEntry arcEntry = new ConnectionCreationToolEntry(
			"Arc", "Create a new arc", new StateArcFactory(),
			ARC_DESCRIPTOR_16, ARC_DESCRIPTOR_24);
		// The Arc entry uses the connection tool nested in DiagramPalette instead of the entry's
		// default tool class.
		arcEntry.setToolClass(DiagramPalette.ConnectionCreationTool.class);
		toolsGroup.add(arcEntry);
	}
}
