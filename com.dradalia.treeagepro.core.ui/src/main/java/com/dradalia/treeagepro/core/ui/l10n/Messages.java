/*
 * Supplies this plugin's translated user-interface texts as plain static fields, which NLS fills
 * from the Messages properties files once the class is first touched. Callers read the fields
 * directly, without a lookup method. SaveAsImageDialog, for example, takes its shell title and its
 * width, height and quality labels from here, so a field must hold text by the time a dialog
 * builds its controls. The static initializer runs before any field can be read, so a caller needs
 * no separate setup call.
 */
package com.dradalia.treeagepro.core.ui.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the translated strings of this plugin. NLS fills every public static String field from the
 * bundle when the class is first used, so the fields must stay public, static and non-final.
 */
public final class Messages extends NLS {
    /**
     * Base name of the properties files in this package: Messages.properties plus locale variants
     * such as Messages_de.properties, picked by the current locale.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.core.ui.l10n.Messages"; //$NON-NLS-1$

    /**
     * Each field name is its property key verbatim, so renaming a field means renaming the key in
     * every properties file. A field with no key gets a "missing message" placeholder and a logged
     * warning instead of staying null, and a key with no field is never used.
     */
    public static String Application_ContinueAnyway;
    public static String Application_StartedFromDMG;
    public static String Application_WorkspaceUnavailable;
    public static String Application_WorkspaceInUse;
    public static String Application_WorkspaceCannotBeSet;
    public static String Application_SelectOtherWorkspace;
    public static String Application_Exit;

    public static String FileDialogs_allTreeFiles;
    public static String FileDialogs_allDradaliaFiles;
    public static String FileDialogs_playerModelFiles;
    public static String FileDialogs_fileNotFound;
    public static String FileDialogs_nontree_dradalia200x_files;
    public static String FileDialogs_ok;
    public static String FileDialogs_dradalia2010Files;
    public static String FileDialogs_dradaliaPro200xFiles;
    public static String FileDialogs_wrongFolderWarning;
    public static String dlg_BasePrintDialog_button_preferences;
    public static String dlg_BasePrintDialog_group_print;
    public static String dlg_BasePrintDialog_group_printRange;
    public static String dlg_BasePrintDialog_group_copies;
    public static String dlg_BasePrintDialog_group_status;
    public static String dlg_BasePrintDialog_label_collate;
    public static String dlg_BasePrintDialog_label_from;
    public static String dlg_BasePrintDialog_label_numberOfCopies;
    public static String dlg_BasePrintDialog_label_printerName;
    public static String dlg_BasePrintDialog_label_to;
    /**
     * The key keeps the spelling prinRangePages, and each properties file must use that exact
     * spelling for NLS to fill this field.
     */
    public static String dlg_BasePrintDialog_radio_prinRangePages;
    public static String dlg_BasePrintDialog_radio_printRangeAll;
    public static String dlg_BasePrintDialog_title;
    public static String dlg_VariablesToExcelAction_Comment;
    public static String dlg_VariablesToExcelAction_DefaultDefinition;
    public static String dlg_VariablesToExcelAction_DefinitionAt;
    public static String dlg_VariablesToExcelAction_Description;
    public static String dlg_VariablesToExcelAction_High;
    public static String dlg_VariablesToExcelAction_Low;
    public static String dlg_VariablesToExcelAction_no;
    public static String dlg_VariablesToExcelAction_ShowDefinitions;
    public static String dlg_VariablesToExcelAction_VariableName;
    public static String dlg_VariablesToExcelAction_yes;
    public static String dlg_TrackersToExcelAction_Comment;
    public static String dlg_TrackersToExcelAction_DefinitionAt;
    public static String dlg_TrackersToExcelAction_Description;
    public static String dlg_TrackersToExcelAction_InitialValue;
    public static String dlg_TrackersToExcelAction_no;
    public static String dlg_TrackersToExcelAction_ShowDefinitions;
    public static String dlg_TrackersToExcelAction_TrackerName;
    public static String dlg_TrackersToExcelAction_yes;
    public static String dlg_DistributionsToExcelAction_Description;
    public static String dlg_DistributionsToExcelAction_DistributionName;
    public static String dlg_DistributionsToExcelAction_HelpExplanation;
    public static String dlg_DistributionsToExcelAction_Index;
    public static String dlg_DistributionsToExcelAction_Option;
    public static String dlg_DistributionsToExcelAction_ParamI;
    public static String dlg_DistributionsToExcelAction_PythonClass;
    public static String dlg_DistributionsToExcelAction_Rate;
    public static String dlg_DistributionsToExcelAction_SampleRate;
    public static String dlg_DistributionsToExcelAction_See;
    public static String dlg_DistributionsToExcelAction_Type;
    public static String dlg_TablesToExcelAction_Comment;
    public static String dlg_TablesToExcelAction_DefaultColumn;
    public static String dlg_TablesToExcelAction_Description;
    public static String dlg_TablesToExcelAction_Index;
    public static String dlg_TablesToExcelAction_MissingRows;
    public static String dlg_TablesToExcelAction_OutOfRange;
    public static String dlg_TablesToExcelAction_TableName;
    public static String dlg_TablesToExcelAction_Value;
    public static String dlg_AbstractToExcelAction_OriginalName;
    public static String dlg_AbstractToExcelAction_Changed;
    public static String dlg_AbstractToExcelAction_ExportedFrom;
    public static String dlg_CreateModelDocumentationDialog_vars;
    public static String dlg_CreateModelDocumentationDialog_trackers;
    public static String dlg_CreateModelDocumentationDialog_distributions;
    public static String dlg_CreateModelDocumentationDialog_tables;
    public static String LicenseModeUtil_licenseInformation;
    public static String LicenseModeUtil_SavingNotAvailable;
    public static String LicenseModeUtil_PrintNotAvailable;
    public static String LicenseModeUtil_UnableToPerformAction;
    public static String LicenseModeUtil_ActiveMaintenanceOrAnnualRequired;
    public static String SaveDiagramAsImageAction_cannotSaveDiagram;
    public static String SaveDiagramAsImageAction_copyCouldNotBeCompleted;
    public static String SaveDiagramAsImageAction_copyProblem;
    public static String SaveDiagramAsImageAction_outOfMemoryMessage;
    public static String dlg_SwitchWorkspaceHandler_ClientWillNowRestart;
    public static String dlg_SwitchWorkspaceHandler_titleSwitchWorkspace;
    public static String ImageDimensionsComposite_ImageDimensions;
    public static String ImageDimensionsComposite_LockAspectRatio;
    public static String ImageDimensionsComposite_Width;
    public static String ImageDimensionsComposite_Height;
    public static String ImageDimensionsComposite_Scale;
    public static String ImageDimensionsComposite_ScaleDescription;
    /**
     * SaveAsImageDialog sets this as the shell title in configureShell, which runs before its
     * controls are built.
     */
    public static String SaveAsImageDialog_SaveAsImage;
    /**
     * SaveAsImageDialog shows this label beside the width text field, which starts out holding the
     * width passed to setWidth.
     */
    public static String SaveAsImageDialog_ImageWidth;
    /**
     * SaveAsImageDialog shows this label beside the height text field; the label gets a copy of
     * the grid data with a width hint of 120.
     */
    public static String SaveAsImageDialog_ImageHeight;
    /**
     * SaveAsImageDialog appends ": " to this text before passing it to
     * DialogUtilities.createScaleAndLabel, so a colon at the end of a translation would show
     * twice. The scale under it is shown only while JPEG is the chosen format.
     */
    public static String SaveAsImageDialog_Quality;
    public static String dlg_AbstractSaveDialog_CannotWrite;
    public static String dlg_AbstractSaveDialog_CreateNewFolder;
    public static String dlg_AbstractSaveDialog_CreatingFolderMessage;
    public static String dlg_AbstractSaveDialog_NewFolder;
    public static String dlg_AbstractSaveDialog_Save;
    public static String dlg_AbstractSaveDialog_ShowOnlyWorkspaceContent;
    public static String dlg_AbstractSaveDialog_Type;
    public static String dlg_AbstractSaveDialog_UnableToMakeDirectory;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated. The static initializer runs on first access to any field, so the values
     * are already filled whenever one is read.
     */
    private Messages() {
    }
}
