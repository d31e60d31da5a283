/*
 * Edits the branch probabilities of one tree node through a wheel control that draws one segment
 * per child branch. setTreeNode is the entry point. It either shows a red message, for no node or
 * a node without branches, or builds segments from each child's branch probability and lays the
 * wheel out beside a panel holding a keep-proportions check box, an update button and a legend.
 * The legend pairs each branch's wheel colour with its label. When the document defines variables,
 * each row also gets a combo that chooses whether the branch stores the remainder sign, the
 * wheel's number or a variable. Pressing update turns the wheel's results and the combo choices
 * into one composite transactional command run through the operation history, and then the
 * optional refresh action runs.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.reports.basic.PathProb;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.Wheel;
import com.dradalia.treeagepro.ui.widgets.WheelSegment;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProbabilityWheelEditor extends Composite {
  /**
   * Node whose children are edited. It is set only through setTreeNode, and createContents,
   * createRightPanel and the command builders all read it, so it must be non-null before contents
   * are built.
   */
  protected TreeNode treeNode;
  protected Composite main;
  /**
   * Segments handed to the Wheel constructor. setTreeNode fills them from getInputData before
   * calling createContents, so the new wheel is built from the current node.
   */
  protected WheelSegment[] wheelSegments;
  protected Wheel wheel;
  /**
   * Store-as combos keyed by child nameID, the same key okPressed reads from the wheel's result
   * map. The map is null when the document has no variables or after clear, and okPressed then
   * writes plain numbers.
   */
  protected Map<String, Combo> combos;
  protected Composite rightPanel;
  protected Composite legendGroup;

  /**
   * Probability text that marks a branch as taking the remainder. It is also the first combo item,
   * so a stored value equal to it selects index 0.
   */
  protected String REMAINDER = "#";
  /**
   * Combo item meaning the wheel's number is stored as is. okPressed compares the selected item
   * text against this field to recognise that choice.
   */
  protected String NUMERIC = Messages.dlg_ProbabilityWheelEditor_Numerically;

  /**
   * Optional action run after the update command has been executed; null skips it.
   */
  protected Action refresh;

  public void setRefresh(Action value) {
    refresh = value;
  }

  /**
   * Create the composite
   * 
   * @param parent
   * @param style
   */
  public ProbabilityWheelEditor(Composite parent, int style) {
    super(parent, style);
  }

  /**
   * Disposing main also disposes the wheel, legend and combos built inside it. The combo map is
   * dropped too, so later lookups do not reach disposed widgets.
   */
  protected void clear() {
    if (main != null) {
      main.dispose();
    }
    combos = null;
  }

  /**
   * Shows a message instead of the wheel.
   * 
   * @param wrongCondition
   */
  protected Control createWrongContents(Composite parent, String wrongCondition) {
    // The layout is set on this composite, not on parent. The calls in setTreeNode pass this, so
    // the two coincide there.
    clear();
    this.setLayout(new FillLayout(SWT.HORIZONTAL));
    main = new Composite(parent, SWT.FILL);
    GridLayout gridLayout = new GridLayout();
    main.setLayout(gridLayout);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

    main.setLayoutData(gridData);

    Text text = new Text(main, SWT.WRAP);
    text.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
    text.setBackground(parent.getBackground());
    text.setText(wrongCondition);
    text.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));

    return main;
  }

  /**
   * Builds the wheel and the right-hand panel with the options and the legend.
   * 
   * @return the main control
   */
  protected Control createContents(Composite parent) {

    // Rebuilds from scratch, so each call discards the previous wheel and panel before creating
    // new ones.
    clear();
    FillLayout filLayout1 = new FillLayout();
    filLayout1.type = org.eclipse.swt.SWT.HORIZONTAL;
    this.setLayout(filLayout1);

    main = new SashForm(parent, SWT.FILL);
    GridLayout gridLayout = new GridLayout();
    main.setLayout(gridLayout);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    main.setLayoutData(gridData);

    // The wheel is created from wheelSegments, which setTreeNode must have filled for the current
    // node first.
    wheel = new Wheel(main, SWT.FILL, wheelSegments);
    GridData gridData11 = new GridData(SWT.FILL, SWT.FILL, true, true);
    wheel.setLayoutData(gridData11);

    final Composite group2 = new Composite(main, SWT.BORDER);
    GridData gridData1 = new GridData(SWT.CENTER, SWT.CENTER, true, true);

    GridLayout gridLayout0 = new GridLayout();
    gridLayout0.horizontalSpacing = 0;
    gridLayout0.marginWidth = 0;

    group2.setLayout(gridLayout0);
    group2.setLayoutData(gridData1);

    rightPanel = new Composite(group2, SWT.NONE);

    RowLayout gridLayout_0 = new RowLayout();
    gridLayout_0.center = true;
    gridLayout_0.justify = false;
    gridLayout_0.pack = true;
    gridLayout_0.marginTop = 15;
    GridData data_0 = new GridData(SWT.CENTER, SWT.CENTER, true, true);
    rightPanel.setLayout(gridLayout_0);
    rightPanel.setLayoutData(data_0);

    // keep-proportions check box and update button
    Composite updateGroup = new Composite(rightPanel, SWT.NONE);
    updateGroup.setLayoutData(new RowData());
    GridLayout gridLayout2 = new GridLayout();
    gridLayout2.horizontalSpacing = 12;
    gridLayout2.verticalSpacing = 5;
    gridLayout2.marginHeight = 0;
    gridLayout2.marginWidth = 5;

    updateGroup.setLayout(gridLayout2);

    checkProp = new Button(updateGroup, SWT.CHECK);

    createButtonBar(updateGroup);

    checkProp.setText(Messages.dlg_ProbabilityWheelEditor_KeepProportions);
    // The box is disabled for fewer than three branches, but its selection still mirrors the
    // node's stored flag and is pushed to the wheel.
    checkProp.setEnabled(treeNode.getChildren().size() >= 3);
    checkProp.setSelection(treeNode.isKeepProbabilityProportions());
    wheel.setKeepProportions(checkProp.getSelection());

    GridData data = new GridData(SWT.END, SWT.CENTER, true, true);

    data.grabExcessHorizontalSpace = true;

    checkProp.setLayoutData(data);
    // Only widgetSelected stores the flag on the node through an undoable command;
    // widgetDefaultSelected changes the wheel alone.
    checkProp.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        wheel.setKeepProportions(checkProp.getSelection());
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        wheel.setKeepProportions(checkProp.getSelection());
        execute(getSetKeepProportionsCommand(checkProp.getSelection()));
      }

    });

    // The legend is added after the update group, so the row layout places it next in rightPanel.
    createRightPanel();

    return main;
  }

  /**
   * Builds the legend into rightPanel. It returns quietly when the panel was never built or is
   * disposed, as happens after the message contents have replaced the wheel.
   */
  private void createRightPanel() {
    if (rightPanel == null || rightPanel.isDisposed()) {
      return;
    }
    // legend

    legendGroup = new Composite(rightPanel, SWT.NONE);

    GridLayout gridLayout1 = new GridLayout();
    gridLayout1.horizontalSpacing = 12;
    gridLayout1.verticalSpacing = 2;
    gridLayout1.numColumns = 2;
    gridLayout1.marginHeight = 0;
    gridLayout1.marginWidth = 10;

    legendGroup.setLayout(gridLayout1);

    if (!treeNode.getDocument().getVariables().isEmpty()) {

      // numColumns is changed on the layout object already installed, so the third column for the
      // combos applies at the next layout. With variables, a header spanning all three columns
      // sits above the rows.
      gridLayout1.numColumns = 3;

      Composite legGroup = new Composite(legendGroup, SWT.NONE);

      FillLayout layout_0 = new FillLayout();
      layout_0.spacing = 0;
      layout_0.marginHeight = 4;
      legGroup.setLayout(layout_0);

      final Label label = new Label(legGroup, SWT.NONE);

      label.setText(Messages.dlg_ProbabilityWheelEditor_StoreValue);
      GridData layoutData_0 = new GridData(GridData.HORIZONTAL_ALIGN_END);
      layoutData_0.grabExcessHorizontalSpace = true;

      layoutData_0.horizontalSpan = 3;
      legGroup.setLayoutData(layoutData_0);

    }

    // getVariableNames gives null when the document has no variables, which tells createCombos to
    // omit the combo column.
    createCombos(legendGroup, getVariableNames(treeNode.getDocument().getVariables()));
  }

  /**
   * 
   * @param parent
   * @param variables
   */
  private void createCombos(Composite parent, String[] variables) {

    // Adds, for each child, a colour mark, a label and, when variables is non-null, a combo,
    // filling the grid row by row. The column count set by createRightPanel must therefore match:
    // two or three. Colours come from wheel.getColor(i), so child order here matches the segment
    // order from getInputData.
    if (variables != null) {
      combos = new HashMap<String, Combo>();

    } else {
      ((GridLayout) parent.getLayout()).verticalSpacing = 10;
      ((GridLayout) parent.getLayout()).marginHeight = 10;

    }
    for (int i = 0; i < treeNode.getChildren().size(); i++) {
      TreeNode childNode = treeNode.getChildren().get(i);

      createMark(parent, SWT.NONE, wheel.getColor(i));

      Label label = new Label(parent, SWT.NONE);
      label.setText(StringUtil.nz(childNode.getLabel()));
      if (variables != null) {
        Combo combo = new Combo(parent, SWT.READ_ONLY);

        combos.put(childNode.getNameID(), combo);

        String value = childNode.getProb() != null ? childNode.getProb().getValue() : null;
        int index = 0;
        combo.add(REMAINDER, index++);
        // The default selection is the numeric item at index 1. Items are the remainder sign at 0,
        // the numeric item at 1, then the variables from 2. Because index is post-incremented,
        // index - 1 is the position just added. For variables pA and pB with stored value "pB", pB
        // lands at 3 and select becomes 3. A stored "#" gives 0, and a plain number matches
        // nothing and stays 1.
        int select = 1;
        combo.add(NUMERIC, index++);
        for (String string : variables) {
          combo.add(string, index++);
          if (isProbRemainder(value)) {
            select = 0;
          } else if (string.equals(value)) {
            select = index - 1;
          }
        }
        combo.select(select);

      }

    }

  }

  /**
   * Rebuilds the legend of the right-hand panel.
   */
  public void refreshLegend() {
    // Rebuilds only the legend and keeps the wheel and check box. The parent is laid out with all
    // descendants, so the new rows get sizes.
    if (treeNode == null) {
      return;
    }
    if (legendGroup != null && !legendGroup.isDisposed()) {
      legendGroup.dispose();
    }
    createRightPanel();

    this.getParent().layout(true, true);

  }

  /**
   * Legend swatch: a canvas that asks for 10 by 10 pixels, fills itself with the given colour and
   * outlines itself with the GC's foreground colour. The outline uses w - 1 and h - 1 because
   * SWT's drawRectangle covers one pixel more than the width and height given, so the border stays
   * inside the canvas.
   */
  private Composite createMark(Composite parent, int style, final Color color) {

    Canvas canvas = new Canvas(parent, style) {

      {
        addPaintListener(new PaintListener() {

          public void paintControl(PaintEvent e) {
            onPaint(e);
          }
        });
      }

      protected void onPaint(PaintEvent event) {
        drawBackground(event.gc, 0, 0, this.getSize().x, this.getSize().y);
      }

      public void drawBackground(final GC gc, final int x, final int y, final int w, final int h) {
        gc.setBackground(color);
        gc.fillRectangle(x, y, w, h);
        gc.drawRectangle(x, y, w - 1, h - 1);
      }

      public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(10, 10);
      }

    };

    return canvas;
  }

  /**
   * Holds the update button; its selection goes to okPressed, which writes the wheel's state back
   * to the model.
   */
  protected Composite createButtonBar(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.verticalSpacing = 2;
    gridLayout.marginWidth = 5;
    gridLayout.marginTop = 0;

    composite.setLayout(gridLayout);
    Button ok = new Button(composite, SWT.PUSH);
    ok.setText(Messages.dlg_ProbabilityWheelEditor_UpdateBranches);
    ok.setData(SWT.OK);
    ok.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        okPressed(e);
      }
    });
    GridData data = new GridData(SWT.END, SWT.CENTER, true, true);

    data.grabExcessHorizontalSpace = true;

    ok.setLayoutData(data);

    composite.setLayoutData(
        new GridData(SWT.END, SWT.CENTER, true, true));
    composite.layout(true);

    return composite;
  }

  /**
   * Keys of the wheel's result map are taken as child nameIDs, and each key yields one or two
   * commands. With a wheel value of 0.3, choosing variable pA adds a command that defines pA on
   * that child with "0.3" and then sets the probability text to "pA". Choosing the remainder
   * writes "#", and choosing numeric writes "0.3". Without combos the number is written directly.
   */
  protected void okPressed(SelectionEvent e) {
    Map resultMap = wheel.getResultMap();

    Iterator iter = resultMap.keySet().iterator();
    List<AbstractTransactionalCommand> commands = new ArrayList<AbstractTransactionalCommand>();

    while (iter.hasNext()) {
      String nameID = (String) iter.next();
      TreeNode childNode = getChildByNameID(nameID);

      if (combos != null) {
        Combo combo = combos.get(nameID);
        String variable = combo.getItem(combo.getSelectionIndex());
        String value = String.valueOf(resultMap.get(nameID));
        if (!isProbRemainder(variable) && !variable.equals(NUMERIC)) {
          commands.add(getDefineVariableCommand(childNode, variable, value));//variable define
          value = variable;
        } else if (isProbRemainder(variable)) {
          value = variable;
        }

        commands.add(getSetProbValueCommand(childNode, nameID, value));

      } else {
        commands.add(getSetProbValueCommand(childNode, nameID, String.valueOf(resultMap.get(nameID))));

      }

    }
    // One composite command runs all branch changes in one transaction, so they are executed and
    // undone as a single operation.
    execute(getCompositeCommand(commands));
    if (refresh != null) {
      refresh.run();
    }
  }

  /**
   * The composite uses the editing domain of the edited node.
   */
  protected CompositeTransactionalCommand getCompositeCommand(List<AbstractTransactionalCommand> commands) {
    return new CompositeTransactionalCommand(TransactionUtil.getEditingDomain(treeNode), Messages.cmd_ProbabilityWheelEditor_Composite, commands);
  }

  /**
   * @param command
   */
  protected void execute(AbstractOperation command) {
    // Runs the command through the global operation history, so it lands on the undo stack. An
    // ExecutionException becomes an error status, and any status that is not OK is shown in an
    // error dialog rather than thrown.
    IStatus status = null;

    try {
      status = OperationHistoryFactory.getOperationHistory().execute(command, null, null);
    } catch (ExecutionException e) {
      status = new Status(Status.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e);
    }

    if (!status.isOK()) {
      MessageDialog.openError(getShell(), Messages.dlg_ProbabilityWheelEditor_Error, status.getMessage());

    }
  }

  /**
   * @param childNode
   * @param nameID
   * @param value
   * @return
   */
  protected AbstractTransactionalCommand getSetProbValueCommand(final TreeNode childNode, final String nameID, final String value) {
    // Wraps the probability write in a transaction of the child's editing domain; the empty list
    // declares no affected files.
    return new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(childNode), Messages.cmd_ProbabilityWheelEditor_SetPropability, Collections.EMPTY_LIST) {

      protected CommandResult doExecuteWithResult(IProgressMonitor monit, IAdaptable info) {
        setProbabilityValue(childNode, nameID, value);
        return CommandResult.newOKCommandResult();
      }
    };
  }

  /**
   * Defines or updates the chosen variable on the child inside a transaction of the child's
   * editing domain.
   */
  protected AbstractTransactionalCommand getDefineVariableCommand(final TreeNode childNode, final String variable, final String value) {
    return new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(childNode), Messages.cmd_ProbabilityWheelEditor_DefineVariable, Collections.EMPTY_LIST) {

      protected CommandResult doExecuteWithResult(IProgressMonitor monit, IAdaptable info) {
        setNodeVariableDefinitionValue(childNode, variable, value);

        return CommandResult.newOKCommandResult();
      }
    };
  }

  protected AbstractTransactionalCommand getSetKeepProportionsCommand(final boolean keepProp) {
    // Stores the keep-proportions flag on the node inside a transaction, so the check box change
    // can be undone.
    return new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeNode), Messages.cmd_ProbabilityWheelEditor_KeepProportions, Collections.EMPTY_LIST) {

      protected CommandResult doExecuteWithResult(IProgressMonitor monit, IAdaptable info) {
        treeNode.setKeepProbabilityProportions(keepProp);
        return CommandResult.newOKCommandResult();
      }
    };
  }

  /**
   * @param childNode
   * @param variable
   * @param value
   */
  protected void setNodeVariableDefinitionValue(TreeNode childNode, String variable, String value) {
    // Looks for an existing definition on the child first. Only when none exists does it define
    // one through SemanticUtil with the document's variable, then look it up again, so the value
    // is written through setValue in both cases.
    VariableDefinition varDef = getVariableDefinitionByName(childNode, variable);
    Variable var = getVariableByNameId(variable);

    if (varDef == null) {
      SemanticUtil.defineVariable(childNode, var, value, "");
      varDef = getVariableDefinitionByName(childNode, variable);
    }
    varDef.setValue(value);
  }

  /**
   * @param nameID
   * @return
   */
  protected Variable getVariableByNameId(String nameID) {
    // Linear search of the document's variables by nameID; returns null when none matches.
    for (Iterator iter = treeNode.getDocument().getVariables().iterator(); iter.hasNext();) {
      Variable var = (Variable) iter.next();
      if (var.getNameID().equals(nameID)) {
        return var;
      }
    }
    return null;
  }

  protected void setProbabilityValue(TreeNode childNode, String nameID, String value) {
    // A child without a probability gets one from the model factory on its first write.
    if (childNode.getProb() == null) {
      childNode.setProb(TreeFactory.eINSTANCE.createProbability());
    }
    childNode.getProb().setValue(value);
  }

  /**
   * @param childNode
   * @param variable
   * @return
   */
  protected VariableDefinition getVariableDefinitionByName(TreeNode childNode, String variable) {
    // A null definitions list means the child has none, so the lookup ends with null.
    List varDefsList = childNode.getVariableDefinitionsOrNull();

    if (varDefsList == null) {
      return null;
    }
    for (Iterator iter = varDefsList.iterator(); iter.hasNext();) {
      VariableDefinition varDef = (VariableDefinition) iter.next();
      if (varDef.getVariable().equals(variable)) {
        return varDef;
      }
    }
    return null;
  }

  /**
   * Linear search of the node's children by nameID; returns null when no child matches.
   */
  protected TreeNode getChildByNameID(String nameID) {
    for (Iterator iter = treeNode.getChildren().iterator(); iter.hasNext();) {
      TreeNode child = (TreeNode) iter.next();
      if (child.getNameID().equals(nameID)) {
        return child;
      }
    }
    return null;

  }

  protected String getLabelByNameId(String nameID) {
    // Gives the empty string, not null, when no child has the nameID.
    for (Iterator iter = treeNode.getChildren().iterator(); iter.hasNext();) {
      TreeNode child = (TreeNode) iter.next();
      if (child.getNameID().equals(nameID)) {
        return child.getLabel();
      }
    }
    return "";
  }

  Button checkProp;

  public void setTreeNode(TreeNode node) {
    // Passing the node already shown, including null twice, keeps treeNode as it is. It syncs the
    // check box, and for null it shows the no-node message.
    if (treeNode == node) {
      if (node != null && checkProp != null && !checkProp.isDisposed()) {
        checkProp.setSelection(node.isKeepProbabilityProportions());
      }
      if (node == null) {
        clear();
        createWrongContents(this, Messages.dlg_ProbabilityWheelEditor_NoNodeSelected);
      }
      layout();
      redraw();
      return;
    }
    treeNode = node;
    if (treeNode != null) {
      if (treeNode.getChildren().size() == 0) {
        clear();
        createWrongContents(this, Messages.dlg_ProbabilityWheelEditor_NodeHasNoBranches);
      } else {
        // Segments are computed before clear and createContents, because createContents hands
        // wheelSegments to the new Wheel.
        wheelSegments = getInputData(node);
        clear();
        createContents(this);
      }
    } else {
      clear();
      createWrongContents(this, Messages.dlg_ProbabilityWheelEditor_NoNodeSelected);
    }
    layout();
    redraw();
  }

  protected String[] getVariableNames(List<Variable> list) {
    // Null rather than an empty array tells createCombos to build no combo column.
    if (list.isEmpty()) {
      return null;
    }
    String[] vars = new String[list.size()];
    for (int i = 0; i < list.size(); i++) {
      vars[i] = list.get(i).getNameID();
    }
    return vars;
  }

  /**
   * @param node
   * @return one wheel segment per child branch
   */
  protected WheelSegment[] getInputData(TreeNode node) {
    // Builds one segment per child in child order; segment index i is the index the legend uses
    // for its colour.
    List children = node.getChildren();
    WheelSegment[] result = new WheelSegment[children.size()];
    double currValue = 0;
    for (int i = 0; i < children.size(); i++) {
      TreeNode child = (TreeNode) children.get(i);
      double value = 0;

      if (child.getProb() != null) {
        value = PathProb.getBranchProbability(child);
      } else {
        // A branch without a probability gets Double.MAX_VALUE. Math.abs keeps every segment value
        // non-negative, so -0.2 becomes 0.2.
        value = Double.MAX_VALUE;
      }
      result[i] = new WheelSegment(i, child.getNameID(), Math.abs(value));
    }
    return result;
  }

  /**
   * @param node
   * @return
   */
  protected double calculateProbability(TreeNode node) {
    // Same computation getInputData uses for children that have a probability.
    return PathProb.getBranchProbability(node);
  }

  /**
   * @param value
   * @return 
   */
  protected boolean isProbRemainder(String value) {
    // Null-safe: a null value counts as not the remainder.
    if (value != null && value.equals(REMAINDER)) {
      return true;
    }
    return false;
  }

}
