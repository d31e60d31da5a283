package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.conversion.IndxToTrexConverter;
import com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor;
import com.dradalia.treeagepro.indx.editor.l10n.Messages;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;

/**
 * Action to convert an influence diagram to a Tree.
 * 
 */
public class ConvertToTreeAction
		extends EditorPartAction {

	/**
	 * These fields are filled from the converter on each run.
	 */
	private ContainerView container;
	private InfluenceDiagramEditor editor;
	private Map<TreeNode, Integer> skipGenerationsMap;
	private Map<Integer, TreeNode> notesMap;
	private String diagramName;

	private List<InfluenceNode> sortedNodes;

	public final static String ID = "ConvertToTree"; //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param editor
	 *            the IndxEditor on which the conversion will be applied
	 */
	public ConvertToTreeAction(IEditorPart editor) {
		super(editor);
		this.setId( ID );
		setText( Messages.ConvertToTreeAction_ConvertToTere );
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {

		if ( LicenseModeUtil.isDemoModeMessage( false ) ) {
			return;
		}

		this.editor = (InfluenceDiagramEditor) this.getWorkbenchPart();
		container = editor.getModel();

		IndxToTrexConverter converter = new IndxToTrexConverter(container);
		diagramName = converter.getDiagramName();

		// Stops here when the structure check fails; it has already shown the error and selected
		// the offending items.
		InfluenceNode influenceNode = checkStructure(converter);
		if (influenceNode == null) {
			return;
		}

		// The tree and maps below are read only after convertToTree has run.
		converter.convertToTree();

		TreeDocument tree = converter.getTree();
		skipGenerationsMap = converter.getSkipGenerationsMap();
		notesMap = converter.getNotesMap();
		sortedNodes = converter.getSortedNodes();

		// Build a new tree model.
		TreeDiagramBuilder diagramBuilder = new TreeDiagramBuilder(tree);
		try {
			// The result goes to a new temporary .trex file named after the diagram.
			IFile file = ResourcesManager.getInstance().createNewTempFile( diagramName, ".trex", null );
			String filePath = file.getLocation().toOSString();
			// Must run before getDiagram and insertNote, which work on the built diagram.
			diagramBuilder.build();

			// Fix up generation gaps, if necessary
			List<View> allNodes = (List<View>) (List<?>) TreeViewUtil.getAllNodes( diagramBuilder.getDiagram() );

			for (View x : allNodes) {
				// Only nodes listed in the map get a generation gap; the map value is the gap
				// applied.
				if (skipGenerationsMap.containsKey( x.getElement() )) {
					TreeViewUtil.setGenerationGap( (Node) x, skipGenerationsMap
							.get( x.getElement() ) );
				}
			}

			// After all the nodes are created, attach each note to its tree
			// node, named after the matching sorted influence node.
			for (Entry<Integer, TreeNode> nodeIdnote : notesMap.entrySet()) {
				// Keys are indexes into sortedNodes; an index outside that list throws, which
				// lands in the catch below and stops the save.
				diagramBuilder.insertNote( sortedNodes.get( nodeIdnote.getKey() ).getName(), nodeIdnote.getValue() );
			}
			// Saved before opening so the editor loads the diagram built above.
			diagramBuilder.save( filePath );

			// Open the file in a Tree Editor
			TreeDiagramEditor treeEditor =
					(TreeDiagramEditor) IDE.openEditor( getWorkbenchPart().getSite().getPage(), file, true );
			// Marked dirty so the opened tree counts as unsaved.
			treeEditor.setDirtyResource( true );
		}
		catch (Exception e) {
			// Any failure is only logged, with an empty message; the user sees no dialog.
			LoggingUtil.getLog().error( "", e ); //$NON-NLS-1$
		}
	}

	/**
	 * Checks if the current structure allows conversion.
	 * <p>
	 * The following conditions have to be met (in this order)
	 * </p>
	 * <ul>
	 * <li>The influence diagram shouldn't be recursive.</li>
	 * <li>The influence diagram shoud have one single end node, and it should
	 * be a value node.</li>
	 * <li>Each branch should end in a value node.</li>
	 * </ul>
	 * in case of failure an error message is displayed.
	 * 
	 * @param converter
	 *            Converter with the data required to check each of the
	 *            conditions
	 * @return the end value node, or <code>null</code> if conversion is not
	 *         possible
	 */
	private InfluenceNode checkStructure(IndxToTrexConverter converter) {
		List<NodeView> recursiveBranches = converter.getRecursiveBranches();
		// Null and empty both mean the diagram has no loops.
		if (recursiveBranches != null && recursiveBranches.size() > 0) {
			editor.selectByViews( recursiveBranches );
			MessageDialog.openError(
					null,
					Messages.ConvertToTreeAction_Error,
					Messages.ConvertToTreeAction_Error_InfluenceLoop );
			return null;
		}

		List<NodeView> endNode = converter.getEndNodes();

		// Because of the short-circuit, get(0) is only read when there is exactly one end node.
		if (endNode.size() != 1 || ((InfluenceNode) endNode.get( 0 ).getNode()).getType() != InfluenceNodeType.VALUE) {
			// The offending end nodes are selected so the user sees them alongside the error.
			editor.selectByViews( endNode );
			String message = Messages.ConvertToTreeAction_Error_DiagramIncomplete + "\n"; //$NON-NLS-1$
			message += Messages.ConvertToTreeAction_Error_Endnodes;
			MessageDialog.openError( null, Messages.ConvertToTreeAction_Error, message );
			return null;
		}
		else {
			List<NodeView> connectionsToFix = converter.getBadBranches();
			if (connectionsToFix.size() > 0) {
				editor.selectByViews( connectionsToFix );

				String message = Messages.ConvertToTreeAction_Error_DiagramIncomplete + "\n"; //$NON-NLS-1$
				message += Messages.ConvertToTreeAction_Error_BadBranches;
				MessageDialog.openError( null, Messages.ConvertToTreeAction_Error, message );
				return null;
			}
		}

		// Reached only with one value end node and no bad branches.
		return (InfluenceNode) endNode.get( 0 ).getNode();
	}

	@Override
	protected boolean calculateEnabled() {
		// Enabled only when the license query returns false.
		return !(Boolean) LicenseManager.get( 107055336, new Object[0] );
	}
}
