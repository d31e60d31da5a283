/*
 * Renders e4 part stacks with extras: the first part stack in the editor area becomes the main
 * editor stack, which gets a Launch Pad tab at index 0 and a trailing tab that creates a new
 * diagram, and tab menus get a Detached check item. The main stack and its two extra tab items sit
 * in static fields, so every instance shares one set. postProcess picks the main stack once its
 * widget exists, and a dispose listener passes the role to another editor-area stack. createTab
 * and hideChild treat the main stack specially to keep real parts in step with the two extra tabs.
 */
package com.dradalia.treeagepro.ui.renderer;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.commands.CreateDiagramHandler;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.intro.LaunchPadComposite;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.impl.PartStackImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.renderers.swt.StackRenderer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.e4.compatibility.CompatibilityPart;

/**
 * <p>
 * Stack renderer that adds some embellishments to the MPartStacks in e4, like a Launch Pad tab,
 * a new editor (+) tab and a "Detached" item in the tab menu.
 * </p>
 */
public class DradaLiaPartRenderer extends StackRenderer {

  /**
   * Key in a part's persisted state holding the element id of the stack the part was detached
   * from, read back when the part is attached again.
   */
  private static final String PART_STACK_ID = "partStackId";

  /**
   * Trailing tab of the main stack; selecting it runs CreateDiagramHandler instead of showing an
   * editor.
   */
  private static CTabItem newEditorTabItem;
  /**
   * Tab at index 0 of the main stack; the preference listener swaps its content and
   * selectLaunchPadTabItem selects it.
   */
  private static CTabItem launchPadTabItem;
  /**
   * Stack chosen as the main editor stack; null until postProcess finds an editor-area stack whose
   * widget exists.
   */
  private static MPartStack mainEditorStack;


  /**
   * Overridden to add a "Detached" menu item into a view's tab menu.
   */
  @Override
  protected void populateTabMenu(Menu menu, final MPart part) {

    // For a detached part, the shared ref is null; use the part itself then.
    final MUIElement changedElement = part.getCurSharedRef() == null ? part : part.getCurSharedRef();

    final MPartStack newStack = (MPartStack) (MElementContainer<?>) changedElement.getParent();

    // Without a widget there is no shell to compare, so the menu gets neither the Detached item
    // nor the items the superclass would add.
    Control folder = (Control) newStack.getWidget();
    if (folder == null) {
      return;
    }

    // ------------------------------ Editor menu: is Detached ----------------------
    MenuItem mi = new MenuItem(menu, SWT.CHECK);
    // Floating when the stack lives in a shell other than the workbench window's
    final boolean isFloating =
        folder.getShell() != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    // isFloating is fixed when the menu is built, and the listener acts on that snapshot.
    mi.setSelection(isFloating);
    mi.setText("Detached");
    mi.addSelectionListener((SimpleSelectionListener) () -> {
      try {
        EModelService modelService =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(EModelService.class);
        if (!isFloating) {
          Control stackWidget = (Control) newStack.getWidget();
          // Detaches at the stack's current screen position and size, so the new window covers the
          // area the stack occupied.
          Point location = stackWidget.toDisplay(new Point(0, 0));
          Point size = stackWidget.getSize();
          modelService.detach(part, location.x, location.y, size.x, size.y);
          // Remembers the source stack so the attach branch can return the part to it.
          part.getPersistedState().put(PART_STACK_ID, newStack.getElementId());
        } else {
          String id = part.getPersistedState().get(PART_STACK_ID);
          MWindow window = ((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getModel();
          // Looks for the remembered stack with search flag 2, then with flag 29, then for any
          // stack with flag 2; if all three come back empty the part stays where it is.
          List<MPartStack> findElements = modelService.findElements(window, id, MPartStack.class, null, 2);
          if (findElements.isEmpty()) {
            findElements = modelService.findElements(window, id, MPartStack.class, null, 29);
          }
          if (findElements.isEmpty()) {
            findElements = modelService.findElements(window, null, MPartStack.class, null, 2);
          }
          if (!findElements.isEmpty()) {
            // The first match wins; the moved element is the shared ref, or the part itself when
            // detached, and it is then brought to the top of its new stack.
            modelService.move(changedElement, (MElementContainer) findElements.get(0));
            modelService.bringToTop(changedElement);
          }
        }
      } catch (Exception e) {
        // A failure in either branch is only logged, and the menu action ends there.
        LoggingUtil.getLog().error("Cannot perform attach/detach action", e);
      }
    });

    new MenuItem(menu, SWT.SEPARATOR);

    // The Detached item and separator come first, followed by the superclass items.
    super.populateTabMenu(menu, part);
  }

  /**
   * Identity test against the static main stack; false for every stack while none has been chosen.
   */
  private static boolean isMainEditorStack(MUIElement element) {

    if (element == mainEditorStack) {
      return true;
    }
    return false;
  }

  @Override
  public void postProcess(MUIElement element) {

    List<MPartStack> partStacks = getPartStacks(element);
    // Only the first editor-area stack is taken, and only once its widget exists, because the two
    // extra tabs are added to that CTabFolder; afterwards the field is non-null and this is
    // skipped.
    if (mainEditorStack == null && !partStacks.isEmpty() && partStacks.get(0).getWidget() != null) {
      initMainEditorsStack(partStacks.get(0));
    }
    super.postProcess(element);
  }

  @Override
  public void processContents(MElementContainer<MUIElement> stack) {

    // Drops the first child with the Help view id before the superclass renders the contents, so
    // that view gets no tab in this stack.
    stack.getChildren().stream().filter(e -> e.getElementId().equals("org.eclipse.help.ui.HelpView")).findFirst()
        .map(stack.getChildren()::remove);
    super.processContents(stack);
  }

  private List<MPartStack> getPartStacks(MUIElement element) {

    // Finds the editor-area element by its id in the element's top-level window and returns every
    // part stack below it, in the order findElements gives.
    MWindow mWindow = modelService.getTopLevelWindowFor(element);
    MUIElement splitElement = modelService.find("org.eclipse.ui.editorss", mWindow);
    return modelService.findElements(splitElement, null, MPartStack.class, null);
  }

  @Override
  public void hideChild(MElementContainer<MUIElement> stack, MUIElement child) {

    if (isMainEditorStack(stack)) {
      CTabFolder folder = (CTabFolder) stack.getWidget();
      // Three items means the Launch Pad tab, the new-editor tab and the child being hidden, so
      // once the last editor goes the Launch Pad is selected.
      if (folder != null && folder.getItemCount() <= 3) {
        folder.setSelection(launchPadTabItem);
      }
    }
    super.hideChild(stack, child);
  }

  private void initMainEditorsStack(MPartStack mainStack) {

    DradaLiaPartRenderer.mainEditorStack = mainStack;
    CTabFolder tabFolder = (CTabFolder) mainStack.getWidget();

    // The Launch Pad tab is inserted at index 0 and the new-editor tab appended, so real editor
    // tabs sit between them.
    launchPadTabItem = createLaunchPadTabItem(tabFolder);
    newEditorTabItem = createNewEditorTabItem(tabFolder);

    if (tabFolder.getSelection() == null) {
      tabFolder.setSelection(0);
    }

    tabFolder.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      // Clicking the new-editor tab first makes this stack the selected element of its parent,
      // then runs the create handler with no execution event.
      if (newEditorTabItem == e.item) {
        try {
          mainEditorStack.getParent().setSelectedElement(mainEditorStack);
          new CreateDiagramHandler().execute(null);
        } catch (ExecutionException ee) {
          LoggingUtil.getLog().error("", ee);
        }
      }
    }));

    // when the main stack goes away, another editor stack becomes the main one
    tabFolder.addDisposeListener(e -> {
      // The editor area is searched again; with more than one stack, whichever of the first two is
      // not the old main stack becomes the new one and gets its own two tabs. Example: [old, B, C]
      // picks B, [A, old] picks A.
      List<MPartStack> stacks = getPartStacks(mainStack);
      int n = stacks.size();
      if (n > 1) {
        MPartStack newStack = stacks.get(0) == mainStack ? stacks.get(1) : stacks.get(0);
        initMainEditorsStack(newStack);
      }
    });
  }

  @Override
  protected void createTab(MElementContainer<MUIElement> stack, MUIElement element) {

    if (isMainEditorStack(stack)) {
      // For the main stack, the superclass sees a stack that shares the real widget but whose
      // children start with one blank part, so every real child's index is one higher, matching
      // the Launch Pad tab at index 0.
      MElementContainer fakeStack = new PartStackImpl() {

        @Override
        public List<MStackElement> getChildren() {

          // A new list is built on each call, so changes to the real children show through and the
          // blank part never enters the real stack.
          List<MStackElement> list = new ArrayList<>(stack.getChildren().size() + 1);
          list.add(BasicFactoryImpl.eINSTANCE.createPart());
          list.addAll((List) stack.getChildren());
          return list;
        }
      };
      fakeStack.setWidget(stack.getWidget());
      super.createTab(fakeStack, element);
    } else {
      if (element instanceof MPlaceholder) {
        MPlaceholder placeholder = (MPlaceholder) element;
        MUIElement ref = placeholder.getRef();
        // For other stacks, a placeholder's referenced element loses its override icon entry
        // before its tab is made.
        ref.getTransientData().remove("e4_override_icon_image_key");
      }
      super.createTab(stack, element);
    }
  }

  protected boolean isClosable(MPart part) {

    // Only a compatibility-wrapped TreeDiagramEditor can refuse to close, when its state's
    // canClose(true) is false; any other part is closable.
    Object e = part.getObject();
    if (e instanceof CompatibilityPart) {
      IWorkbenchPart p = ((CompatibilityPart) e).getPart();
      if (p instanceof TreeDiagramEditor) {
        if (!((TreeDiagramEditor) p).state.canClose(true)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * @param tabFolder the editor's CTabFolder
   * @return the created tab item
   */
  private static CTabItem createLaunchPadTabItem(CTabFolder tabFolder) {

    CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE, 0);
    tabItem.setControl(createLaunchPadComposite(tabFolder, tabItem));
    initTabItem(tabItem, "Launch Pad", "icons/full/home.png");

    // Recreate the Launch Pad content when its blocked items are changed.
    final IPropertyChangeListener blockedItemsListener = e -> {
      if (e.getProperty().equals("launchPadBlockedItems")) {
        // Works through the static field, not the local item; the new composite is set before the
        // old control is disposed, so the tab never points at a disposed control.
        final Control lastTabItemControl = launchPadTabItem.getControl();
        launchPadTabItem.setControl(createLaunchPadComposite(tabFolder, launchPadTabItem));
        lastTabItemControl.dispose();
      }
    };
    PlatformUI.getPreferenceStore().addPropertyChangeListener(blockedItemsListener);
    // The preference listener lives only as long as the tab item.
    tabItem.addDisposeListener(e -> PlatformUI.getPreferenceStore().removePropertyChangeListener(blockedItemsListener));
    return tabItem;
  }

  private static Composite createLaunchPadComposite(CTabFolder tabFolder, CTabItem tabItem) {

    // One-element holder, so the listener made inside the callback can be reached by the dispose
    // listener below.
    final SelectionListener[] selectionListener = new SelectionListener[1];
    // LaunchPadComposite.create hands over an onActivate action, which is run each time this tab
    // item becomes the folder's selection.
    Composite launchPadComposite = LaunchPadComposite.create(tabFolder, (Runnable onActivate) -> {
      selectionListener[0] = SelectionListener.widgetSelectedAdapter(e -> {
        if (e.item == tabItem) {
          onActivate.run();
        }
      });
      tabFolder.addSelectionListener(selectionListener[0]);
    });
    // Removing the folder listener together with the composite keeps replaced Launch Pad content
    // from running its action again.
    launchPadComposite.addDisposeListener(e -> {
      tabFolder.removeSelectionListener(selectionListener[0]);
    });
    return launchPadComposite;
  }

  private static CTabItem createNewEditorTabItem(CTabFolder tabFolder) {

    CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
    initTabItem(tabItem, "", "icons/full/editor16/new_editor.png");
    tabItem.setToolTipText("New Decision Tree");
    return tabItem;
  }

  private static void initTabItem(CTabItem tabItem, String text, String iconPath) {

    // Gives the tab a blank part whose parent is a blank stack, stored under the modelElement key,
    // so code reading that key finds a part with a stack rather than nothing.
    MStackElement part = BasicFactoryImpl.eINSTANCE.createPart();
    MPartStack stack = BasicFactoryImpl.eINSTANCE.createPartStack();
    part.setParent((MElementContainer) stack);
    tabItem.setData("modelElement", part);
    tabItem.setText(text);
    tabItem.setImage(Activator.getDefault().getImage(iconPath));
  }

  public static void selectLaunchPadTabItem() {

    if (launchPadTabItem != null) {
      // Does nothing until a main editor stack has been initialized.
      launchPadTabItem.getParent().setSelection(launchPadTabItem);
    }
  }


  @Override
  public Object createWidget(MUIElement element, Object parent) {

    Object widget = super.createWidget(element, parent);
    // Only the stack with this id gets its top-right control set again with right alignment.
    if ("com.dradalia.treeagepro.ui.folder.Bottom".equals(element.getElementId())) {
      if (widget instanceof CTabFolder) {
        CTabFolder tabFolder = (CTabFolder) widget;
        tabFolder.setTopRight(tabFolder.getTopRight(), SWT.RIGHT);
      }
    }
    return widget;
  }
}
