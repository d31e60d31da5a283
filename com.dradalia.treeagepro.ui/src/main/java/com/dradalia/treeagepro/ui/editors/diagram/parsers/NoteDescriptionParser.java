/*
 * Reads and writes the description text stored in a note view's DescriptionStyle. Printing and
 * editing share one string, with Unicode line separators normalized by StringUtil. A parse command
 * writes the edited text back through a SetPropertyCommand. Only notifications on the description
 * feature mark the label for refresh.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserEditStatus;
import org.eclipse.gmf.runtime.diagram.core.commands.SetPropertyCommand;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.emf.core.util.PackageUtil;
import org.eclipse.gmf.runtime.notation.DescriptionStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Parser for the description feature of the DescriptionStyle of a note.
 */
public class NoteDescriptionParser implements IParser
{
	/**
	 * Property id that SetPropertyCommand uses to locate the DescriptionStyle description feature.
	 */
	public static final String ID_DESCRIPTION = PackageUtil.getID(NotationPackage.eINSTANCE.getDescriptionStyle_Description());
	
	static final String DESC_DEFAULT_STR = ""; //$NON-NLS-1$
	

	@Override
	public String getPrintString(IAdaptable element, int flags)
	{
	  // Assumes the element adapts to a View; a view without a DescriptionStyle prints as empty.
	  final DescriptionStyle styleNote = (DescriptionStyle) element.getAdapter(View.class).getStyle(NotationPackage.eINSTANCE.getDescriptionStyle());
		if (styleNote != null)
		{
			String desc = styleNote.getDescription();
			// Null and empty descriptions both map to the default, so the separator fix never
			// receives null.
			if (desc == null || desc.length() == 0)
			{
				desc = DESC_DEFAULT_STR;
			}
			
			return StringUtil.fixUnicodeLineSeparator(desc);
		}
		
		return ""; //$NON-NLS-1$
	}

	public String getEditString(IAdaptable element, int flags)
	{
		return getPrintString(element, flags);
	}

	public ICommand getParseCommand(IAdaptable element, String newString, final int flags)
	{
		final View noteView = element.getAdapter(View.class);
		if (noteView != null)
		{
		  final TransactionalEditingDomain d = TransactionUtil.getEditingDomain(noteView);
			if (d != null)
			{
				// No command is returned when the element has no View or the view is not in a
				// transactional editing domain; the new text gets the same separator fix as
				// printed text.
				return new SetPropertyCommand(d, element, ID_DESCRIPTION, ViewType.TEXT, StringUtil.fixUnicodeLineSeparator(newString));
			}
		}
		
		return null;
	}

	public boolean isAffectingEvent(Object event, int flags)
	{
		if (event instanceof Notification)
		{
			final Object feature = ((Notification)event).getFeature();
			// Identity comparison works because each EMF feature is a single instance held by its
			// package.
			if (feature == NotationPackage.eINSTANCE.getDescriptionStyle_Description())
			{
				return true;
			}
		}
		return false;
	}

	public IParserEditStatus isValidEditString(IAdaptable element, String editString)
	{
		return ParserEditStatus.EDITABLE_STATUS;
	}

	public IContentAssistProcessor getCompletionProcessor(IAdaptable element)
	{
		return null;
	}
}
