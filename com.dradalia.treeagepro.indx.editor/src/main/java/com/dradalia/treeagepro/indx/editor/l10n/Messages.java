/*
 * Exposes localized strings as public static fields that Eclipse NLS fills from the properties
 * bundle named by BUNDLE_NAME when the class is first loaded. Callers read the fields directly,
 * and NLS matches each field name to a key of the same name.
 */
package com.dradalia.treeagepro.indx.editor.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * A class with static fields that allows localized accessing to resources
 * from the Messages.properties file.
 */
public final class Messages extends NLS {
    /**
     * Base name of the properties bundle, given as a class-path qualified name without the
     * extension; the message keys must sit in that file.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.indx.editor.l10n.Messages";
    
    public static String dlg_FontsPage_Sample;
    public static String dlg_FontsPage_Sample2;
    
    static {
        // Runs once on class load and assigns every public static String field. Fields declared
        // below this block keep the loaded values because none of them has an initializer that
        // would run afterwards.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private so the class serves only as a holder of static message fields.
     */
    private Messages() {
        // Do not instantiate
    }

    public static String ConvertToTreeAction_ConvertToTere;

    public static String DiagxDiagramLauncher_diagxConversionMessage;

    public static String ConvertToTreeAction_Error_BadBranches;

    public static String ConvertToTreeAction_Error_DiagramIncomplete;

    public static String ConvertToTreeAction_Error_Endnodes;

    public static String ConvertToTreeAction_Error_InfluenceLoop;


	public static String InfluenceNodeVariableDialog_numberFormatError;

	public static String InfluenceNodeVariableDialog_numberFormatErrorMessage;

	public static String InfluenceNodeVariableDialog_lowValue;

	public static String InfluenceNodeVariableDialog_highValue;

	public static String InfluenceNodeVariableDialog_variable;

	public static String InfluenceNodeVariableDialog_variableAlreadyExist;

	public static String InfluenceNodeVariableDialog_editNodeVariable;

	public static String InfluenceNodeVariableDialog_baselineValue;

	public static String ConvertToTreeAction_Error;
}
