/*
 * Shows report filters in a one-column SWT tree and lets the user add, edit and remove them. When
 * the page is opened from a report, it also lets the user mark one filter as active. applyData
 * supplies the preference cache. fillFields reads a ReportFilterPrefs from that cache and makes
 * its filter list the viewer input. The buttons change that list in place and then call
 * refreshControls, which redraws the tree and sets which buttons are enabled. saveFields writes
 * the prefs back. A single inner ContentProvider acts as content provider, label provider and
 * double-click handler for the same viewer.
 */
package com.dradalia.treeagepro.ui.report.dialogs.pages;

import com.google.common.base.MoreObjects;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.ui.Activator;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.ReportFilterPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.report.dialogs.ReportPreferencesDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class ReportFilterPage
  extends TreePreferencesPage
{
  public static final String ID = "com.dradalia.treeagepro.ui.report.filter";
  private Tree table;
  private TreeViewer tableViewer;
  
  public ReportFilterPage()
  {
    super(Messages.ReportFilterPage_ReportFilters);
    // With fromReport false, no Set Active button is created, no icons are shown and double-click
    // does nothing.
    this.fromReport = false;
  }
  
  public ReportFilterPage(boolean fromReport)
  {
    super(Messages.ReportFilterPage_ReportFilters);
    this.fromReport = fromReport;
  }
  
  protected Control createControls(Composite parent)
  {
    parent.setLayout(new GridLayout(1, false));
    // Two columns: the filter tree on the left and a column of buttons on the right.
    Composite composite = DialogUtilities.createComposite(parent, 2);
    createList(composite);
    createButtons(composite);
    // Must run after createButtons, because refreshControls enables the buttons. prefs is still
    // null at this point, so the Set Active button is left alone until fillFields has run.
    refreshControls();
    return parent;
  }
  
  private void createList(Composite parent)
  {
    this.table = new Tree(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
    this.table.setLinesVisible(true);
    this.table.setHeaderVisible(false);
    TreeColumn column = new TreeColumn(this.table, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    
    // Zero size hints keep the tree's content from enlarging the page; the tree only fills the
    // space the grid grants it.
    gridData.heightHint = 0;
    gridData.widthHint = 0;
    this.table.setLayoutData(gridData);
    // The header is hidden, so the single column follows the tree's width minus 5 pixels: a
    // 300-pixel tree gives a 295-pixel column.
    this.table.addListener(SWT.Resize, event -> column.setWidth(table.getSize().x - 5));
    
    this.tableViewer = new TreeViewer(this.table);
    ContentProvider contentp = new ContentProvider();
    this.tableViewer.setContentProvider(contentp);
    // The same object is registered as content provider, double-click listener and label provider.
    this.tableViewer.addDoubleClickListener(contentp);
    this.tableViewer.setLabelProvider(contentp);
  }
  
  private class ContentProvider
    extends LabelProvider
    implements ITreeContentProvider, IDoubleClickListener
  {
    private ContentProvider() {}
    
    public void dispose()
    {
      super.dispose();
    }
    
    public boolean hasChildren(Object element)
    {
      // Only entries containing a semicolon can be expanded; a bare name has no payoff rows.
      return ((String)element).contains(";");
    }
    
    public Object getParent(Object element)
    {
      return null;
    }
    
    public Object[] getElements(Object inputElement)
    {
      // The input is the prefs' filter list, so each top-level row is one raw filter string.
      return ((List)inputElement).toArray();
    }
    
    public Object[] getChildren(Object parentElement)
    {
      // Filter entries are stored as "name;payoff1;payoff2"
      String val = (String)parentElement;
      // For "A;x;y" the split gives [A, x, y], and only index 1 or indexes 1 and 2 are shown,
      // depending on the calculation type.
      String[] split = val.split(";");
      // The calculation type is read from the cache on every call. Any type other than the three
      // below yields no children, even when hasChildren returned true.
      String calcType = TreePreferencesUtils.getPref(prefsCache, "calcType");
      if (calcType.equals(PrefConst.V_SIMPLE)) {
        return new String[] { Messages.ReportFilterPage_ActivePayoff + ": " + split[1] };
      }
      if (calcType.equals(PrefConst.V_COST_EFFECTIVENESS)) {
        return new String[] { Messages.ReportFilterPage_CostPayoff + ": " + split[1], Messages.ReportFilterPage_EffPayoff + ": " + split[2] };
      }
      if (calcType.equals(PrefConst.V_BENEFIT_COST)) {
        return new String[] { Messages.ReportFilterPage_BenefitPayoff + ": " + split[1], Messages.ReportFilterPage_CostPayoff + ": " + split[2] };
      }
      return new Object[0];
    }
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
    
    public Image getImage(Object element)
    {
      if (!ReportFilterPage.this.fromReport) {
        return null;
      }
      // Only filter strings are in the list, so the payoff child rows normally get no icon.
      boolean selected = ReportFilterPage.this.prefs.getFilters().contains(element);
      // The active filter is matched with ==, so only the entry returned by getActiveFilter gets
      // the checked icon. Other filters get the unchecked icon.
      if (element == ReportFilterPage.this.prefs.getActiveFilter()) {
        return Activator.getPlugin().getImage("icons/checked.png");
      }
      if (selected) {
        return Activator.getPlugin().getImage("icons/unchecked.png");
      }
      return null;
    }
    
    public String getText(Object element)
    {
      // Shows the text before the first semicolon, e.g. "A" for "A;x;y".
      return ((String)element).split(";")[0];
    }
    
    public void doubleClick(DoubleClickEvent event)
    {
      if (ReportFilterPage.this.fromReport)
      {
        int index = ReportFilterPage.this.getSelectionIndex();
        // Toggles the active filter: double-clicking the active filter (or one of its child rows)
        // clears it to -1, and any other filter becomes active.
        ReportFilterPage.this.prefs.setActiveIndex(index == ReportFilterPage.this.prefs.getActiveIndex() ? -1 : index);
        
        ReportFilterPage.this.refreshControls();
      }
    }
  }
  
  protected void relateControls()
  {
    // Every selection change re-runs refreshControls, so the buttons track the selection.
    this.tableViewer.addSelectionChangedListener(event -> refreshControls());
  }
  
  protected void refreshControls()
  {
    // The tree uses SWT.SINGLE, so the selection count is 0 or 1.
    boolean selectionValid = this.table.getSelection().length == 1;
    this.buttonEditFilter.setEnabled(selectionValid);
    this.buttonRemoveFilter.setEnabled(selectionValid);
    // Refreshing redraws the labels and icons after any change to the filter list or the active
    // index.
    this.tableViewer.refresh();
    // setActiveButton exists only when fromReport is true, and prefs is null until fillFields
    // runs.
    if ((this.prefs != null) && (this.setActiveButton != null))
    {
      this.setActiveButton.setEnabled(selectionValid);
      // Example: if the active index is 2 and the user selects row 2 or one of its children, the
      // button reads "Unset Active".
      this.setActiveButton.setText((selectionValid) && (this.prefs.getActiveIndex() == getSelectionIndex()) ? "Unset Active" : "Set Active");
    }
    // An empty hook here.
    selectionChanged();
  }
  
  private void createButtons(Composite parent)
  {
    Composite compositeTop = DialogUtilities.createComposite(parent, 1);
    ((GridData)compositeTop.getLayoutData()).grabExcessHorizontalSpace = false;
    this.buttonAddFilter = createButton(compositeTop, "Add");
    this.buttonAddFilter.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // The editor receives the cache and the tracker and distribution names that may be used in
        // a filter.
        ReportFilterEditorDialog dialog = new ReportFilterEditorDialog(ReportFilterPage.this.getShell(), ReportFilterPage.this.prefsCache, ReportFilterPage.this.getFilterElementsInfo());
        // A cancel leaves the filter list unchanged.
        if (dialog.open() == Window.OK)
        {
          ReportFilterPage.this.prefs.getFilters().add(dialog.getValueToEdit());
          if (ReportFilterPage.this.fromReport) {
            // A filter added from a report becomes active. With three existing filters, the new
            // one is at index 3.
            ReportFilterPage.this.prefs.setActiveIndex(ReportFilterPage.this.prefs.getFilters().size() - 1);
          }
          ReportFilterPage.this.refreshControls();
        }
      }
    });
    this.buttonEditFilter = createButton(compositeTop, Messages.ReportFilterPage_Edit);
    this.buttonEditFilter.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Edit is enabled only when something is selected. If a child row is selected, its parent
        // filter is edited.
        int selectionIndex = ReportFilterPage.this.getSelectionIndex();
        ReportFilterEditorDialog dialog = new ReportFilterEditorDialog(ReportFilterPage.this.getShell(), ReportFilterPage.this.prefsCache, ReportFilterPage.this.getFilterElementsInfo());
        dialog.setValueToEdit(ReportFilterPage.this.prefs.getFilters().get(selectionIndex));
        if (dialog.open() == Window.OK)
        {
          // The entry is replaced at the same index, so the active index still points to it.
          ReportFilterPage.this.prefs.getFilters().set(selectionIndex, dialog.getValueToEdit());
          ReportFilterPage.this.refreshControls();
        }
      }
    });
    this.buttonRemoveFilter = createButton(compositeTop, Messages.ReportFilterPage_Remove);
    this.buttonRemoveFilter.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        ReportFilterPage.this.prefs.removeFilter(ReportFilterPage.this.getSelectionIndex());
        ReportFilterPage.this.refreshControls();
      }
    });
    if (this.fromReport)
    {
      // An empty label 10 pixels high separates Set Active from the other buttons.
      new Label(compositeTop, SWT.NONE).setLayoutData(new GridData(0, 10));
      
      this.setActiveButton = createButton(compositeTop, Messages.ReportFilterPage_SetActive);
      this.setActiveButton.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          int index = ReportFilterPage.this.getSelectionIndex();
          if (index >= 0)
          {
            // Same toggle rule as double-click: choosing the current active filter clears it.
            ReportFilterPage.this.prefs.setActiveIndex(index == ReportFilterPage.this.prefs.getActiveIndex() ? -1 : index);
            ReportFilterPage.this.refreshControls();
          }
        }
      });
    }
  }
  
  private FilterElementsInfo getFilterElementsInfo()
  {
    FilterElementsInfo result = new FilterElementsInfo();
    IPreferencePageContainer container = getContainer();
    if ((container instanceof ReportPreferencesDialog))
    {
      // Inside the report dialog, names come from the Monte Carlo output rather than a tree
      // document.
      MonteCarloOutput mco = ((ReportPreferencesDialog)container).getMonteCarloOutput();
      result.trackers.addAll(mco.getMonteLists().getTrackerNamesDisplay());
      
      // The full list of distribution names is used when present; otherwise the display names are
      // used.
      result.distributions.addAll((Collection)MoreObjects.firstNonNull(mco.getMonteLists().getAllDistNames(), mco.getMonteLists().getDistNamesDisplay()));
    }
    else
    {
      // In any other container, names are taken from the tree document's trackers and
      // distributions by name ID.
      TreeDocument treeDocument = ((TreePreferencesDialog)getContainer()).getTreeDocument();
      for (Tracker tracker : treeDocument.getTrackers()) {
        result.trackers.add(tracker.getNameID());
      }
      for (TreeElement te : treeDocument.getDistributions()) {
        result.distributions.add(te.getNameID());
      }
    }
    return result;
  }
  
  public static class FilterElementsInfo
  {
    /**
     * Filled by getFilterElementsInfo and passed to the editor dialog.
     */
    final List<String> trackers = new ArrayList();
    final List<String> distributions = new ArrayList();
  }
  
  // A selected child row maps to the index of its parent filter
  private int getSelectionIndex()
  {
    if (this.table.getSelectionCount() == 0) {
      return -1;
    }
    TreeItem item = this.table.getSelection()[0];
    // Tree.indexOf only counts top-level items and returns -1 for a child row.
    int index = this.table.indexOf(item);
    if (index < 0)
    {
      TreeItem parent = item.getParentItem();
      index = this.table.indexOf(parent);
    }
    return index;
  }
  
  private Button createButton(Composite parent, String label)
  {
    Button button = new Button(parent, SWT.PUSH);
    // The GC measures the dialog font so dialog units can be converted to pixels. It is disposed
    // right away because it holds a system resource.
    GC gc = new GC(button);
    gc.setFont(JFaceResources.getDialogFont());
    FontMetrics fontMetrics = gc.getFontMetrics();
    gc.dispose();
    
    GridData buttonLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
    
    int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
    button.setText(label);
    // The width is the larger of the standard button width and the label's natural width, so long
    // labels are not clipped.
    buttonLayoutData.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    button.setLayoutData(buttonLayoutData);
    
    return button;
  }
  
  public void applyData(Object data)
  {
    // Accepts either a preference set, wrapped in a new cache, or an existing cache.
    if ((data instanceof TreePreferencesSet)) {
      this.prefsCache = new TreePreferencesCache((TreePreferencesSet)data);
    } else {
      this.prefsCache = ((TreePreferencesCache)data);
    }
  }
  
  protected void fillFields()
  {
    // A fresh ReportFilterPrefs is made on each fill, read from the cache.
    this.prefs = new ReportFilterPrefs();
    this.prefs.read(this.prefsCache);
    // The viewer's input is this same list object, so the button handlers' changes to it appear
    // after refresh.
    this.tableViewer.setInput(this.prefs.getFilters());
  }
  
  protected void selectionChanged() {}
  
  public String getDescription2()
  {
    return "Manage filters that can be applied to Monte Carlo simulation output.";
  }
  
  private TreePreferencesCache prefsCache;
  private Button buttonAddFilter;
  private Button buttonEditFilter;
  private Button buttonRemoveFilter;
  private ReportFilterPrefs prefs;
  private final boolean fromReport;
  private Button setActiveButton;
  public String getFilterQuery()
  {
    // Gives the active filter string, or null before fillFields has created prefs.
    return this.prefs != null ? this.prefs.getActiveFilter() : null;
  }
  
  protected void saveFields()
  {
    // Writes to the page's preference set when there is one, otherwise back into the cache that
    // applyData supplied.
    if (getPrefSet() != null) {
      this.prefs.write(getPrefSet());
    } else {
      this.prefs.write(this.prefsCache);
    }
  }
}
