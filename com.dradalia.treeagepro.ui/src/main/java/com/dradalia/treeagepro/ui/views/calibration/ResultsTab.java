/*
 * Shows calibration iterations in a sortable SWT table next to a canvas that plots goodness of fit
 * per iteration, and saves them as a report file. setup stores input names, target names and
 * parameters in static fields and rebuilds the table columns. setResults then coalesces refreshes
 * onto the display thread, where update fills the rows, writes the best iteration into the shared
 * params map and repaints the graph. The sort drop-down and column-header clicks both set the sort
 * choice that update reads. finish enables the save and reuse buttons, and setup has to run before
 * results arrive because update writes into params.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.dradalia.treeagepro.analysis.calibration.CalibrationAnalysis;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ide.IDE;
import org.osgi.service.prefs.Preferences;

public class ResultsTab {

   /**
    * A menu item's index in this array is stored as the sort button's data, and update reads it as
    * 0 for iteration order, 1 for GoF ascending and 2 for GoF descending.
    */
   private static final String SORTINGS[] = new String[] { "By Iteration", "By GoF, ascending", "By GoF, descending" };
   
   private final CalibrationPage page;
   
   private final Table table;

   private final Button btn1, btn2;

   private final ToolItem sortingButton;
   
   private final Canvas graph;

   private final Button normalScale, logScale, saveAsRptx, openAfterSave;

   /**
    * Latest results from setResults; while null, update and the graph draw nothing.
    */
   private CalibrationResults results;

   /**
    * These are static, so the values set by setup are shared by every ResultsTab and are still
    * present when a new instance is built, which the constructor checks.
    */
   private static String[] inputs, targets;
   
   /**
    * True when the "goaltype" parameter equals "Minimum"; it only decides where the best GoF label
    * is painted.
    */
   private static boolean goalType;
   
   private static Map<String, Object> params;
   
   /**
    * Custom sort used when the sort button's data is null: element 0 is the clicked column index
    * and element 1 is 1 or -1 for the direction. The array is final, but header clicks overwrite
    * its contents.
    */
   private static final int SORTING_PREFS[] = { 0, 1 }; 
   
   private static final String ARROW_UP = "\u25B2", ARROW_DOWN = "\u25BC";

   /**
    * Set while an asynchronous update is pending, so repeated setResults calls queue only one;
    * update clears it. Because it is static, an update pending on any instance keeps another
    * instance from queuing its own.
    */
   static private boolean updateQueued = false;


   public ResultsTab(final Composite parent, CalibrationPage page) {
      this.page = page;

      parent.setLayout(new GridLayout(1, false));
      parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
      
      // The left pane holds the table and buttons, and the right pane holds the graph and its
      // controls; the weights set at the end give them 3:2 of the width.
      SashForm sashForm = new SashForm(parent, SWT.NONE);
      sashForm.setOrientation(SWT.HORIZONTAL);
      sashForm.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
      
      Composite leftSash = new Composite(sashForm, SWT.NONE);
      leftSash.setLayout(DialogUtilities.createNoMarginLayout(1, false));
      leftSash.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

      table = new Table(leftSash, SWT.BORDER);
      table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
      table.setHeaderVisible(true);
      table.setHeaderBackground(ColorConstants.button);
      table.setLinesVisible(true);

      final Composite btnComp = new Composite(leftSash, SWT.NONE);
      btnComp.setLayout(DialogUtilities.createNoMarginLayout(3, false));
      btnComp.setLayoutData(GridDataFactory.fillDefaults().create());

      ToolBar sortingBar = new ToolBar(btnComp, SWT.NONE);
      sortingButton = new ToolItem(sortingBar, SWT.DROP_DOWN);
      sortingButton.setText("Sort (" + SORTINGS[0] + ")");
      // Null data makes update use the custom SORTING_PREFS sort, which starts as column 0 with
      // direction 1.
      sortingButton.setData(null);
      
      Menu menu = new Menu(btnComp);
      for (int i = 0; i < SORTINGS.length; i++) {
          final int index = i;
          MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
          menuItem.setText(SORTINGS[i]);
          menuItem.addSelectionListener((SimpleSelectionListener) () ->  {
             
             sortingButton.setText("Sort (" + SORTINGS[index] + ")");
             // Storing the menu index takes update off the custom sort, and each header is reset
             // to the base text kept in its data, which removes any sort arrow.
             sortingButton.setData(index);
             for (TableColumn col : table.getColumns()) {
                col.setText((String) col.getData());
             }
             update();
             
             // The label length has changed, so the button row is laid out again.
             btnComp.layout();
          });
      }
          
      sortingButton.addSelectionListener((SimpleSelectionListener) () -> {
          Rectangle bounds = sortingButton.getBounds();
          // Opens the drop-down at the item's top right corner, converted to screen coordinates.
          Point point = sortingBar.toDisplay(new Point(bounds.x + bounds.width, bounds.y));

          menu.setLocation(point.x, point.y);
          menu.setVisible(true);
      });

      btn1 = new Button(btnComp, SWT.NONE);
      btn1.setText("Use inputs in model");
      btn1.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
      btn1.setEnabled(false);
      // Both reuse buttons stay disabled until finish enables them according to the algorithm.
      btn1.addSelectionListener((SimpleSelectionListener) page::setModelInputs);

      btn2 = new Button(btnComp, SWT.NONE);
      btn2.setText("Use inputs for new calibration");
      btn2.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).create());
      btn2.setEnabled(false);
      btn2.addSelectionListener((SimpleSelectionListener) page::setNewOrigin);
      
      Composite rightSash = new Composite(sashForm, SWT.NONE);
      rightSash.setLayout(new GridLayout());
      
      graph = new Canvas(rightSash, SWT.DOUBLE_BUFFERED | SWT.BORDER);
      graph.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
      // Painting reads results and params directly, so every repaint shows the latest data; update
      // triggers the repaint.
      graph.addPaintListener(e -> redrawGraph(e.gc));

      Composite graph_control = new Composite(rightSash, SWT.NONE);
      graph_control.setLayoutData(GridDataFactory.fillDefaults().create());
      graph_control.setLayout(DialogUtilities.createNoMarginLayout(4, false));

      normalScale = DialogUtilities.createRadioButton(graph_control, "Normal scale", false);
      // Both radio buttons only repaint, because applyScale reads normalScale while painting.
      normalScale.addSelectionListener((SimpleSelectionListener) graph::redraw);

      saveAsRptx = new Button(graph_control, SWT.NONE);
      saveAsRptx.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
      saveAsRptx.setText("Save as .RPTX");
      saveAsRptx.setEnabled(false);

      logScale = DialogUtilities.createRadioButton(graph_control, "Logarithmic scale (log10)", true);
      logScale.addSelectionListener((SimpleSelectionListener) graph::redraw);
      
      openAfterSave = new Button(graph_control, SWT.CHECK);
      openAfterSave.setText("Open after saving");
      openAfterSave.setSelection(true);

      saveAsRptx.addSelectionListener((SimpleSelectionListener) () -> {
         // A null path means no file was chosen and nothing is saved. The report gets the static
         // params and names plus a copy of the unsorted entries.
         final String filepath = FileDialogs.saveAs("", new String[] {}, "calibration.rptx", "", new String[] {"rptx"}, true);
         if (filepath != null) {
            try {
               CalibrationReport.saveReport(filepath, params, inputs, targets, ImmutableList.copyOf(results.getEntries()));
               
               if (openAfterSave.getSelection()) {
                  IPath path = Path.fromOSString(filepath);
                  IWorkspace workspace = ResourcesPlugin.getWorkspace();
                  IWorkspaceRoot root = workspace.getRoot();
                  // getFileForLocation returns null for a location outside the workspace. In that
                  // case linking is enabled in the resources plugin's preference node, the node is
                  // flushed, and the file is linked so an editor can open it.
                  IFile file = root.getFileForLocation(path);
                  if (file == null) {
                     Preferences prefs = Platform.getPreferencesService().getRootNode().node(InstanceScope.SCOPE).node(
                           ResourcesPlugin.getPlugin().getBundle().getSymbolicName());
                     prefs.putBoolean("description.disableLinking", false);
                     prefs.flush();

                     // explicitly link the file
                     ResourcesManager oResources = ResourcesManager.getInstance();
                     file = oResources.linkExternalFile(path, null);
                  }
                  IDE.openEditor(CommonEditorsUtil.getActivePage(), file);
               }
            } catch (Exception e) {
               // Any failure while saving, linking or opening is logged and shown in an error
               // dialog, and the save button stays enabled.
               LoggingUtil.getLog().error("", e);
               MessageDialog.openError(parent.getShell(), "Calibration report saving error", e.getMessage());
            }
         }
      });
      
      sashForm.setWeights(new int[] { 3, 2 });
      
      // A tab created after setup has already run builds its columns at once from the shared
      // static names.
      if (ResultsTab.inputs != null) setupUI();
   }
   
   /**
    * Only the reference is stored here. The table work is deferred to the display thread through
    * asyncExec.
    */
   public void setResults(CalibrationResults results) {      
      this.results = results;
      if (!updateQueued) {
         updateQueued = true;
         table.getDisplay().asyncExec(this::update);
      }
   }

   /**
    * params must be a mutable map that contains "goaltype": a missing key makes the equals call
    * throw NullPointerException, and update later puts best-iteration values into the map.
    */
   public void setup(String[] inputs, String[] targets, Map<String, Object> params) {
      ResultsTab.inputs = inputs;
      ResultsTab.targets = targets;
      ResultsTab.params = params;
      goalType = params.get("goaltype").equals("Minimum");
      setupUI();
   }

   /**
    * Clears the rows and disposes every column, then rebuilds them as iteration, one column per
    * input, Goodness of Fit, and one column per target. This order must match the cell order
    * written in update. Each column keeps its base header in its data so that sort arrows can be
    * stripped.
    */
   private void setupUI() {
      btn1.setEnabled(false);
      btn2.setEnabled(false);

      table.setItemCount(0);

      for (final TableColumn col : table.getColumns()) {
         col.dispose();
      }

      TableColumn col = new TableColumn(table, SWT.NONE);
      col.setText("iteration");
      col.setData(col.getText());
      col.setWidth(80);

      for (final String input : ResultsTab.inputs) {
          col = new TableColumn(table, SWT.NONE);
          col.setText(input);
          col.setData(col.getText());
          col.setWidth(100);
      }
      
      col = new TableColumn(table, SWT.NONE);
      col.setText("Goodness of Fit");
      col.setData(col.getText());
      col.setWidth(120);
      
      for (final String target : ResultsTab.targets) {
          col = new TableColumn(table, SWT.NONE);
          col.setText(target + " (diff)");
          col.setData(col.getText());
          col.setWidth(150);
      }
      
      for (int i = 0; i < table.getColumns().length; ++i) {
          final int columnIndex = i;
          final TableColumn column = table.getColumn(i);
          // A header that ends with ARROW_UP switches to ARROW_DOWN with direction -1; any other
          // header gets ARROW_UP with direction 1, so the first click on a column gives 1. The
          // sort button is then set to Custom and update re-sorts the rows.
          column.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
              boolean asc = column.getText().endsWith(ARROW_UP);
              for (TableColumn col2 : table.getColumns()) {
                  col2.setText((String) col2.getData());
              }
              column.setText(column.getText() + " " + (asc ? ARROW_DOWN : ARROW_UP));            

              SORTING_PREFS[0] = columnIndex;
              SORTING_PREFS[1] = asc ? -1 : 1;
              sortingButton.setText("Sort (Custom)");
              sortingButton.setData(null);
              update();
          }));
      }
      // Save stays disabled until finish.
      saveAsRptx.setEnabled(false);
   }

   public void finish() {
      saveAsRptx.setEnabled(true);
      // The reuse buttons are enabled for every algorithm except DETERMINISTIC_PARAMETER.
      btn1.setEnabled(page.getOptAlgorithm() != CalibrationAnalysis.OptType.DETERMINISTIC_PARAMETER);
      btn2.setEnabled(page.getOptAlgorithm() != CalibrationAnalysis.OptType.DETERMINISTIC_PARAMETER);
   }

   public void update() {
       // The flag is cleared first so that a setResults arriving during or after this run queues a
       // fresh update. The method returns early when there is no data or when the table was
       // disposed before the queued call ran.
       updateQueued = false;
       if ((results == null) || results.getEntries().isEmpty() || table.isDisposed()) return;
       
       List<CalibrationResults.ResultEntry> entries;
       if (sortingButton.getData() == null) {
           entries = results.getSortedEntries(SORTING_PREFS);
       } else if (sortingButton.getData().equals(0)) {
           entries = results.getEntries();
       } else {
           entries = results.getGOFSortedEntries(((int) sortingButton.getData() == 1));
       }
       
       int counter = entries.size();

       // Setting the count adds or drops rows to match, and every remaining row is fully rewritten
       // below.
       table.setItemCount(counter);

       final int precision = 6;
       int bestIndex = results.getBestIndex();
       double best = results.getBestIteration().gof;
       
       // Written into params for the graph's best GoF label and passed with params to the saved
       // report. The stored iteration is one less than the iteration number that is highlighted in
       // green below.
       params.put("bestiteration", bestIndex - 1);
       params.put("bestgof", page.formatDouble(best, precision));

       for (int i = 0; i < counter; ++i) {
           TableItem item = table.getItem(i);
           
           CalibrationResults.ResultEntry resultEntry = entries.get(i);
           item.setBackground(resultEntry.iteration == bestIndex ? ColorConstants.lightGreen : table.getBackground());
           
           int idx = 0;
           item.setText(idx++, Integer.toString(resultEntry.iteration));
           for (final double input : resultEntry.inputs) {
               item.setText(idx++, page.formatDouble(input, precision));
           }
           item.setText(idx++, page.formatDouble(resultEntry.gof, precision));
           
           List<Double> targets = resultEntry.targets;
           // Targets come as value and difference pairs, one pair per target column. Before
           // formatting, the list [3.5, 0.2, 7.0, -1.1] gives the cells "3.5   (0.2)" and "7.0
           // (-1.1)". The integer division drops an odd trailing value.
           for (int j = 0; j < targets.size() / 2; ++j) {
               item.setText(idx++, page.formatDouble(targets.get(2 * j), precision) + 
                       "   (" + page.formatDouble(targets.get(2 * j + 1), precision) + ")");
           }
       }

       // The graph needs at least two entries, so a single row neither scrolls into view nor
       // triggers a repaint.
       if (counter > 1) {
           table.showItem(table.getItem(counter - 1));
           graph.redraw();
       }
   }

   /**
    * In log mode this returns log10 of the magnitude, so the sign is lost, and magnitudes below
    * 1e-20, zero included, are clamped to -20. For example, 0.001 and -0.001 both give -3.
    */
   private double applyScale(double value) {
       if (normalScale.getSelection()) return value;
       double absValue = Math.abs(value);
       if (absValue < 1.e-20) return -20.0;
       return Math.log10(absValue);
   }
   /**
    * Plots GoF in iteration order from getEntries, whatever sort the table shows.
    */
   private void redrawGraph(GC gc) {
       if (results == null) return;
         
       List<CalibrationResults.ResultEntry> entries = results.getEntries();
       if (entries.size() < 2) return;

       List<Double> values = entries.stream().map(r -> applyScale(r.gof)).collect(Collectors.toList());
       double m = entries.size();
       double min = Ordering.natural().min(values);
       double max = Ordering.natural().max(values);

       // xRight is 25 pixels from the canvas's left side and xLeft is 10 pixels from its right
       // side; the bottom 25 pixels are kept for the axis label.
       int xRight = 25, xLeft = graph.getSize().x - 10, yTop = 10, yBottom = graph.getSize().y - 25;
           
       gc.setLineWidth(1);
       gc.setForeground(ColorConstants.red);
       
       int points[] = new int[entries.size() * 2];
       for (int i = 0; i < entries.size(); ++i) {
           double value = applyScale(entries.get(i).gof);
           // For a canvas 435 wide, xLeft is 425; with five entries, i=2 gives 25 + 400*2/4 = 225.
           // For a height of 225, yBottom is 200; with min 0, max 4 and value 1, the result is 200
           // - 190*1/4 = 152.5, truncated to 152. When all values are equal, every point sits on
           // the bottom axis.
           points[i * 2] = (int) (xRight + (xLeft - xRight) * i / (m - 1));
           points[i * 2 + 1] = (int) (yBottom - (max == min ? 0 : (yBottom - yTop) * (value - min) / (max - min)));
       }

       gc.drawPolyline(points);
       gc.setForeground(ColorConstants.black);
       gc.setLineWidth(2);
       gc.setAntialias(SWT.ON);
       gc.drawPolyline(new int[] { xRight, yTop, xRight, yBottom, xLeft, yBottom });

       // Max is labelled at the top and min near the bottom, both in the current scale, so log
       // mode shows log10 values.
       gc.drawString(page.formatDouble(max, 6), xRight + 5, yTop);
       gc.drawString(page.formatDouble(min, 6), xRight + 5, yBottom - 20);
       
       gc.setForeground(ColorConstants.blue);
       // The best GoF text comes from the params entry written by update. It is placed at the top
       // right when goalType is true and at the bottom right otherwise.
       gc.drawString(String.format("Best GoF: %s", params.get("bestgof")), xLeft - 120, goalType ? yTop : yBottom - 20);

       gc.setForeground(ColorConstants.black);
       Transform transform = new Transform(gc.getDevice());
       // Rotating by 270 degrees draws "GFit" vertically, and the negative x in rotated space sets
       // its height along the axis. The transform is reset before it is disposed so that the later
       // text is drawn unrotated.
       transform.rotate(270);
       gc.setTransform(transform);
       gc.drawString("GFit", -yBottom/2 - 20, 5);
       
       gc.setTransform(null);
       transform.dispose();
       gc.drawString("Iteration", xLeft/3 - 30, yBottom + 5);
   }
}
