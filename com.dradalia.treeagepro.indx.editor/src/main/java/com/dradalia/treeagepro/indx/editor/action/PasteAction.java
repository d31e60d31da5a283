package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action to paste the contents of the clipboard onto the selected part.
 * <P>
 * If the selected part is a {@link GraphicalEditPart} the pasteLocation will be
 * used to determine where to drop the pasted objects. The pasteLocation changes
 * based on the location of mouse press events on the parent editPart, or one of
 * its children
 * <P>
 * If no paste command can be created (e.g. because there are objects copied
 * on the clipboard that cannot be pasted in that context), then the action is
 * disabled.
 */
public class PasteAction
		extends SelectionAction
		implements MouseListener {

	/**
	 * Relative point translated against the target's content pane; stays at 10,10 until a mouse
	 * press replaces it.
	 */
	private Point pasteLocation = new Point( 10, 10 );

	/**
	 * Creates a Paste action.
	 * 
	 * @param part
	 *            The part that owns the action.
	 */
	public PasteAction(IWorkbenchPart part) {
		super( part );
	}

	/**
	 * @see org.eclipse.gef.ui.actions.SelectionAction#calculateEnabled()
	 */
	@Override
	protected boolean calculateEnabled() {
		// The command is built only to test enablement; run builds a new one.
		Command command = createPasteCommand();
		return command == null || !LicenseModeUtil.canEdit() ? false : true;
	}

	protected Command createPasteCommand() {
		Command chain = null;
		int offset = 0;
		List<?> selection = getSelectedObjects();
		// Only a single selected graphical part can be a paste target; otherwise the chain stays
		// null and the action is disabled.
		if (selection != null &&
				selection.size() == 1 &&
				selection.get( 0 ) instanceof GraphicalEditPart) {
			GraphicalEditPart popupPart = (GraphicalEditPart) selection.get( 0 );
			Point location = getPasteLocation( popupPart );

			for (Object node : getClipboardContents()) {
				if (node instanceof NodeView
						&& ((NodeView) node).getNode() instanceof InfluenceNode) {
					// Each later node is shifted 50 in x and y, so the third pasted node lands at
					// location plus 100,100.
					chain =
							ClipboardHelper.getInsertCopyCommand( (NodeView) node, getContainer( popupPart ), location
									.getTranslated( offset * 50, offset * 50 ) ).chain( chain );
					// Only counted nodes advance the offset, so skipped clipboard entries leave no
					// gap.
					offset++;
				}
			}
		}
		return chain;
	}

	private ContainerView getContainer(GraphicalEditPart part) {
		do {
			if (part.getModel() instanceof ContainerView) {
				return (ContainerView) part.getModel();
			}
			part = (GraphicalEditPart) part.getParent();
		}
		while (part != null);
		return null;
	}

	/**
	 * Returns the contents of the Clipboard if it is a {@link List}, otherwise
	 * returns an empty List.
	 * 
	 * @return the contents of the clipboard if it's a java.util.List, otherwise
	 *         returns an empty list
	 */
	@SuppressWarnings("unchecked")
	protected List<Object> getClipboardContents() {
		Object contents = Clipboard.getDefault().getContents();
		// Anything other than a list reads as empty, which yields no command.
		return contents instanceof List<?> ? (List<Object>) contents : Collections.EMPTY_LIST;
	}

	/**
	 * Returns the location for a Paste.
	 * 
	 * @param ep
	 *            the parent of where the part will be pasted
	 * @return The location for a Paste.
	 */
	protected Point getPasteLocation(GraphicalEditPart ep) {
		IFigure figure = ep.getContentPane();
		// Copied first because translateToAbsolute changes the point in place; the stored location
		// must stay relative.
		Point pasteStart = pasteLocation.getCopy();
		figure.translateToAbsolute( pasteStart );
		return pasteStart;
	}

	/*
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
	 */
	@Override
	protected void init() {
		// set id and text
		setId( ActionFactory.PASTE.getId() );
		setText( GEFMessages.PasteAction_Label );
	}

	/**
	 * Causes the objects copied to the clipboard to be actually pasted.
	 */
	@Override
	public void run() {
		if ( LicenseModeUtil.isDemoModeMessage( false ) ) {
			return;
		}

		execute( createPasteCommand() );
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// The last press becomes the paste point for the next paste.
		pasteLocation = me.getLocation();
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {}

	@Override
	public void mouseReleased(MouseEvent me) {}

}
