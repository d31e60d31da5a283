/*
 * Extends the GMF properties browser page so that the id of the view hosting it picks two things
 * in init: a tab id prefix and a selection transformer. The prefix filters the tab list through
 * FilteringContentProvider, which getTabListContentProvider puts in place of the base provider.
 * The transformer rewrites each incoming selection to the nearest enclosing tree-node or
 * tree-document edit part before the base page sees it. Views other than the two multitab ones get
 * their tab list collapsed to zero size. A toolbar help action and the control's help context
 * follow the selected tab id, refreshed on tab selection, selection change and part activation.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.google.common.base.Predicate;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.views.ViewHelpAction;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage;
import org.eclipse.help.HelpSystem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.services.IWorkbenchLocationService;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabDescriptor;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyComposite;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class PropertiesBrowserPageEx extends PropertiesBrowserPage {
  /**
   * Shared by all instances; each constructor argument lists the edit part classes a selected
   * element is walked up to.
   */
  private static final UnaryOperator<ISelection> TREE_DOC_EDIT_PART_TRANSFORMER = new ParentEditPartTransformer(TreeDocumentEditPart.class);
  private static final UnaryOperator<ISelection> TREE_NODE_EDIT_PART_TRANSFORMER = new ParentEditPartTransformer(TreeNodeEditPart.class);
  /**
   * Stops at whichever of a node or a document edit part is met first walking up, and turns
   * TreeNode model objects into their document.
   */
  private static final UnaryOperator<ISelection> TREE_DOC_NODE_EDIT_PART_TRANSFORMER = new ParentEditPartTransformer(TreeNodeEditPart.class,
      TreeDocumentEditPart.class);
  /**
   * Identity transformer for view ids that init does not recognize.
   */
  private static final UnaryOperator<ISelection> NULL_TRANSFORMER = s -> s;
  /**
   * When false, resizeScrolledComposite calls are skipped; callers toggle it through the setter.
   */
  private boolean resizeScrolledComposite = true;
  /**
   * Added to the view toolbar in init; its context id and enabled state are kept current by
   * updateHelpIds.
   */
  private final ViewHelpAction helpAction = new ViewHelpAction();

  @Override
  protected void handlePartActivated(IWorkbenchPart part) {
    super.handlePartActivated(part);
    // Sections are notified only when the activated part is the view hosting this page, not for
    // every part activation.
    if (resolveViewId().equals(part.getSite().getId())) {
      invokeAboutToBeShownMethodForSections();
    }
  }

  /**
   * Returns early when the control is hidden or no tab is current. Otherwise it calls
   * aboutToBeShown on each section of the current tab, then refreshes help ids on the UI thread
   * for single-tab views.
   */
  private void invokeAboutToBeShownMethodForSections() {
    if (!getControl().isVisible() || getCurrentTab() == null) {
      return;
    }
    for (ISection section : getCurrentTab().getSections()) {
      section.aboutToBeShown();
    }
    String viewId = resolveViewId();
    if (!multitabPages.contains(viewId)) {
      // Refresh the help context for the current tab
      PlatformUI.getWorkbench().getDisplay().syncExec(this::updateHelpIds);
    }
  }

  /**
   * Views that keep their tab list visible; createControl hides the list for every other view.
   */
  private static final List<String> multitabPages = List.of("com.dradalia.treeagepro.ui.views.TreeProperties",
      "com.dradalia.treeagepro.ui.views.NodeProperties");

  /**
   * Assigned in init and applied to every selection in selectionChanged, so init must run before
   * the first selection arrives.
   */
  private UnaryOperator<ISelection> transformer;

  public PropertiesBrowserPageEx(ITabbedPropertySheetPageContributor tabbedPropertySheetPageContributor) {
    super(tabbedPropertySheetPageContributor);
  }

  @Override
  public void init(IPageSite site) {
    super.init(site);
    // Stays null only for an unrecognized view id, in which case no filter is set and every tab is
    // listed.
    String prefix = null;
    UnaryOperator<ISelection> transf;
    String viewId = resolveViewId();
    // Matching is a plain startsWith, so the broad "node." prefix here also admits tabs such as
    // "node.MarkInfo…" that narrower views show alone.
    if ("com.dradalia.treeagepro.ui.views.NodeProperties".equals(viewId)) {
      prefix = "node.";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.TreeProperties".equals(viewId)) {
      prefix = "tree.";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.MarkovInfo".equals(viewId)) {
      prefix = "node.MarkInfo";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.DESInfo".equals(viewId)) {
      prefix = "node.DESInfo";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.MarkovBinds".equals(viewId)) {
      prefix = "node.MarkBinds";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.PartSAInfo".equals(viewId)) {
      prefix = "node.PartSAInfo";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.VariableProperties".equals(viewId)) {
      prefix = "tree.Variables";
      transf = TREE_DOC_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.Payoffs".equals(viewId)) {
      prefix = "node.Payoffs";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.TrackerProperties".equals(viewId)) {
      prefix = "tree.Trackers";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.GlobalTrackerProperties".equals(viewId)) {
      prefix = "tree.GlobalTrackers";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.DistributionProperties".equals(viewId)) {
      prefix = "tree.Distributions";
      transf = TREE_DOC_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.TableProperties".equals(viewId)) {
      prefix = "tree.Tables";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.CloneProperties".equals(viewId)) {
      prefix = "tree.Clones";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.VariableDefinitions".equals(viewId)) {
      prefix = "node.Variables";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.TrackerModifications".equals(viewId)) {
      prefix = "node.Trackers";
      transf = TREE_NODE_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.PlayerAnalysis".equals(viewId)) {
      prefix = "player.analysis";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.PlayerDesign".equals(viewId)) {
      prefix = "player.design";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.Comments".equals(viewId)) {
      prefix = "tree.Comments";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else if ("com.dradalia.treeagepro.ui.views.Blendings".equals(viewId)) {
      prefix = "tree.Blends";
      transf = TREE_DOC_EDIT_PART_TRANSFORMER;
    } else {
      transf = NULL_TRANSFORMER;
    }
    if (prefix != null) {
      // Only show the tabs belonging to this view
      String tabPrefix = prefix;
      // Guava predicate; for example, prefix "tree." keeps a tab with id "tree.Clones" and drops
      // "node.Payoffs".
      Predicate<TabDescriptor> p = d -> d.getId().startsWith(tabPrefix);
      // The cast holds because getTabListContentProvider below always returns a
      // FilteringContentProvider.
      FilteringContentProvider filteringProvider = (FilteringContentProvider) tabListContentProvider;
      filteringProvider.setFilter(p);
    }
    transformer = transf;
    site.getActionBars().getToolBarManager().add(helpAction);
  }

  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    String viewId = resolveViewId();
    if (!multitabPages.contains(viewId)) {
      // Hide the tabs
      TabbedPropertyComposite comp = (TabbedPropertyComposite) getControl();
      // Zero-size FormData on the tab list and its parent collapses the tab column, leaving only
      // the section content visible.
      comp.getList().getParent().setLayoutData(new FormData(0, 0));
      comp.getList().setLayoutData(new FormData(0, 0));
    }
    // Tab switches made by the user also re-point the help context.
    addTabSelectionListener(d -> updateHelpIds());
  }

  /**
   * Finds the id of the part site that hosts this page through the workbench location service;
   * returns null when either the service or the site is missing.
   */
  private String resolveViewId() {
    IWorkbenchLocationService wls = getSite().getService(IWorkbenchLocationService.class);
    if (wls != null) {
      IWorkbenchPartSite s = wls.getPartSite();
      if (s != null) {
        return s.getId();
      }
    }
    return null;
  }

  @Override
  protected IStructuredContentProvider getTabListContentProvider() {
    IStructuredContentProvider baseProvider = super.getTabListContentProvider();
    // Wrapping the base provider lets init attach a tab filter without replacing the base tab
    // lookup.
    return new FilteringContentProvider(baseProvider);
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // The tab is captured before the base page rebuilds its tabs for the new selection. Afterwards
    // it is reselected by id, so moving between elements keeps the user on the same tab.
    ITabDescriptor tab = getSelectedTab();
    // The base page sees the transformed selection, for example a node edit part lifted to its
    // document edit part on tree-level views.
    super.selectionChanged(part, transformer.apply(selection));
    if (tab != null) {
      setSelectedTab(tab.getId());
    }
    // Keep the help context in sync with the selected tab
    updateHelpIds();
  }

  @Override
  public void resizeScrolledComposite() {
    if (resizeScrolledComposite) {
      super.resizeScrolledComposite();
    }
  }

  public boolean isResizeScrolledComposite() {
    return resizeScrolledComposite;
  }

  public void setResizeScrolledComposite(boolean resizeScrolledComposite) {
    this.resizeScrolledComposite = resizeScrolledComposite;
  }

  /**
   * Maps each element of a structured selection to its nearest ancestor edit part (itself
   * included) whose class is in parentTypes. Duplicates are dropped, so several children of one
   * parent collapse into one element.
   */
  private static class ParentEditPartTransformer implements UnaryOperator<ISelection> {
    private final List<Class<? extends EditPart>> parentTypes;

    @SafeVarargs
    public ParentEditPartTransformer(Class<? extends EditPart>... parentTypes) {
      this.parentTypes = Stream.of(parentTypes).toList();
    }

    @Override
    public ISelection apply(ISelection selection) {
      // With no target types, every selection passes through unchanged.
      if (parentTypes.isEmpty()) {
        return selection;
      }
      if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
        return selection;
      }
      IStructuredSelection ss = (IStructuredSelection) selection;
      List<Object> newSelectionElements = new ArrayList<>(); // Eliminate the duplicated elements
      boolean changed = false;
      for (Object o : ss) {
        Object parent = transformSelected(o);
        // For transformers that include the document type, a bare TreeNode becomes its document
        // instead of staying as a node.
        if (o instanceof TreeNode && parentTypes.contains(TreeDocumentEditPart.class)) {
          // Tree node should always map to the tree document
          parent = ((TreeNode) o).getDocument();
        }
        // A null result, such as a node without a document, is left out of the new selection.
        if (parent != null && !newSelectionElements.contains(parent)) {
          newSelectionElements.add(parent);
        }
        // Reference comparison: if every element maps to itself, the original selection object is
        // returned. For example, two node edit parts under one document edit part map to the same
        // element, so changed is true and the new selection holds one element.
        changed |= (o != parent);
      }
      if (changed) {
        return new StructuredSelection(newSelectionElements);
      }
      return selection;
    }

    /**
     * Climbs getParent one level at a time and tests every type at each level, so the closest
     * matching ancestor wins. When the chain ends without a match, the original object is
     * returned.
     */
    private Object transformSelected(Object o) {
      Object p = o;
      while (p instanceof EditPart) {
        EditPart ep = (EditPart) p;
        for (Class<? extends EditPart> pt : parentTypes) {
          if (pt.isInstance(ep)) {
            return ep;
          }
        }
        p = ep.getParent();
      }
      // not found
      return o;
    }
  }

  /**
   * Re-entrancy guard; being static, it is shared by every page instance.
   */
  private static boolean updating = false;

  private void updateHelpIds() {
    if (updating) {
      return;
    }
    updating = true;
    try {
      if (getSelectedTab() != null) {
        // The help id is HELP_PREFIX plus the tab id with dots turned into underscores; for
        // example, tab "tree.Clones" gives HELP_PREFIX + "tree_Clones".
        String helpId = ViewsHelpContants.HELP_PREFIX + getSelectedTab().getId().replace('.', '_');
        helpAction.setHelpContextId(helpId);
        // The toolbar button is enabled only when the help system knows a context for that id.
        helpAction.setEnabled(HelpSystem.getContext(helpId) != null);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), helpId);
      }
    } finally {
      // Reset in finally so that an exception does not leave later help updates blocked.
      updating = false;
    }
  }
}
