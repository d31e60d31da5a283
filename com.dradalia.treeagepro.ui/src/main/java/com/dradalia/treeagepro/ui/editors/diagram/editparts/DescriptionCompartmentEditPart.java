/*
 * Shows the description compartment of a diagram element as a wrapping label, centered and aligned
 * to the top. In-place editing is blocked for descriptions of Table elements and when the parent
 * is an ExpectedValueEditPart. The table rule is fixed once in the constructor, while the parent
 * is checked on each call. Callers can also highlight ranges of the text.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.ExpectedValueLabelParser;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.diagram.ui.label.ILabelDelegate;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class DescriptionCompartmentEditPart
    extends org.eclipse.gmf.runtime.diagram.ui.editparts.DescriptionCompartmentEditPart
{

	private boolean editable = true;

	/**
	 * Constructs a DescriptionCompartmentEditPart.
	 * @param  view  the associated view object.
	 */
	public DescriptionCompartmentEditPart(View view)
	{
		super(view);

		EObject containerObject;

		// Only a containing Node view whose semantic element is a Table turns editing off.
		if ((containerObject = view.eContainer()) instanceof Node
		    && ((Node) containerObject).getElement() instanceof Table)
		{
			editable = false;
		}
	}

	/**
	 * Not editable for the description of a table, or when the parent is an
	 * ExpectedValue edit part.
	 */
	@Override
	protected boolean isEditable()
	{
		if (editable && !(getParent() instanceof ExpectedValueEditPart))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void handleNotificationEvent(Notification event)
	{
		super.handleNotificationEvent(event);
	}

	@Override
	protected IFigure createFigure()
	{
		WrappingLabelEx wrappingLabel = new WrappingLabelEx(true);

		return wrappingLabel;
	}

	@Override
	protected ILabelDelegate createLabelDelegate()
	{
		ILabelDelegate delegate;
		// The cast holds because createFigure always builds a WrappingLabelEx.
		WrappingLabelEx figure = (WrappingLabelEx) getFigure();

		delegate = new WrappingLabelEx.WrappingLabelExDelegate(figure);

		// set text alignment
		delegate.setTextJustification(PositionConstants.CENTER);
		delegate.setAlignment(PositionConstants.CENTER);
		delegate.setTextAlignment(PositionConstants.TOP);

		return delegate;
	}

	public void highlightText(List<int[]> offsetList)
	{
		IFigure figure = getFigure();

		// Any other figure is left as it is; the repaint makes the new highlight visible at once.
		if (figure instanceof WrappingLabelEx)
		{
			WrappingLabelEx labelEx = (WrappingLabelEx) figure;

			labelEx.highlightText(offsetList);
			labelEx.repaint();
		}

	}

	@Override
	public IParser getParser()
	{
		if (parser == null)
		{
			// Only for "ExpectedValue" views, the parser from the superclass is cast, so it must
			// be an ExpectedValueLabelParser, and it is given the viewer's edit part registry.
			IParser labelParser = super.getParser();

			if (getPrimaryView().getType().equals("ExpectedValue"))
			{
				((ExpectedValueLabelParser) labelParser).setEditPartRegistry(getViewer()
				    .getEditPartRegistry());
			}
		}

		return parser;
	}
}
