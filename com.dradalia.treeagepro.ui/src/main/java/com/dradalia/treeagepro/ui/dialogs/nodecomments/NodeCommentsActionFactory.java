/*
 * Hands out the inherited editor actions after registering this factory as a property change
 * listener on nearly all of them. Any property change event from such an action, whatever property
 * it reports, sets usingHTML on the manager to true, and nothing here sets it back. The serializer
 * reads that flag, so the comment switches to HTML output once any registered action changes.
 * Actions must be obtained through these getters for their changes to have that effect.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.onpositive.richtexteditor.actions.ActionFactory;
import com.onpositive.richtexteditor.model.LayerManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Rich text editor action factory customization.
 */
public class NodeCommentsActionFactory extends ActionFactory  implements IPropertyChangeListener {

	/**
	 * Passes both arguments to ActionFactory unchanged. This class adds no state of its own and
	 * relies on the inherited manager field in propertyChange.
	 */
	public NodeCommentsActionFactory(LayerManager manager, ITextViewer textViewer) {
		super(manager, textViewer);
	}
	
	public NodeCommentsActionFactory() {
		super();
	}
	
	@Override
	public IAction getAddHRAction() {
		// Each call registers the listener on the returned action, and the same pattern repeats in
		// every getter below except getAlignLeftAction.
		IAction action = super.getAddHRAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getAddRegionAction() {
		IAction action = super.getAddRegionAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getAlignCenterAction() {
		IAction action = super.getAlignCenterAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getAlignJustifyAction() {
		IAction action = super.getAlignJustifyAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getAlignLeftAction() {
		// Returns the action without registering the listener, so property changes on left
		// alignment leave usingHTML unchanged.
		return super.getAlignLeftAction();
	}
	
	@Override
	public IAction getAlignRightAction() {
		IAction action = super.getAlignRightAction();
		action.addPropertyChangeListener(this);
		return action;
	}
		
	@Override
	public IAction getBackgroundColorAction() {
		// As with the other formatting getters, any property change on this action switches later
		// serialization from plain text to HTML.
		IAction action = super.getBackgroundColorAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getBulletedListAction() {
		IAction action = super.getBulletedListAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getCustomizeFontStyleAction() {
		IAction action = super.getCustomizeFontStyleAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getDecreaseFirstLineIndentAction() {
		IAction action = super.getDecreaseFirstLineIndentAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getDecreaseIndentAction() {
		IAction action = super.getDecreaseIndentAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getDecreaseLineSpacingAction() {
		IAction action = super.getDecreaseLineSpacingAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getDecreaseRightIndentAction() {
		IAction action = super.getDecreaseRightIndentAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getDoubleSpacingAction() {
		IAction action = super.getDoubleSpacingAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getForegroundColorAction() {
		IAction action = super.getForegroundColorAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getIncreaseFirstLineIndentAction() {
		IAction action = super.getIncreaseFirstLineIndentAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getIncreaseIndentAction() {
		IAction action = super.getIncreaseIndentAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getIncreaseLineSpacingAction() {
		IAction action = super.getIncreaseLineSpacingAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getIncreaseRightIndentAction() {
		IAction action = super.getIncreaseRightIndentAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getItalicAction() {
		IAction action = super.getItalicAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getLettersNumberedListAction() {
		IAction action = super.getLettersNumberedListAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	/**
	 * Link and image actions are registered the same way as the style actions, so a property
	 * change on either also marks the comment as HTML.
	 */
	@Override
	public IAction getNewLinkAction() {
		IAction action = super.getNewLinkAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getNumberedListAction() {
		IAction action = super.getNumberedListAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getOneAndHalfSpacingAction() {
		IAction action = super.getOneAndHalfSpacingAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	/**
	 * Registered even though opening a file is not a text style, so a property change here forces
	 * HTML output too.
	 */
	@Override
	public IAction getOpenFileAction() {
		IAction action = super.getOpenFileAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getRomanNumberedListAction() {
		IAction action = super.getRomanNumberedListAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getSingleSpacingAction() {
		IAction action = super.getSingleSpacingAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getStrikeThroughAction() {
		IAction action = super.getStrikeThroughAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getSubAction() {
		IAction action = super.getSubAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getSupAction() {
		IAction action = super.getSupAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getUnderlineAction() {
		IAction action = super.getUnderlineAction();
		action.addPropertyChangeListener(this);
		return action;
	}

	@Override
	public IAction getBoldAction() {
		IAction action = super.getBoldAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	@Override
	public IAction getAddImageAction() {
		IAction action = super.getAddImageAction();
		action.addPropertyChangeListener(this);
		return action;
	}
	
	/**
	 * The event's contents are ignored, so an enablement or checked-state change counts the same
	 * as any other change. The cast throws ClassCastException if the inherited manager field holds
	 * another LayerManager type, and a null manager throws NullPointerException. Setting the flag
	 * when it is already true has no further effect.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
        ((NodeCommentsLayerManager)manager).usingHTML = true;		
	}
}
