/*
 * Builds palette behaviour for the tree diagram editor: an entry that resets zoom to 100%, and a
 * GMF palette factory that creates node creation tools only when editor state and licensing allow.
 * The factory returns null, meaning no tool, when the active editor is rolling back, the demo-mode
 * check refuses, or the license flag for the hinted node kind is off. Each license refusal shows
 * its error dialog only once, because the warned flags are static and never reset. A created tool
 * selects the new node, records usage for time and DES nodes, and sends an open request to
 * terminal nodes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.util.Collection;

import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.gmf.runtime.diagram.ui.services.palette.PaletteFactory;
import org.eclipse.gmf.runtime.diagram.ui.tools.CreationTool;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public final class DradaLiaPalette {
	/**
	 * Shared by every factory instance; once set, the matching dialog is not shown again while the
	 * class stays loaded.
	 */
	private static boolean warnedHC = false; 
	private static boolean warnedMn = false;
	private static boolean warnPartSA = false;

	public final static class ZoomTo100Entry extends ToolEntry {
		public static final ImageDescriptor ZOOM_100_IMG_16 = Activator.getImageDescriptor("/icons/full/zoom100.png");
		public static final ImageDescriptor ZOOM_100_IMG_24 = Activator.getImageDescriptor("/icons/full/zoom100_24.png");
		private final TreeDiagramEditor editor;
		
		private class ZoomTo100Tool extends AbstractTool {

			@Override
			protected String getCommandName() {
				return "Zoom to 100%";
			}

			@Override
			public void activate() {
				// All the work happens in activate, so choosing the entry zooms at once; the
				// switch that follows relies on the second child of this entry's palette container
				// being the tool to return to.
				editor.getZoomManager().setZoom(1.0);
				// deactivate tool, after tool was executed, we need to switch to default tool
				getDomain().getPaletteViewer().setActiveTool((ToolEntry)getParent().getChildren().get(1));
			}
		}

		public ZoomTo100Entry(TreeDiagramEditor editor) {
			super("Zoom to 100%", "Set zoom to default value", ZOOM_100_IMG_16, ZOOM_100_IMG_24);
			// Kept so the inner tool can reach this editor's zoom manager.
			this.editor = editor;
		}

		@Override
		public Tool createTool() {
			return new ZoomTo100Tool();
		}
	}

	/*
	 * PaletteFactory that creates the tree node creation tools, checking the
	 * license for the requested node kind first.
	 */
	public final static class TreeNodeFactory extends PaletteFactory.Adapter {
		
		private static final String MARKOV = "Markov";
		private static final String TIMENODE = "TimeNode";
		private static final String DESNODE = "DES";
		
		
		/**
		 * Counts demo-mode refusals only; the flag passed to isDemoModeMessage is true when the
		 * count is 1, 4, 7 and so on, that is every third refusal starting with the second.
		 */
		private int messageCount = 0;
		
		@Override
		public Tool createTool(String toolHint) {
			IEditorPart activeEditor = CommonEditorsUtil.getActiveEditor();
			// No tool is created while the editor is in rollback.
			if (activeEditor instanceof TreeDiagramEditor && ((TreeDiagramEditor)activeEditor).isRollback()) {
				return null;
			}
			// Looked up before the checks below but used only when all of them pass.
			final IElementType etype = DradaLiaElementTypes.getElementTypeByHint(toolHint);
			if (LicenseModeUtil.isDemoModeMessage(messageCount % 3 == 1)) {
				messageCount++;
				return null;
			}
			// Hints are matched by substring and tested in this order, so a hint containing both
			// "Markov" and "TimeNode" is judged only by the first license flag.
			if (toolHint.contains(MARKOV) && !(Boolean)LicenseManager.get(593197712)) {
					if (!warnedHC) {
						// The flag is set before the dialog opens, so the warning appears once
						// even though every later Markov request is still refused.
						warnedHC = true;
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
								Messages.dlg_DradaLiaPalette_titleHealthcareModule, 
								Messages.dlg_DradaLiaPalette_HealthcareModuleNotLicensed);
					}
					return null;
			} else if ( (toolHint.contains(TIMENODE) || toolHint.contains(DESNODE)) 
					&& !(Boolean)LicenseManager.get(77347073)) {
					if (!warnedMn) {
						warnedMn = true;
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
							"License waring", //$NON-NLS-1$
							"License with active maintenance is not available. Unable to create Time and DES nodes.");
					}	
					return null;
			} else if ( (toolHint.contains("PartSA")) 
					&& !(Boolean)LicenseManager.get(788428287)) {
					if (!warnPartSA) {
						warnPartSA = true;
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
							"License waring", //$NON-NLS-1$
							"License with active maintenance and Healthcare module is not available. Unable to create PartSA nodes.");
					}
					return null;
				}
			// Reached only when none of the checks above refused the hint.
			return new NodeCreationTool(etype);
		}
		
		/**
		 * Creation tool for tree nodes that works by click, not drag, and post-processes the
		 * created node.
		 */
		private final static class NodeCreationTool extends CreationTool {

			private NodeCreationTool(final IElementType elementType) {
				super(elementType);
				setDefaultCursor(SharedCursors.CURSOR_TREE_ADD);
				setDisabledCursor(Cursors.NO);
			}

			@Override
			protected boolean handleDragStarted() {
				// Returning false keeps the tool from entering CreationTool's drag-in-progress
				// state.
				return false;
			}
			
			@Override
			protected void selectAddedObject(EditPartViewer viewer, Collection view) {				
				// The created views are selected first; the returned part then decides usage
				// recording and whether to open the node.
				EditPart part = DiagramUtil.selectTreeNodes(viewer,	view, true);
				if (part instanceof TreeNodeEditPart) {
					TreeNodeEditPart nodePart = (TreeNodeEditPart)part;
					if (nodePart.getSemanticNode().getNodeType() == NodeType.TIME_NODE
							|| (nodePart.getSemanticNode().getNodeSubtype() == NodeSubtype.DES_NODE)) {
						// Recorded for time-type nodes and DES-subtype nodes alike.
						UsageHelper.setUsage(0, 3);
					}
					if (TreeEditUtil.isTerminalNodeEditPart((TreeNodeEditPart)part)) {
						// Sent right after creation so a terminal node is opened without a further
						// user action.
						nodePart.performRequest(new Request(RequestConstants.REQ_OPEN));
					}
				}
			}
			
			@Override
			protected Request createTargetRequest() {
				return super.createTargetRequest();
			}
		}
	}
}
