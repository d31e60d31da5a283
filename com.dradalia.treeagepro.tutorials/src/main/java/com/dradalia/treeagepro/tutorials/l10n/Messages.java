/*
 * Holds localized UI strings for the tutorials plugin as public static fields, which Eclipse's NLS
 * fills once when the class is first loaded, using the properties bundle named by BUNDLE_NAME.
 */
package com.dradalia.treeagepro.tutorials.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * The message container named {@code Messages}.
 */
public final class Messages extends NLS {
    /**
     * The base name for {@code Messages}.
     */
    private static final String BUNDLE_NAME = "com.dradalia.treeagepro.tutorials.l10n.Messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle exactly, because NLS assigns values by
     * reflection on field names; renaming one side alone leaves the string unresolved.
     */
    public static String dgr_CopyTutorialsAction_TutorialProject;
    public static String dgr_CopyTutorialsAction_NewProject;
    public static String dgr_CopyTutorialsAction_OIProject;

    public static String action_TutorialsManageJob_createProjectTask;
    public static String action_TutorialsManageJob_copyTaskName;
    public static String action_TutorialsManageJob_updateTitle;
    public static String action_TutorialsManageJob_updateMessage;
    public static String action_TutorialsManageJob_jobName0;

    public static String TutorialTemplatesProvider_tutorialFileTemplates;

    public static String TutorialWizard_copyTutorialExamples;
    public static String TutorialWizard_enterPrjName;
    public static String TutorialWizard_newProject;
    public static String TutorialWizard_ProjectAlreadyExist;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so no instances exist; the fields are only ever read statically.
     */
    private Messages() {
    }
}
