/*
 * Shows a tab whose table maps the states of a Markov node to survival data, and lets the user add
 * or remove table columns from a context menu. The constructor creates the tab item and the table.
 * init loads StateToSurvivalData from the node and hands it to the table. The table's modify
 * action is save, which writes the data back to the node inside a transaction. The context menu is
 * rebuilt on each right-click from the column under the pointer and emptied when it hides.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.report.StateToSurvivalData;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public final class MarkovPartSATab {

  private final TabItem tabItem;
  private TreeNode treeNode;
  private List<String> statesList;
  MarkovToPartSATable table;
  private StateToSurvivalData data;

  public MarkovPartSATab(TabFolder tf, Composite content) {
    this.tabItem = new TabItem(tf, SWT.NONE, 0);
    tabItem.setControl(content);
    createTable();
  }

  public void setText(String text) {
    tabItem.setText(text);
  }

  /**
   * Only Markov nodes are loaded; calling again with an equal node and an equal state list keeps
   * the current data and skips the reload.
   */
  public void init(final TreeNode treeNode, final List<String> statesList) {
    if(treeNode.getNodeType() != NodeType.MARKOV_NODE) {
      return;
    }
    if(this.treeNode != null && this.statesList != null && this.treeNode.equals(treeNode) && this.statesList.equals(statesList))
      return;
    this.treeNode = treeNode;
    this.statesList = statesList;
    // The load runs later on the display thread, so data and the table input keep their earlier
    // values until then.
    tabItem.getDisplay().asyncExec(() -> {
      data = StateToSurvivalData.loadFromNode(treeNode, getMarkovStates());
      table.setInput(data);
    });
  }

  private List<String> getMarkovStates() {
    return statesList;
  }

  public void changeColumns(List<String> columns) {
    table.changeColumns(columns);
  }

  public void save() {
    // The write is queued on the display thread and runs in a transaction on the node's document.
    tabItem.getDisplay().asyncExec(() ->
      EMFUtil.doInTransaction(treeNode.getDocument(), false, () -> data.saveToNode(treeNode)));
  }

  private void createTable() {
    table = new MarkovToPartSATable((Composite)tabItem.getControl(), true);
    table.setModifyAction(this::save);
    MenuManager menuMgr = new MenuManager("Context menu");
    table.getTable().setMenu(menuMgr.createContextMenu(table.getTable()));
    menuMgr.addMenuListener(new IMenuListener2() {

      @Override
      public void menuAboutToShow(IMenuManager manager) {
      }

      @Override
      public void menuAboutToHide(IMenuManager manager) {
        // Clearing on hide means each MenuDetect starts from an empty menu, so actions from
        // earlier right-clicks do not pile up.
        menuMgr.removeAll();
      }
    });

    table.addListener(SWT.MenuDetect, event -> {
      Point point = new Point(event.x, event.y);
      // MenuDetect gives display coordinates; columnAtPoint expects coordinates relative to the
      // table.
      Point control = table.toControl(point);
      int index = columnAtPoint(table.getTable(), control);
      if(index < 0) {
        return;
      }
      // A column may be added only while there are more states than columns; for example, 4 states
      // and 3 columns allow one more.
      boolean canBeAdded = getMarkovStates().size() > getData().getColumns().size();
      String columnText = table.getTable().getColumn(index).getText();
      // A column titled "Dead", in any letter case, cannot be removed.
      boolean canBeRemoved = !columnText.equalsIgnoreCase("Dead");
      // The first column offers only an insert at the front; later columns offer insert-after and
      // remove.
      if(index > 0) {
        if(canBeAdded) {
          menuMgr.add(new Action("Add column after " + columnText) {
            @Override
            public void run() {
              String name = inputColumnName("");
              if(!Strings.isNullOrEmpty(name)) {
                List<String> cols = Lists.newArrayList(getData().getColumns());
                // The new name goes right after the clicked column, so [A, B, C] with B clicked
                // and name X gives [A, B, X, C].
                cols.add(cols.indexOf(columnText) + 1, name);
                table.changeColumns(cols);
              }
            }
          });
        }
        if(canBeRemoved) {
          menuMgr.add(new Action("Remove column " + columnText) {
            @Override
            public void run() {
              List<String> cols = Lists.newArrayList(getData().getColumns());
              cols.remove(columnText);
              table.changeColumns(cols);
            }
          });
        }
      }
      else {
        if(canBeAdded) {
          menuMgr.add(new Action("Add column") {
            @Override
            public void run() {
              String name = inputColumnName("");
              if(Strings.isNullOrEmpty(name)) {
                return;
              }
              List<String> cols = Lists.newArrayList(getData().getColumns());
              cols.add(0, name);
              table.changeColumns(cols);
            }
          });
        }
      }
    });
  }

  /**
   * Returns null when the name is valid, otherwise a message. Duplicates are checked first,
   * ignoring case. An empty value returns an empty string, so the dialog still treats it as
   * invalid.
   */
  public static String validateColumnName(List<String> columns, String value) {
    if(columns.stream().anyMatch(c -> c.equalsIgnoreCase(value))) {
      return "Duplicate column names are not allowed";
    }

    if(value.isEmpty())
      return "";
    return StringUtil.VALID_COLUMN_NAME_PATTERN.matcher(value).matches() ? null
        : "Wrong column name";
  }

  /**
   * Returns the trimmed name, or an empty string when the dialog is cancelled.
   */
  final String inputColumnName(String suggestedValue) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    InputDialog dl = new InputDialog(shell, "Column Name input", "Enter new column name", suggestedValue,
        value -> validateColumnName(getData().getColumns(), value.trim()));
    if(dl.open() == InputDialog.OK) {
      return dl.getValue().trim();
    }
    return "";
  }

  /**
   * A temporary row is added only to read each column's bounds and is disposed afterwards. Points
   * exactly on a column edge match no column, which gives -1.
   */
  private static int columnAtPoint(Table table, Point pt) {
    int index = -1;
    TableItem item = new TableItem(table, SWT.NONE);
    for(int i = 0; i < table.getColumnCount(); i++) {
      Rectangle rect = item.getBounds(i);
      if(pt.x > rect.x && pt.x < rect.x + rect.width)
        index = i;
    }
    item.dispose();
    return index;
  }

  StateToSurvivalData getData() {
    return data;
  }
}
