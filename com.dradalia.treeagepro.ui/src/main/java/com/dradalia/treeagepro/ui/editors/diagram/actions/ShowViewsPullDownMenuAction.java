/*
 * Builds a toolbar pulldown of workbench views and opens whichever one is chosen. The menu is
 * built from the view registry on the first getMenu call and cached in a field, so both getMenu
 * overloads return that same menu until dispose. Each leaf item carries its view id as widget
 * data, and one shared listener reads that id back to show, activate and restore the view.
 * runWithEvent pops the menu up just below the clicked toolbar item.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

/**
 * Toolbar pulldown listing registered workbench views in three groups. Main holds ids containing
 * "dradalia" or listed in NON_DRADALIA_VIEWS. "More" holds MORE_VIEWS. "Other" holds the rest,
 * except HIDDEN_VIEWS.
 */
public class ShowViewsPullDownMenuAction implements IWorkbenchWindowPulldownDelegate2, IActionDelegate2
{
    /**
     * Matched with contains, so it may appear anywhere in the id and case must match:
     * "com.dradalia.treeagepro.ui.views.Comments" matches, while "Dradalia" would not.
     */
    private static final String DRADALIA_PREFIX = "dradalia";
    public static final String ACTION_ID = "com.dradalia.treeagepro.ui.perspectives.toolbar.ViewsPullDownAction";

    /**
     * Built lazily and then reused; whichever getMenu overload runs first decides the parent the
     * menu is created under.
     */
    private Menu showViewsPulldownMenu;

    /**
     * Views whose ids lack "dradalia" that still belong in the main group.
     */
    private static final ImmutableSet<String> NON_DRADALIA_VIEWS = ImmutableSet.of("org.eclipse.pde.runtime.LogView",
            "org.eclipse.ui.console.ConsoleView",
            "org.eclipse.search.ui.views.SearchView",
            "org.eclipse.help.ui.HelpView");

    /**
     * Consulted only for the "Other" group. An id listed here still lands in the main or "More"
     * group if it qualifies for one of them.
     */
    private static final ImmutableSet<String> HIDDEN_VIEWS = ImmutableSet.of("org.eclipse.ui.internal.introview",
            "org.eclipse.debug.ui.MemoryView",
            "org.eclipse.debug.ui.ModuleView",
            "org.eclipse.debug.ui.RegisterView",
            "org.eclipse.team.sync.views.SynchronizeView",
            "org.eclipse.ui.cheatsheets.views.CheatSheetView",
            "org.eclipse.ui.texteditor.TemplatesView",
            "org.eclipse.ui.views.TaskList",
            "org.eclipse.wst.jsdt.callhierarchy.view",
            "org.eclipse.wst.jsdt.ui.JavadocView",
            "org.eclipse.wst.jsdt.ui.SourceView",
            "org.eclipse.wst.xml.ui.contentmodel.view",
            "org.eclipse.wst.xml.ui.views.annotations.XMLAnnotationsView",
            "org.eclipse.gef.ui.palette_view");

    /**
     * Takes precedence over the main group. LogView is also in NON_DRADALIA_VIEWS, but it ends up
     * under "More".
     */
    private static final ImmutableSet<String> MORE_VIEWS = ImmutableSet.of("org.eclipse.pde.runtime.LogView",
            "com.dradalia.treeagepro.ui.views.Comments",
            "com.dradalia.treeagepro.diagram.editor.view.DiagramProperties",
            "com.dradalia.treeagepro.ui.views.GlobalTrackerProperties",
            "com.dradalia.treeagepro.ui.ContentOutline",
            "com.dradalia.treeagepro.ui.views.ValidationLogView",
            "com.dradalia.treeagepro.ui.views.NewsFeed",
            "com.dradalia.treeagepro.ui.views.PlayerDesign",
            "com.dradalia.treeagepro.ui.views.PlayerAnalysis",
            "com.dradalia.treeagepro.ui.views.Explorer");

    @Override
    public Menu getMenu(Menu parent)
    {
        // Built once; later calls return the cached menu even when given a different parent.
        if (showViewsPulldownMenu == null)
        {
            showViewsPulldownMenu = createViewsMenu(new Menu(parent));
        }
        return showViewsPulldownMenu;
    }

    @Override
    public Menu getMenu(Control parent)
    {
        if (showViewsPulldownMenu == null)
        {
            showViewsPulldownMenu = createViewsMenu(new Menu(parent));
        }
        return showViewsPulldownMenu;
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        // no-op
    }

    @Override
    public void dispose()
    {
        // There is nothing to dispose if getMenu was never called.
        if (showViewsPulldownMenu != null)
        {
            showViewsPulldownMenu.dispose();
        }
    }

    @Override
    public void init(IAction action)
    {
        // no-op
    }

    @Override
    public void run(IAction action)
    {
        // no-op
    }

    @Override
    public void runWithEvent(IAction action, Event event)
    {
        // Only toolbar clicks show the menu; for any other widget this does nothing.
        if (event.widget instanceof ToolItem)
        {
            ToolItem toolItem = (ToolItem) event.widget;
            IMenuCreator menuCreator = action.getMenuCreator();
            if (menuCreator != null)
            {
                // Asks the action's menu creator for a menu under the toolbar, which may be this
                // delegate's cached menu.
                Menu menu = menuCreator.getMenu(toolItem.getParent());
                if (menu != null)
                {
                    // Anchored at the event point moved down by the item's height, then converted
                    // from toolbar to display coordinates. For example, a click at (40, 0) on an
                    // item 24 pixels high places the menu at toolbar point (40, 24).
                    Point loc = new Point(event.x, event.y + toolItem.getBounds().height);
                    loc = toolItem.getParent().toDisplay(loc);
                    menu.setLocation(loc.x, loc.y);
                    menu.setVisible(true);
                }
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // no-op
    }

    /**
     * The three groups do not overlap: main excludes "More" ids, and "Other" excludes both lists
     * as well as HIDDEN_VIEWS. That is why "Other" is computed last. Each group is sorted by
     * label.
     */
    private static Menu createViewsMenu(Menu menu)
    {
        IViewRegistry viewRegistry = PlatformUI.getWorkbench().getViewRegistry();
        IViewDescriptor[] allViews = viewRegistry.getViews();

        List<IViewDescriptor> mainViews = filterViewDescriptors(allViews, ShowViewsPullDownMenuAction::isMainView);
        List<IViewDescriptor> moreViews = filterViewDescriptors(allViews, ShowViewsPullDownMenuAction::isMoreView);
        List<IViewDescriptor> otherViews = filterViewDescriptors(allViews,
                descriptor -> isOtherView(descriptor, mainViews, moreViews));

        // One listener instance is shared by every item in the menu and its submenus.
        SelectionListener checkSelectionListener = getCheckSelectionListener();
        addMenuItems(menu, mainViews, checkSelectionListener);
        // Main items go straight into the menu. "More" and "Other" each become a separator plus a
        // cascade submenu, and either is left out when empty.
        addSubmenu(menu, moreViews, "More", checkSelectionListener);
        addSubmenu(menu, otherViews, "Other", checkSelectionListener);

        return menu;
    }

    private static void addSubmenu(Menu menu, List<IViewDescriptor> views, String menuTitle,
            SelectionListener checkSelectionListener)
    {
        if (!views.isEmpty())
        {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem viewsItem = new MenuItem(menu, SWT.CASCADE | SWT.DROP_DOWN);
            viewsItem.setText(menuTitle);
            // The cascade item stores its title, not a view id, as data; the shared listener is
            // never added to this item.
            viewsItem.setData(menuTitle);
            Menu submenu = new Menu(viewsItem);
            viewsItem.setMenu(submenu);
            addMenuItems(submenu, views, checkSelectionListener);
        }
    }

    private static List<IViewDescriptor> filterViewDescriptors(IViewDescriptor[] allViews,
            Predicate<IViewDescriptor> filterPredicate)
    {
        // Sorted by label using String's natural order, which is case-sensitive, so uppercase
        // labels come before lowercase ones.
        return Stream.of(allViews)
                .filter(filterPredicate)
                .sorted(Comparator.comparing(IViewDescriptor::getLabel))
                .toList();
    }

    private static boolean isMainView(IViewDescriptor viewDescriptor)
    {
        String id = viewDescriptor.getId();
        // For example, LogView passes this check through NON_DRADALIA_VIEWS, but because it is in
        // MORE_VIEWS the next line sends it to "More".
        if (!id.contains(DRADALIA_PREFIX) && !NON_DRADALIA_VIEWS.contains(id))
        {
            // only DradaLia views and some non-DradaLia views should be included in main views
            return false;
        }

        // some views can be in more views; if so, don't put them in main views
        return !isMoreView(viewDescriptor);
    }

    private static boolean isMoreView(IViewDescriptor viewDescriptor)
    {
        return MORE_VIEWS.contains(viewDescriptor.getId());
    }

    private static boolean isOtherView(IViewDescriptor viewDescriptor, List<IViewDescriptor> mainViews,
            List<IViewDescriptor> moreViews)
    {
        // do not include them if they're a main/more view or one that should be hidden
        String id = viewDescriptor.getId();
        // Checked against the already built lists by descriptor equality, while HIDDEN_VIEWS is
        // checked by id.
        return !mainViews.contains(viewDescriptor) && !moreViews.contains(viewDescriptor) && !HIDDEN_VIEWS.contains(id);
    }

    private static void addMenuItems(Menu menu, List<IViewDescriptor> views, SelectionListener checkSelectionListener)
    {
        views.forEach(viewDescriptor -> {
            String viewId = viewDescriptor.getId();
            MenuItem viewMenuItem = new MenuItem(menu, SWT.PUSH);

            // The console view's label gets a " (Debug)" suffix; every other view keeps its
            // registry label.
            if ("org.eclipse.ui.console.ConsoleView".equals(viewId))
            {
                viewMenuItem.setText(viewDescriptor.getLabel() + " (Debug)");
            }
            else
            {
                viewMenuItem.setText(viewDescriptor.getLabel());
            }
            viewMenuItem.setImage(DradaLiaIconProvider.getImageFromRegistry(viewDescriptor.getImageDescriptor(), viewId));
            // This id is what the selection listener reads back to find the view.
            viewMenuItem.setData(viewId);
            viewMenuItem.addSelectionListener(checkSelectionListener);
        });
    }

    private static SelectionListener getCheckSelectionListener()
    {
        return SelectionListener.widgetSelectedAdapter((selectionEvent) -> {
            IWorkbench workbench = PlatformUI.getWorkbench();
            try
            {
                // The data is the view id set in addMenuItems. An id the registry does not know
                // fails the assertion, and the resulting exception is caught and logged below.
                String viewId = (String) selectionEvent.widget.getData();
                IViewRegistry viewRegistry = workbench.getViewRegistry();
                IViewDescriptor vd = viewRegistry.find(viewId);
                Assert.isLegal(vd != null, "incorrect view state");

                IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
                // VIEW_CREATE creates the view if needed without necessarily making it visible or
                // active. The view is therefore activated explicitly, and the now active part is
                // then set to the restored state.
                IViewPart vp = activePage.showView(vd.getId(), null, IWorkbenchPage.VIEW_CREATE);
                activePage.activate(vp);
                activePage.setPartState(activePage.getActivePartReference(), IWorkbenchPage.STATE_RESTORED);
            }
            catch (Exception e)
            {
                // Any failure, including a failed assertion, is logged with an empty message.
                LoggingUtil.getLog().error("", e);
            }
        });
    }
}
