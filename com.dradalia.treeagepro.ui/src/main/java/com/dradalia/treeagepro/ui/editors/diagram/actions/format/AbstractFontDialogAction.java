/*
 * Edits the font name, size, bold, italic, colour and, where supported, strike-out and underline
 * of selected diagram elements through the platform font dialog. doRun first picks the dialog's
 * starting font. It reads the values stored on the host part's view when the element is marked
 * custom or no tree preference exists for getPref's key, and otherwise parses that preference
 * string. When the user confirms, one transactional command writes every chosen attribute into
 * each target part's FontStyle, marks the view with a custom_font flag and refreshes the part.
 * Subclasses supply the target part through getEditPart and the preference key through getPref.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;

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
import org.eclipse.gmf.runtime.emf.core.util.PackageUtil;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A menu action for formatting font properties.  This action shows
 * an <em>OS</em> standard Font dialog for editing font name, font size, bold,
 * italic, and text color.  The action executes a command that sets the font
 * properties per the selected values.
 * 
 */
public abstract class AbstractFontDialogAction extends AbstractFormatDialogAction {

	/**
	 * Creates a new Font dialog action.
	 * @param workbenchPage The workbench page this editing command will invoke
	 */
	public AbstractFontDialogAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage, Properties.ID_FONTCOLOR, Messages.FontDialogAction_Font);

		setImageDescriptor(Activator.getImageDescriptor("icons/full/elcl16/fonts_preferences.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/full/dlcl16/fonts_preferences.gif")); //$NON-NLS-1$
	}

	/**
	 * Returns the key under which the active tree document's preferences hold this action's
	 * default font string.
	 */
	abstract String getPref();
	
	/**
	 * Runs the Font dialog action.
	 */
	protected void doRun(IProgressMonitor progressMonitor) {
		
		// The preferences belong to the TreeDocument adapted from the active editor; a null result
		// means no default font is stored under getPref's key.
		String pref = TreePreferencesRegistry
				.getTreePreferences(EditorsUtil.getActiveEditor().getAdapter(TreeDocument.class)).get(
						getPref());

		
		//Get initial font for dialog
		String initialName = null;
		Integer initialHeight = null;
		Boolean initialBoldFlag = null;
		Boolean initialItalicFlag = null;
		Integer initialStyle = SWT.NORMAL;
		Integer initialColor = null;
		// initialStyle is overwritten by both branches, but these two false defaults survive
		// whenever a preference string has fewer than six fields.
		boolean initialStrikeOutFlag = false;
		boolean initialUnderlineFlag = false;
		
		
		// TRUE here sends the dialog to the view's own stored font instead of the preference; the
		// commands in this package create the custom_font style with value true.
		Boolean customFont = (Boolean)getOperationSetPropertyValue(
			PackageUtil.getID(NotationPackage.eINSTANCE.getBooleanValueStyle_BooleanValue()));
		
		if (pref == null || Boolean.TRUE.equals(customFont)) {
		initialName = (String)getOperationSetPropertyValue(Properties.ID_FONTNAME);
		initialHeight = (Integer)getOperationSetPropertyValue(Properties.ID_FONTSIZE);
		initialBoldFlag = (Boolean)getOperationSetPropertyValue(Properties.ID_FONTBOLD);
		initialItalicFlag = (Boolean)getOperationSetPropertyValue(Properties.ID_FONTITALIC);
		// Bold and italic are folded into SWT style bits, e.g. bold only gives SWT.BOLD and both
		// give SWT.BOLD | SWT.ITALIC.
		initialStyle = (initialBoldFlag ? SWT.BOLD : SWT.NORMAL) |
			(initialItalicFlag ? SWT.ITALIC : SWT.NORMAL);
		initialColor = (Integer)getOperationSetPropertyValue(Properties.ID_FONTCOLOR);
		initialStrikeOutFlag = (Boolean)getOperationSetPropertyValue(Properties.ID_FONTSTRIKETHROUGH);
		initialUnderlineFlag = (Boolean)getOperationSetPropertyValue(Properties.ID_FONTUNDERLINE);
		} else  {
			// preference format: name,height,style,color[,strikeOut,underline]
			String[] parts = pref.split(",");
			// Example: "Sans,10,3,0,1,0" gives name Sans, height 10, style 3 (SWT.BOLD |
			// SWT.ITALIC), colour 0, strike-out on and underline off. A four- or five-field string
			// leaves both flags false, and a missing or non-numeric field throws before the dialog
			// opens.
			initialName = parts[0];
			initialHeight = Integer.parseInt(parts[1]);
			initialStyle = Integer.parseInt(parts[2]);
			initialColor = Integer.parseInt(parts[3]);
			if (parts.length > 5) {
				initialStrikeOutFlag = Integer.parseInt(parts[4]) == 1;
				initialUnderlineFlag = Integer.parseInt(parts[5]) == 1;
			}
			
		
		}
		
		
		
		
		// FontData holds only name, height and style; strike-out and underline go through
		// FontDataEx and only where its Windows style fields are supported, so elsewhere the
		// dialog starts without them.
		FontData initialFont = new FontData(initialName, initialHeight, initialStyle);
		if (FontDataEx.isWinStyleSupported()) {
			FontDataEx.setStrikeOut(initialFont, initialStrikeOutFlag ? (byte)1 : (byte)0);				
			FontDataEx.setUnderline(initialFont, initialUnderlineFlag ? (byte)1 : (byte)0);				
		}
		RGB initialRGB = FigureUtilities.integerToRGB(initialColor);

		//Get active shell
		final boolean isDiagram = (getDiagramGraphicalViewer() != null);
		final Shell activeShell = (isDiagram ?
			getDiagramGraphicalViewer().getControl().getShell() :
			getWorkbenchPage().getWorkbenchWindow().getShell());
		
		// Make final a list containing the GraphicalEditParts in the operation set
		final List editParts = getEditParts();
		
		FontDialog fontDialog = new FontDialog(activeShell);		
		fontDialog.setFontList(new FontData[] {initialFont});
		fontDialog.setRGB(initialRGB);
		// open returns null on cancel; getRGB is read afterwards, and the command is built only
		// when both a font and a colour are present.
		final FontData fData = fontDialog.open();
		final RGB fColor = fontDialog.getRGB();
				
		if (fData != null && fColor != null) {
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
						// Bold and italic are recovered by masking the chosen style bits, e.g.
						// style 3 sets both to true.
						fontStyle.setFontName(fData.getName());
						fontStyle.setFontHeight(fData.getHeight());
						fontStyle.setBold((fData.getStyle() & SWT.BOLD) != 0);
						fontStyle.setItalic((fData.getStyle() & SWT.ITALIC) != 0);
						fontStyle.setFontColor(FigureUtilities.RGBToInteger(fColor));
						
						// Without FontDataEx support, the view's existing strike-through and
						// underline values are left unchanged.
						if (FontDataEx.isWinStyleSupported()) {
							fontStyle.setStrikeThrough(FontDataEx.getStrikeOut(fData) == 1);
							fontStyle.setUnderline(FontDataEx.getUnderline(fData) == 1);
						}
						
						BooleanValueStyle booleanStyle = (BooleanValueStyle)
							editPart.getNotationView().getNamedStyle(
								NotationPackage.Literals.BOOLEAN_VALUE_STYLE,
								"custom_font");
						if (booleanStyle == null) {
							booleanStyle =
								NotationFactory.eINSTANCE.createBooleanValueStyle();
							booleanStyle.setName("custom_font");
							booleanStyle.setBooleanValue(true);
							editPart.getNotationView().getStyles().add(booleanStyle);
						}
						
						// Refreshing inside the command makes the part pick up its changed view
						// styles.
						editPart.refresh();
					}
					return CommandResult.newOKCommandResult();
				}
			};
			execute(new ICommandProxy(command), progressMonitor);
		}
	}

}
