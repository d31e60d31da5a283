package com.dradalia.treeagepro.ui.configurators;

import com.dradalia.treeagepro.ui.editors.diagram.actions.SaveOutputAction;
import com.dradalia.treeagepro.ui.views.ViewHelpAction;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BlockTextSelection;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.console.ConsoleMessages;
import org.eclipse.ui.internal.console.ConsolePluginImages;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.internal.console.IConsoleHelpContextIds;
import org.eclipse.ui.internal.console.IOConsoleViewer;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * A console page with multiple tabs and a tab for each thread
 */
public final class MultiTabConsolePage extends Page implements IAdaptable {


  /**
   * Action to clear the contents of the console
   */
  private CustomClearOutputAction fClearOutputAction;

  /**
   * Clears every thread console at once, not only the tab that is currently shown.
   */
  final class CustomClearOutputAction extends Action {

    /**
     * Constructs the clear console action
     */
    private CustomClearOutputAction() {
      super(ConsoleMessages.ClearOutputAction_title);
      setToolTipText(ConsoleMessages.ClearOutputAction_toolTipText);
      setHoverImageDescriptor(ConsolePluginImages.getImageDescriptor("IMG_LCL_CLEAR"));
      setDisabledImageDescriptor(ConsolePluginImages.getImageDescriptor("IMG_DLCL_CLEAR"));
      setImageDescriptor(ConsolePluginImages.getImageDescriptor("IMG_ELCL_CLEAR"));
      PlatformUI.getWorkbench().getHelpSystem().setHelp(this, IConsoleHelpContextIds.CLEAR_CONSOLE_ACTION);
    }

    /**
     * @see IAction#run()
     */
    @Override
    public void run() {
      fConsoles.forEach(IOConsole::clearConsole);
    }

  }

  /**
   * Redeclaring copyMarkedRegion in this package makes the protected method callable from
   * CustomCopyAction, which cannot reach the inherited one from here.
   */
  private static final class IOConsoleViewer2 extends IOConsoleViewer {
    public IOConsoleViewer2(Composite composite, TextConsole console) {
      super(composite, console);
    }

    @Override
    protected void copyMarkedRegion(boolean clipboard) {
      super.copyMarkedRegion(clipboard);
    }
  }


  /**
   * Action to select all of the contents of the console
   */
  final class CustomSelectAllAction extends Action implements IUpdate {

    CustomSelectAllAction() {
      super();
      setText(ConsoleMessages.TextConsolePage_SelectAllText);
      setToolTipText(ConsoleMessages.TextConsolePage_SelectAllDescrip);
      setDescription(ConsoleMessages.TextConsolePage_SelectAllDescrip);
      update();
    }

    /**
     * @see IAction#run()
     */
    @Override
    public void run() {
      // only work on focused console
      getCurrentViewer().ifPresent(v -> {
        IDocument document = v.getDocument();
        if (document != null) {
          // A block selection is a rectangle from line 0, column 0 to the last line, column 1000,
          // so columns past 1000 are not included.
          if (v.getTextWidget().getBlockSelection()) {
            // In block selection mode select a rectangle covering all lines
            v.setSelection(new BlockTextSelection(document, 0, 0, document.getNumberOfLines() - 1, 1000,
              v.getTextWidget().getTabs()));
          } else {
            // A plain range from offset 0 over the whole length covers every line, whatever its
            // width.
            v.setSelectedRange(0, document.getLength());
          }
        }
      });
    }


    @Override
    public void update() {
      // Always enabled, even when the document is empty.
      setEnabled(true);
    }

  }

  /**
   * Action to copy selected contents from the console
   */
  final class CustomCopyAction extends Action implements IUpdate {

    CustomCopyAction() {
      super();
      setText(ConsoleMessages.TextConsolePage_CopyText);
      setToolTipText(ConsoleMessages.TextConsolePage_CopyDescrip);
      setDescription(ConsoleMessages.TextConsolePage_CopyDescrip);
      update();
    }

    @Override
    public void update() {
      // With no current viewer (before createControl or after disposal) the enabled state is left
      // as it was.
      getCurrentViewer().ifPresent(v -> setEnabled(v.getTextWidget().getSelectionCount() > 0));
    }

    /**
     * @see IAction#run()
     */
    @Override
    public void run() {
      // copy from the focused console
      getCurrentViewer().ifPresent(v -> {
        // With nothing selected, the viewer's marked region is copied instead. Only
        // IOConsoleViewer2 offers this, and createViewer builds only that type.
        if (v.getTextWidget().getSelectionCount() == 0) {
          if (v instanceof IOConsoleViewer2) {
            ((IOConsoleViewer2) v).copyMarkedRegion(false);
          }
        } else {
          v.getTextWidget().copy();
        }
      });
    }
  }


  /**
   * Index i is the console for tab i. It must hold at least numTabs entries, or createControl
   * fails on fConsoles.get(i).
   */
  private List<MessageConsole> fConsoles;
  /**
   * Text viewers - one for each tab
   */
  private List<IOConsoleViewer> fViewers = new ArrayList<>();
  /**
   * The parent console view
   */
  private IConsoleView consoleView;
  /**
   * A map of action ids to viewer specific actions or global actions
   */
  private final Map<String, IAction> actions = new HashMap<>();
  private CTabFolder folder;
  private final int numTabs;

  private MenuManager fMenuManager;

  /**
   * Selection change listener
   */
  private final ISelectionChangedListener selectionChangedListener = event ->
    // Update the actions when the selection changes
    actions.values().forEach(MultiTabConsolePage::updateAction);

  public MultiTabConsolePage(List<MessageConsole> fConsoles, IConsoleView consoleView, int numTabs) {
    this.numTabs = numTabs;
    this.fConsoles = fConsoles;
    this.consoleView = consoleView;
  }

  /**
   * Each thread has a tab
   */
  @Override
  public void createControl(Composite composite) {
    folder = new CTabFolder(composite, SWT.BORDER);

    GridData tabLayoutData = new GridData();
    tabLayoutData.horizontalAlignment = GridData.FILL;
    tabLayoutData.grabExcessHorizontalSpace = true;
    tabLayoutData.verticalAlignment = GridData.FILL;
    tabLayoutData.grabExcessVerticalSpace = false;
    folder.setLayoutData(tabLayoutData);

    folder.setSimple(false);
    folder.setUnselectedCloseVisible(false);
    folder.setTabHeight(22);

    // Tab switches refresh every action and hand the site's selection provider to the shown viewer.
    folder.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Action state changes depending on the selection
        actions.values().forEach(MultiTabConsolePage::updateAction);
        getCurrentViewer().ifPresent(getSite()::setSelectionProvider);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        MultiTabConsolePage.this.textChanged();
      }
    });

    // Tab i, console i and viewer i are created together, which keeps fViewers aligned with the
    // tab indices.
    for (int i = 0; i < numTabs; i++) {
      CTabItem tab = new CTabItem(folder, SWT.CLOSE);
      tab.setText(fConsoles.get(i).getName());
      // The close button is hidden even though the item has the SWT.CLOSE style, so tabs cannot be
      // closed.
      tab.setShowClose(false);

      // Each thread console has a viewer
      IOConsoleViewer viewer = createViewer(folder, fConsoles.get(i));
      fViewers.add(viewer);
      viewer.setConsoleWidth(fConsoles.get(i).getConsoleWidth());
      viewer.setTabWidth(fConsoles.get(i).getTabWidth());
      // Set the viewer's control to be the tab item
      tab.setControl(viewer.getControl());
    }
    // Selects the first tab so getCurrentViewer has a valid index from the start.
    folder.setSelection(0);
    folder.redraw();
    // The actions must exist before configureToolBar, which adds fClearOutputAction, and before
    // the context menu reads the actions map.
    createActions();
    createContextMenu();
    getCurrentViewer().ifPresent(getSite()::setSelectionProvider);
    configureToolBar(getSite().getActionBars().getToolBarManager());
  }

  @Override
  public void init(IPageSite pageSite) {
    super.init(pageSite);
    pageSite.getActionBars().getToolBarManager().add(new ViewHelpAction(ViewsHelpContants.CONSOLE));
  }

  private void createContextMenu() {
    String id = MessageConsole.class.getCanonicalName() + ".#ContextMenu_MultiTab";
    fMenuManager = new MenuManager("#ContextMenu_MultiTab", id);
    // The menu is emptied and refilled by contextMenuAboutToShow each time it opens.
    fMenuManager.setRemoveAllWhenShown(true);
    fMenuManager.addMenuListener(this::contextMenuAboutToShow);
    // One menu manager serves all viewers, but each viewer's control gets its own Menu.
    fViewers.forEach(v -> {
      // Register the right click context menu with the selection provider
      v.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
      v.addTextListener(textListener);
      // Called once per viewer; createControl then sets the selected tab's viewer as provider.
      getSite().setSelectionProvider(v);
      Menu contextMenu = fMenuManager.createContextMenu(v.getControl());
      v.getControl().setMenu(contextMenu);
    });
  }

  /**
   * Fills the context menu with the copy, select all and find actions
   */
  private void contextMenuAboutToShow(IMenuManager manager) {
    // Depends on createActions having registered these ids through setGlobalAction.
    manager.add(actions.get(ActionFactory.COPY.getId()));
    manager.add(actions.get(ActionFactory.SELECT_ALL.getId()));
    manager.add(actions.get(ActionFactory.FIND.getId()));
  }

  private final ITextListener textListener = event -> textChanged();

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getAdapter(Class<T> required) {
    // tie in to find/replace action on command UI
    if (IFindReplaceTarget.class.equals(required)) {
      // The find/replace target follows the selected tab. It is null when there is no folder or it
      // is disposed.
      IFindReplaceTarget target = getCurrentViewer().map(TextViewer::getFindReplaceTarget).orElse(null);
      return (T) target;
    }
    if (Widget.class.equals(required)) {
      return (T) getCurrentViewer().map(TextViewer::getTextWidget).orElse(null);
    }
    // All other adapter types get null.
    return null;
  }

  /**
   * Creates the clear, select all, copy and find/replace actions
   */
  private void createActions() {
    // Clear output
    fClearOutputAction = new CustomClearOutputAction();

    // Select all text
    final IActionBars actionBars = getSite().getActionBars();
    IAction action = new CustomSelectAllAction();
    action.setActionDefinitionId(ActionFactory.SELECT_ALL.getCommandId());
    setGlobalAction(actionBars, ActionFactory.SELECT_ALL.getId(), action);

    // Copy
    action = new CustomCopyAction();
    action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
    action.setActionDefinitionId(ActionFactory.COPY.getCommandId());
    setGlobalAction(actionBars, ActionFactory.COPY.getId(), action);

    // Find/replace
    ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();
    // The prefix selects the action's labels in the console bundle. The console view is the part
    // the action searches in.
    action = new FindReplaceAction(bundle, "find_replace_action_", consoleView);
    setGlobalAction(actionBars, ActionFactory.FIND.getId(), action);

    // Update the toolbars
    actionBars.updateActionBars();
  }

  /**
   * There was a change is the text in at least one of the consoles
   */
  private void textChanged() {
    // Only the find action is refreshed here. It is null until createActions has registered it.
    IUpdate action = (IUpdate) actions.get(ActionFactory.FIND.getId());
    if (action != null) {
      action.update();
    }
  }

  /**
   * Register an action to respond to selection change in the active viewer
   */
  private void setGlobalAction(IActionBars actionBars, String actionID,
                               IAction action) {
    // A second registration under the same id replaces the earlier action.
    actions.put(actionID, action);
    actionBars.setGlobalActionHandler(actionID, action);
  }

  /**
   * Updates the action depending on the selection in the text viewer
   */
  private static void updateAction(IAction action) {
    if (action instanceof IUpdate) {
      ((IUpdate) action).update();
    }
  }

  private void configureToolBar(IToolBarManager mgr) {
    // The "outputGroup" group must already exist in the toolbar.
    mgr.appendToGroup("outputGroup", fClearOutputAction);
    mgr.appendToGroup("outputGroup", new SaveOutputAction());
  }

  private static IOConsoleViewer createViewer(Composite parent, TextConsole console) {
    IOConsoleViewer viewer = new IOConsoleViewer2(parent, console);
    // Tab contents are output only; the user cannot type into them.
    viewer.setReadOnly();
    return viewer;
  }

  @Override
  public Control getControl() {
    return folder;
  }

  /**
   * Empty before createControl or after disposal. Otherwise the folder's selection index is
   * assumed to be a valid index into fViewers.
   */
  private Optional<IOConsoleViewer> getCurrentViewer() {
    if (folder == null || folder.isDisposed()) {
      return Optional.empty();
    }
    return Optional.of(fViewers.get(folder.getSelectionIndex()));
  }

  @Override
  public void setFocus() {
    if (folder == null || folder.isDisposed()) {
      return;
    }

    int index = folder.getSelectionIndex();
    if (index != -1) {
      // Guard against fewer viewers than tabs
      if (fViewers.size() > index) {
        fViewers.get(index).getTextWidget().setFocus();
      }
    }

  }

  @Override
  public void dispose() {
    // Null when createControl never ran.
    if (fMenuManager != null) {
      fMenuManager.dispose();
    }
    fClearOutputAction = null;
    actions.clear();
    // Listeners are detached before the viewer list is dropped.
    fViewers.forEach(it -> it.getSelectionProvider().removeSelectionChangedListener(selectionChangedListener));
    fViewers = null;
    fConsoles = null;
    consoleView = null;
  }
}
