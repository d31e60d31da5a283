/*
 * Builds each workbench window's actions and its menu bar. makeActions runs first: it registers
 * the standard workbench actions, then creates the About action and a customized Preferences
 * action and keeps both in fields. fillMenuBar then lays out File, Edit, five feature menus,
 * Window and Help, and the Window and Help menus reuse those field actions, so makeActions must
 * run before fillMenuBar. The PREFERENCES factory replaces the stock preferences action with an
 * application-specific one that copies the stock action's command id and texts. The Help menu adds
 * browser links and a help-contents action, drops items whose ids are listed as hidden commands,
 * and the feature menus stay visible even while empty.
 */
package com.dradalia.treeagepro.app;

import com.dradalia.treeagepro.ui.commands.OpenApplicationPreferencesAction;
import com.dradalia.treeagepro.ui.configurators.BindingsCustomizer;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.commands.ICommandService;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{
    // Actions - important to allocate these only in makeActions, and then use them
    // in the fill methods. This ensures that the actions aren't recreated
    // when fillActionBars is called with FILL_PROXY.
    private IWorkbenchAction aboutAction;
    /**
     * Set by makeSpecialActions and read by createWindowMenuManager, so it is null until
     * makeActions has run.
     */
    private IWorkbenchAction preferencesAction;

    /**
     * Creates instance of the class.
     *
     * @param configurer provides access to the internal configuration.
     */
    public ApplicationActionBarAdvisor( IActionBarConfigurer configurer )
    {
        super( configurer );
    }

    @Override
    protected void makeActions( IWorkbenchWindow window )
    {
        // Registering hands each action to the advisor, which disposes it with the window and
        // binds it to its command for key bindings.
        register( ActionFactory.CLOSE_ALL.create( window )  );
        register( ActionFactory.SAVE.create( window )       );
        register( ActionFactory.SAVE_ALL.create( window )   );
        register( ActionFactory.SAVE_AS.create( window )    );
        register( ActionFactory.PRINT.create( window )      );

        register( ActionFactory.QUIT.create( window )       );

        register( ActionFactory.UNDO.create( window )       );
        register( ActionFactory.REDO.create( window )       );
        register( ActionFactory.CUT.create( window )        );
        register( ActionFactory.COPY.create( window )       );
        register( ActionFactory.PASTE.create( window )      );
        register( ActionFactory.DELETE.create( window )     );

        register( ActionFactory.NEW_EDITOR.create( window ) );
        register( ActionFactory.SAVE_PERSPECTIVE.create( window   ) );
        register( ActionFactory.CLOSE_PERSPECTIVE.create( window  ) );
        register( ActionFactory.RESET_PERSPECTIVE.create( window  ) );

        register( ActionFactory.DYNAMIC_HELP.create( window  ) );
        register( ActionFactory.HELP_CONTENTS.create( window ) );
        register( ActionFactory.INTRO.create( window ) );

        // Runs after the standard actions and sets the aboutAction and preferencesAction fields
        // that the menu builders need.
        makeSpecialActions( window );
    }

    /**
     * Uses the stock command id, so the customized action answers the same command and key binding
     * as the platform's own Preferences action.
     */
    public static final ActionFactory PREFERENCES = new ActionFactory(
            "preferences", "org.eclipse.ui.window.preferences" )
            {
                @Override
                public IWorkbenchAction create( IWorkbenchWindow win )
                {
                    if( win == null )
                        throw new IllegalArgumentException();
    
                    // The stock action is created only so its command id, description and tooltip
                    // can be copied, and it is disposed right after.
                    IWorkbenchAction action = ActionFactory.PREFERENCES.create( win );
                    IWorkbenchAction customized = new OpenApplicationPreferencesAction( win );
    
                    customized.setId( getId() );
                    customized.setText( Messages.dlg_ApplicationActionBarAdvisor_applicationPreferences );
                    customized.setActionDefinitionId( action.getActionDefinitionId() );
                    customized.setDescription( action.getDescription() );
                    customized.setToolTipText( action.getToolTipText() );
                    action.dispose();
                    // On macOS MOD1 is Command, so the accelerator is Command+comma; on other
                    // platforms it is F12.
                    customized.setAccelerator( Util.isMac() ? SWT.MOD1 | ',' : SWT.F12 );
    
                    return customized;
                }
            };

    private void makeSpecialActions( IWorkbenchWindow window )
    {
        // Kept in a field because the Help menu adds it on platforms other than macOS.
        aboutAction = ActionFactory.ABOUT.create( window );
        register( aboutAction );

        preferencesAction = PREFERENCES.create( window );
        register( preferencesAction );
    }

    @Override
    protected void fillMenuBar( IMenuManager menuBar )
    {
        // File and Edit are added empty here; their ids are the paths under which other
        // contributions can place items.
        MenuManager fileMenu = new MenuManager( Messages.menu_label_file, "treeagepro.app.file" ); //$NON-NLS-1$
        menuBar.add( fileMenu );

        // Edit.
        MenuManager editMenu = new MenuManager( Messages.menu_label_edit, "treeagepro.app.edit" ); //$NON-NLS-1$
        menuBar.add( editMenu );

        // These five menus use MenuManagerEx, so each one still shows while it has no items.
        menuBar.add( new MenuManagerEx( Messages.menu_label_node        , "treeagepro.app.node"     ) ); //$NON-NLS-1$
        menuBar.add( new MenuManagerEx( Messages.menu_label_subtree     , "treeagepro.app.subtree"  ) ); //$NON-NLS-1$
        menuBar.add( new MenuManagerEx( Messages.menu_label_tree        , "treeagepro.app.tree"     ) ); //$NON-NLS-1$
        menuBar.add( new MenuManagerEx( Messages.menu_label_values      , "treeagepro.app.values"   ) ); //$NON-NLS-1$
        menuBar.add( new MenuManagerEx( Messages.menu_label_analysis    , "treeagepro.app.analysis" ) ); //$NON-NLS-1$

        menuBar.add( createWindowMenuManager() );
        menuBar.add( createHelpMenuManager() );
    }

    private MenuManager createWindowMenuManager()
    {
        // The Preferences item goes into prefsGroup, after the additionsGroup separator, so
        // anything contributed to the earlier groups appears above it.
        MenuManager windowMenu = new MenuManager( Messages.menu_label_window, "window" ); //$NON-NLS-1$
        windowMenu.add( new GroupMarker( "startGroup" ) ); //$NON-NLS-1$
        windowMenu.add( new Separator( "additionsGroup" ) ); //$NON-NLS-1$

        ActionContributionItem ci = new ActionContributionItem( preferencesAction );
        windowMenu.add( new Separator( "prefsGroup" ) ); //$NON-NLS-1$
        windowMenu.appendToGroup( "prefsGroup", ci ); //$NON-NLS-1$

        // Refresh the Tree Only command's UI elements whenever the menu is shown.
        windowMenu.addMenuListener( e -> PlatformUI.getWorkbench().getService( ICommandService.class )
                .refreshElements( "org.eclipse.ui.window.showTreeOnly", null ) ); //$NON-NLS-1$
        return windowMenu;
    }

    private MenuManager createHelpMenuManager()
    {
        // allowItem drops any item whose id is in HIDDEN_COMMANDS; items without an id, and all
        // others, go through the base MenuManager check.
        MenuManager helpMenu = new MenuManager( Messages.menu_label_help, "help" ) //$NON-NLS-1$
        {
            // Hides the items whose ids are listed as hidden commands.
            @Override
            protected boolean allowItem( IContributionItem itemToTest )
            {
                String id = itemToTest.getId();
                if( id != null && BindingsCustomizer.HIDDEN_COMMANDS.contains( id ) )
                    return false;

                return super.allowItem( itemToTest );
            }
        };

        // The About item is added to this menu only on platforms other than macOS.
        if( !Util.isMac() )
        {
            IContributionItem aboutActionItem = new ActionContributionItem( aboutAction );
            helpMenu.add( aboutActionItem );
        }

        // The markers and separators below are named anchors in a fixed order; that order decides
        // where items contributed to each group appear relative to the built-in items.
        helpMenu.add( new GroupMarker( "licenseGroup" ) ); //$NON-NLS-1$

        helpMenu.add( new Separator( "submitGroup" ) ); //$NON-NLS-1$
        // browseAction opens this address in the operating system's default handler when the item
        // is chosen.
        helpMenu.add( new ActionContributionItem( browseAction( "Submit Support Request", "https://www.vendor.example/app-support-request" ) ) ); //$NON-NLS-1$

        helpMenu.add( new GroupMarker( "errorLogGroup" ) ); //$NON-NLS-1$

        helpMenu.add( new Separator( "slidesGroup" ) ); //$NON-NLS-1$

        helpMenu.add( new GroupMarker( "helpGroup" ) ); //$NON-NLS-1$

        // Placed directly after the helpGroup marker, so items contributed to helpGroup appear
        // just above it.
        helpMenu.add( new ActionContributionItem( new HelpAction() ) );

        helpMenu.add( new GroupMarker( "assistantsGroup" ) ); //$NON-NLS-1$
        helpMenu.add( new GroupMarker( "linksGroup"      ) ); //$NON-NLS-1$

        helpMenu.add( new ActionContributionItem( browseAction( "Demos",    "https://www.vendor.example/app-demos"    ) ) ); //$NON-NLS-1$
        helpMenu.add( new ActionContributionItem( browseAction( "Training", "https://www.vendor.example/app-training" ) ) ); //$NON-NLS-1$

        helpMenu.add( new GroupMarker( "welcomeGroup" ) ); //$NON-NLS-1$
        helpMenu.add( new Separator( "updateGroup" ) ); //$NON-NLS-1$

        return helpMenu;
    }

    /**
     * Builds a new action on each call; running it passes the address to Program.launch, which
     * opens it in the system's default handler.
     */
    private static Action browseAction( String text, final String url )
    {
        return new Action( text )
        {
            @Override
            public void run()
            {
                Program.launch( url );
            }
        };
    }

    /**
     * The label text after the tab shows F1 as the shortcut hint. setAccelerator keeps an assigned
     * key only on macOS and ignores it on other platforms.
     */
    private static final class HelpAction extends Action
    {
        private HelpAction()
        {
            super( "Help\tF1", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor( "IMG_LCL_LINKTO_HELP" ) );
        }

        @Override
        public void setAccelerator( int keycode )
        {
            if( Util.isMac() )
                super.setAccelerator( keycode );
        }

        @Override
        public void run()
        {
            // With a null display, BusyIndicator uses the current thread's display to show a busy
            // cursor while help is displayed.
            BusyIndicator.showWhile( null, () -> PlatformUI.getWorkbench().getHelpSystem().displayHelp() );
        }
    }

    private static class MenuManagerEx extends MenuManager
    {
        public MenuManagerEx( String menuText, String id )
        {
            super( menuText, id );
        }

        @Override
        public boolean isVisible()
        {
            // An empty menu is always visible. One with items defers to MenuManager, which can
            // hide it, for example when none of its items are visible.
            if( getItems().length == 0 || super.isVisible() )
                return true;

            return false;
        }
    }
}
