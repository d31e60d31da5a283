/*
 * Base class for text, tree and table report viewers: it turns the report helper's CSV rows into
 * clipboard text, sizes tree and table columns once their items appear, and keeps two per-slot
 * lists that grow on demand, one of numeric formats and one of digit trimmers. The settings menu
 * gets a decimal-format action. Its dialog writes the chosen format into the report's
 * data-provider parameters, flags the change there and calls refresh. In this class refresh only
 * calls requery, which does nothing until a subclass overrides it. The parameter map is fetched
 * through the helper once and then cached in params.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.widgets.NumericFormattingDialog;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

@SuppressWarnings("unchecked")
public abstract class BaseTextReportViewer implements IReportViewer {

  /**
   * Key under which the decimal-format action keeps the current NumericFormatInfo in the
   * data-provider parameter map.
   */
  public static final String NUMERIC_FORMAT = "numericFormat"; //$NON-NLS-1$

  /**
   * Key set to true in the same map once the user confirms a new format; nothing in this class
   * clears it again.
   */
  public static final String NUMERIC_FORMAT_CHANGED = "numericFormatChanged";

  /**
   * Formats indexed by column. getNumericFormat pads the list with NumericFormatInfo.DEFAULT, so
   * any non-negative index can be read.
   */
  protected List<NumericFormatInfo> numericFormats = new ArrayList<>();

  /**
   * Number trimmers by slot: 0 main payoff, 1 cost, 2 effectiveness, 3 cost-effectiveness ratio
   * (the slots TreeReportLabelProvider reads). getDigitTrimmer pads the list on demand.
   */
  protected List<MathUtils.DecimalDigitFormat> digitTrim = new ArrayList<>();

  /**
   * The field delimiter is a tab character, not a comma.
   */
  protected static final char FIELD_DELIMITER_CSV = '\t';

  // FIXME: incapsulate
  protected Map<String, Object> params;

  @Override
  public boolean copyToClipboardSupported() {
    return true;
  }

  @Override
  public boolean exportToExcelSupported() {
    return true;
  }

  public boolean exportAsTabDelimitedSupported() {
    return true;
  }

  /**
   * Sizes the columns once now, then again after each expansion reported by the viewer. The work
   * runs through asyncExec so it happens after the UI thread has added the expanded items.
   */
  protected static void autosizeColumns(final TreeViewer viewer, final Tree tree) {
    final ITreeViewerListener treeVisitor = new ITreeViewerListener() {
      /**
       *
       * @see ITreeViewerListener#treeCollapsed(TreeExpansionEvent)
       */
      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
        // Nothing to do
      }
      /**
       *
       * @see ITreeViewerListener#treeExpanded(TreeExpansionEvent)
       */
      @Override
      public void treeExpanded(TreeExpansionEvent event) {
        autosizeColumns();
      }
      // Helpers
      private void autosizeColumns() {
        tree.getShell().getDisplay().asyncExec(() -> {
          // the tree may still be empty
          if (tree.getItemCount() == 0) {
            return;
          }
          for (TreeColumn column : tree.getColumns()) {
            column.pack();
            // Adds 5 pixels of padding with a floor of 25: a packed width of 18 becomes 25, and
            // 100 becomes 105.
            column.setWidth(Math.max(25, column.getWidth() + 5));
          }
        });
      } // autosizeColumns()
    };

    // The null event is harmless because treeExpanded ignores its argument. This call gives the
    // first sizing before any expansion happens.
    treeVisitor.treeExpanded(null);
    viewer.addTreeListener(treeVisitor);
  }

  /**
   * Does the same sizing as the viewer variant, but listens on the SWT tree directly.
   */
  protected static void autosizeColumns(final Tree tree) {
    final TreeListener treeVisitor = new TreeListener() {
      /**
       *
       * @see TreeListener#treeCollapsed(TreeEvent)
       */
      @Override
      public void treeCollapsed(TreeEvent event) {
        // Nothing to do
      }
      /**
       *
       * @see TreeListener#treeExpanded(TreeEvent)
       */
      @Override
      public void treeExpanded(TreeEvent event) {
        autosizeColumns();
      }
      // Helpers
      private void autosizeColumns() {
        tree.getShell().getDisplay().asyncExec(() -> {
          // the tree may still be empty
          if (tree.getItemCount() == 0) {
            return;
          }
          for (TreeColumn column : tree.getColumns()) {
            column.pack();
            column.setWidth(Math.max(25, column.getWidth() + 5));
          }
        });
      } // autosizeColumns()
    };

    treeVisitor.treeExpanded(null);
    tree.addTreeListener(treeVisitor);
  }

  /**
   * Table columns are sized once and no listener is added, so rows added later do not resize them.
   */
  protected static void autosizeColumns(final Table table) {
    table.getShell().getDisplay().asyncExec(() -> {
      // the table may still be empty
      if (table.getItemCount() == 0) {
        return;
      }
      final List<String> headers = new ArrayList<>();
      for (TableColumn column : table.getColumns()) {
        column.pack();
        String header = column.getText();
        // A column whose header text repeats an earlier one gets width 0 and is hidden; only the
        // first column with that text stays visible.
        if (headers.contains(header)) {
          column.setWidth(0);
        } else {
          headers.add(header);
          // Clamps the width to 80–240 pixels: packed 40 gives 80, 150 gives 155, and 300 gives
          // 240.
          column.setWidth(Math.min(240, Math.max(80, column.getWidth() + 5)));
        }
      } // for
    });
  }

  /**
   * Does nothing here. refresh and the decimal-format action call it, so a subclass must override
   * it for a new format to be shown.
   */
  @Override
  public void requery(ReportHelper helper) {

  }

  @Override
  public void copyToClipboard(Clipboard clipboard, ReportHelper helper) {
    try {
      // Offers only a text flavour, holding the string built by extractCSVData.
      clipboard.setContents(new Object[]{extractCSVData(helper)}, new Transfer[]{TextTransfer.getInstance()});
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
      ErrorHandler.wrap(e);
    }
  }

  /**
   * Override this method if the report viewer needs its own implementation
   */
  protected String extractCSVData(ReportHelper helper) {
    StringBuilder result = new StringBuilder();
    for (final String row : helper.getCSV()) {
      // Every row ends with CRLF, the last one included: rows "a" and "b" give "a\r\nb\r\n", and
      // no rows give an empty string.
      result.append(row).append("\r\n"); //$NON-NLS-1$
    }
    return result.toString();
  }

  @Override
  public void makeContributions(IToolBarManager mgrToolBar, IContributionManager mgrMenu, Composite parent,
                                ReportHelper helper, boolean isDradaLiaAndCVE
  ) {
    // Nothing to do
  }

  @Override
  public void addSettingsActions(MenuSection settings, final ReportHelper helper, boolean isDradaLiaAndCVE) {


    // add decimal format edit action
    final MonteCarloReportActionUtils.ParameterEditAction decimalFormatInfoAction = getDecimalFormatAction(helper);
    // No format action is added when the helper has no data-context input.
    if (decimalFormatInfoAction != null) {
      settings.add(decimalFormatInfoAction);
    }

    // The comment action is added only when this flag is set. It takes the active shell from
    // Display.getCurrent(), so this method must run on the UI thread.
    if (isDradaLiaAndCVE) {

      // add  analysis comment action
      settings.add(new MonteCarloReportActionUtils.CommentParameterEditAction(
        helper,
        Display.getCurrent().getActiveShell(),
        "analysisComment"));
    }
  }

  /**
   * Building the action has side effects. Each call resets slot 0 and the NUMERIC_FORMAT parameter
   * to getDefaultNumericFormat, which replaces any format chosen earlier.
   */
  protected MonteCarloReportActionUtils.ParameterEditAction getDecimalFormatAction(ReportHelper helper) {
    final IReportContextEditorInput input = helper.getDataContextInput();
    if (input == null) {
      return null;
    }
    NumericFormatInfo format = getDefaultNumericFormat(helper);
    setNumericFormat(0, format);
    ReportParameters parameters = input.getReportParameters();
    parameters.getDataProviderParameters().put(NUMERIC_FORMAT, format);
    final String messageDisplayValues = Messages.dlg_MonteCarloReportActionInfo_DecimalFormat;

    // add  decimal format action
    return new MonteCarloReportActionUtils.ParameterEditAction(helper, Display.getCurrent().getActiveShell(),
      NUMERIC_FORMAT, messageDisplayValues) {

      @Override
      protected String getLabel() {
        return messageDisplayValues;
      }

      @Override
      protected String getTitle() {
        return messageDisplayValues;
      }

      @Override
      public String getId() {
        return "decimal-format"; //$NON-NLS-1$
      }

      @Override
      public void run() {
        final ReportParameters tempParams = input.getReportParameters();
        final Map<String, Object> paramsMap = tempParams.getDataProviderParameters();
        // The dialog is seeded from the parameter map, not from numericFormats, so the map holds
        // the value being edited.
        NumericFormatInfo format = (NumericFormatInfo) paramsMap.get(NUMERIC_FORMAT);


        final NumericFormattingDialog dlg = new NumericFormattingDialog(shell,
          format);
        if (dlg.open() == Window.OK) {
          NumericFormatInfo newFormat = dlg.getNumericFormat();
          BaseTextReportViewer.this.setNumericFormat(0, newFormat);
          final ReportParameters tempParams2 = input.getReportParameters();
          final Map<String, Object> paramsMap2 = tempParams2.getDataProviderParameters();
          paramsMap2.put(NUMERIC_FORMAT_CHANGED, true);

          // The new format is stored under the action's key. refresh then calls requery so that a
          // subclass can redraw with it.
          input.getReportParameters().getDataProviderParameters().put(key, newFormat);
          BaseTextReportViewer.this.refresh(helper);
        }
      }
    };

  }

  /**
   * Subclasses override this to start from another format. It is read only when the decimal-format
   * action is built.
   */
  protected NumericFormatInfo getDefaultNumericFormat(ReportHelper helper) {
    return NumericFormatInfo.DEFAULT;
  }


  public void refresh(ReportHelper helper) {
    requery(helper);
  }

  public Object getParam(ReportHelper helper, String key) {
    return getReportDataProviderParameters(helper).get(key);
  }

  /**
   * The first map found is cached in params and returned on later calls, even for a different
   * helper; setParams replaces the cache. When the input has no report parameters, the method
   * returns null and caches nothing.
   */
  public Map<String, Object> getReportDataProviderParameters(ReportHelper helper) {
    if (params == null) {
      ReportParameters reportParameters = helper.getDataContextInput().getReportParameters();
      if (reportParameters == null) {
        return null;
      }
      params = reportParameters.getDataProviderParameters();
    }
    return params;
  }

  public void setParams(Map<String, Object> params) {
    this.params = params;
  }

  public Map<String, Object> getParams() {
    return this.params;
  }


  /**
   * A negative column reads slot 1, not slot 0. The list grows with DEFAULT up to the index:
   * asking for 3 on an empty list adds four entries and returns the last one.
   */
  public NumericFormatInfo getNumericFormat(int column) {
    if (column < 0) {
      column = 1;
    }
    while (column >= numericFormats.size()) {
      numericFormats.add(NumericFormatInfo.DEFAULT);
    }
    return numericFormats.get(column);
  }

  /**
   * Pads the list with plain trimmers up to the requested slot, like getNumericFormat.
   */
  public MathUtils.DecimalDigitFormat getDigitTrimmer(int digitsPostfix) {
    while (digitsPostfix >= digitTrim.size()) {
      digitTrim.add(MathUtils.createDigitTrimmer(false));
    }
    return digitTrim.get(digitsPostfix);
  }

  /**
   * At least the four slots TreeReportLabelProvider reads; the array shares the list's trimmers.
   */
  public MathUtils.DecimalDigitFormat[] getAllDigitTrimmers() {
    // Forces slots 0 to 3 to exist, so the returned array has at least four entries.
    getDigitTrimmer(3);
    return digitTrim.toArray(new MathUtils.DecimalDigitFormat[0]);
  }

  /**
   * Sets the slot patterns from the tree preferences: slot 0 the main payoff format (the
   * effectiveness format in cost-effectiveness trees, as the chart viewers do), 1 cost, 2
   * effectiveness, 3 cost-effectiveness.
   */
  protected void configureDataTrimmers(ReportHelper helper) {
    TreePreferencesCache prefs = helper.getTreePreferences();
    NumericFormatting nf = prefs.getNumericFormattingHelper();
    // Cost-effectiveness mode is detected by comparing the calcType preference case-insensitively.
    boolean ce = PrefConst.V_COST_EFFECTIVENESS.equalsIgnoreCase(prefs.get("calcType")); //$NON-NLS-1$
    // In cost-effectiveness trees, slots 0 and 2 get the same effectiveness pattern.
    getDigitTrimmer(0).setFormatPattern(NumericFormatting.getFormatterString(prefs, ce ? "ceEffPayoff" : "mainPayoff", true), nf); //$NON-NLS-1$ //$NON-NLS-2$
    getDigitTrimmer(1).setFormatPattern(NumericFormatting.getFormatterString(prefs, "ceCostPayoff", true), nf); //$NON-NLS-1$
    getDigitTrimmer(2).setFormatPattern(NumericFormatting.getFormatterString(prefs, "ceEffPayoff", true), nf); //$NON-NLS-1$
    getDigitTrimmer(3).setFormatPattern(NumericFormatting.getFormatterString(prefs, "forCostEffectiveness", true), nf); //$NON-NLS-1$
  }

  public void setNumericFormat(int column, NumericFormatInfo format) {
    // Padding first makes set valid for an index beyond the current size.
    getNumericFormat(column);
    numericFormats.set(column, format);
  }

}
