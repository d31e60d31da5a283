// Stand-in for GMF's DiagramUIMessages: the diagram UI texts the project shows
package org.eclipse.gmf.runtime.diagram.ui.l10n;

/**
 * The texts are fixed English constants in this stub, unlike GMF, whose fields are filled from a
 * localized message bundle.
 */
public final class DiagramUIMessages {
	public static final String AddCommand_Label = "Add";
	public static final String SetLocationCommand_Label_Resize = "Resize";
	public static final String Command_CreateRelationship_Label = "Create relationship";
	public static final String Commands_CreateCommand_Connection_Label = "Create connection";
	public static final String CopyToImageDialog_exportToHTML_label = "Export to &HTML";
	public static final String CopyToImageDialog_filename_label = "File &name:";
	public static final String CopyToImageDialog_folder_label = "&Folder:";
	public static final String CopyToImageDialog_overwriteExisting_label = "&Overwrite existing file without warning";
	public static final String CopyToImageDialog_validateFolderText_folderBlank = "The folder is blank.";
	public static final String CopyToImageDialog_validateFolderText_folderInvalid = "The folder is not valid.";
	public static final String CopyToImageDialog_validateFolderText_folderNotExist = "The folder does not exist.";

	private DiagramUIMessages() {
	}
}
