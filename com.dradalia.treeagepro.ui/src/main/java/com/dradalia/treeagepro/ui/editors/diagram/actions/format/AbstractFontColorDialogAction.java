/*
 * Lets the user recolour the text of selected diagram elements through the platform colour dialog
 * and stores the choice in the notation model. doRun seeds the dialog from the host part's font
 * colour and takes a snapshot of the target parts with getEditParts. When the user confirms, it
 * runs one transactional command that writes the colour into each part's FontStyle and tags its
 * view with a custom_font flag. Subclasses decide through getEditPart which child or related part
 * of each selected element gets recoloured.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.properties.Properties;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractFontColorDialogAction extends AbstractFormatDialogAction {

	/**
	 * Creates a new Font Color dialog action.
	 * @param workbenchPage The workbench page this editing command will invoke
	 */
	public AbstractFontColorDialogAction(IWorkbenchPage workbenchPage) {
		// The id and label passed up are only defaults; each subclass replaces the id, text and
		// tooltip right after this call.
		super(workbenchPage, Properties.ID_FONTCOLOR, Messages.FontDialogAction_Font_Color);

		setImageDescriptor(Activator.getImageDescriptor("icons/full/elcl16/fonts_preferences.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/full/dlcl16/fonts_preferences.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Runs the Font Color dialog action.
	 */
	protected void doRun(IProgressMonitor progressMonitor) {
		//Get initial color for dialog
		Integer colorValue = (Integer)getOperationSetPropertyValue(Properties.ID_FONTCOLOR);
		// The host is the last element of the operation set, mapped through getEditPart, so with
		// several elements selected only the last one's colour seeds the dialog.
		RGB initialRGB = FigureUtilities.integerToRGB(colorValue);

		//Get active shell
		final boolean isDiagram = (getDiagramGraphicalViewer() != null);
		final Shell activeShell = (isDiagram ?
			getDiagramGraphicalViewer().getControl().getShell() :
			getWorkbenchPage().getWorkbenchWindow().getShell());
		
		// Make final a list containing the GraphicalEditParts in the operation set
		final List editParts = getEditParts();
		
		ColorDialog fontDialog = new ColorDialog(activeShell);
		fontDialog.setRGB(initialRGB);
		
		// open blocks until the dialog closes and returns null on cancel, in which case no command
		// is built and the model is not touched.
		final RGB fColor = fontDialog.open();
		
		if (fColor != null) {
			// The command iterates the edit part list captured before the dialog opened and runs
			// in the host's editing domain with no affected files listed.
			AbstractTransactionalCommand command =
				new AbstractTransactionalCommand(getHost().getEditingDomain(),
					Messages.action_AbstractFontDialogAction_setFontStyle,
					Collections.EMPTY_LIST) {

				protected CommandResult doExecuteWithResult(IProgressMonitor instanceMonitor,
					IAdaptable info)
					throws ExecutionException {
					for (Iterator i = editParts.iterator(); i.hasNext(); ) {
						GraphicalEditPart editPart = (GraphicalEditPart)i.next();
						// An element without a target part is skipped, as in getCommand.
						if (editPart == null) {
							continue;
						}
						// get the font style from the view
						FontStyle fontStyle = (FontStyle) editPart.getNotationView()
							.getStyle(NotationPackage.Literals.FONT_STYLE);
						if (fontStyle == null) {
							fontStyle = (FontStyle) editPart.getNotationView()
								.createStyle(NotationPackage.Literals.FONT_STYLE);
						}
						fontStyle.setFontColor(FigureUtilities.RGBToInteger(fColor));
						
						BooleanValueStyle booleanStyle = (BooleanValueStyle)
							editPart.getNotationView().getNamedStyle(
								NotationPackage.Literals.BOOLEAN_VALUE_STYLE,
								"custom_font");
						// The custom_font flag is added only when it is missing, so an existing
						// flag keeps its value; AbstractFontDialogAction reads this boolean to
						// choose between the view's stored font and the tree preference.
						if (booleanStyle == null) {
							booleanStyle =
								NotationFactory.eINSTANCE.createBooleanValueStyle();
							booleanStyle.setName("custom_font");
							booleanStyle.setBooleanValue(true);
							editPart.getNotationView().getStyles().add(booleanStyle);
						}
					}
					return CommandResult.newOKCommandResult();
				}
			};
			execute(new ICommandProxy(command), progressMonitor);
		}
	}

}
