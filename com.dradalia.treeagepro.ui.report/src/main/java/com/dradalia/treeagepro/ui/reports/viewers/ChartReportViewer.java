/*
 * Shows a report design as a BIRT chart and exports it: fillDataArea puts a ChartViewer over the
 * whole parent, and the clipboard, PNG and SVG methods render that viewer at a given pixel size.
 * The static helpers put the tree's preferences, and a NumericFormatting built from their regional
 * settings, into the helper's parameters, or write report design parameters. addSettingsActions
 * sets digit trimmer 0 from the payoff format and adds a menu action that edits the decimal
 * pattern and then requeries. The render methods read the viewer field, so fillDataArea must run
 * before them.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Base class for chart report viewers.
 *
 * @see #setParameter
 * @see #getParameters
 */
public abstract class ChartReportViewer implements IReportViewer {

  /**
   * Key under which putPreferenceParameters stores the NumericFormatting in the helper's
   * parameters.
   */
  protected static final String NUMERIC_FORMATTING = "NUMERIC_FORMATTING"; //$NON-NLS-1$

  /**
   * Key under which putPreferenceParameters caches the TreePreferencesCache; getPrefsCache reads
   * it back.
   */
  protected static final String PREF_SET = "PREF_SET"; //$NON-NLS-1$

  /**
   * Read by index through getDigitTrimmer; addSettingsActions uses entry 0, so the list must hold
   * at least one entry before that runs.
   */
  protected ArrayList<MathUtils.DecimalDigitFormat> digitTrim;


  /**
   * The BIRT chart of the report design, made by fillDataArea for the chart viewers that draw
   * their report design; viewers that draw otherwise override fillDataArea.
   */
  protected ChartViewer viewer;

  public ChartReportViewer() {
    super();
  }

  @Override
  public void fillDataArea(Composite parent, ReportHelper helper) {
    // FillLayout lets the single chart control take the whole parent area.
    parent.setLayout(new FillLayout());
    // Replaces any chart made by an earlier call; the copy and save methods render this one.
    viewer = new ChartViewer(parent, SWT.NONE, helper);
  }

  @Override
  public void makeContributions(IToolBarManager toolBarManager, IContributionManager optionsManager, Composite parent,
      ReportHelper helper, boolean createToolbar) {
    // the report design's chart has no controls of its own
  }

  /**
   * Copies the chart as drawn now as an image.
   */
  @Override
  public void copyToClipboard(Clipboard clipboard, ReportHelper helper) {
    // Before fillDataArea has run there is no chart, so nothing is copied.
    if (viewer == null) return;
    // The control's current size is used, so the copied image matches what is on screen.
    Point size = viewer.getControl().getSize();
    try {
      byte[] png = viewer.renderPNG(size.x, size.y);
      // A null render leaves the clipboard as it was.
      if (png == null) return;
      // ImageTransfer takes SWT ImageData, so the PNG bytes are decoded and the first image of the
      // loaded array is used.
      ImageData data = new ImageLoader().load(new ByteArrayInputStream(png))[0];
      clipboard.setContents(new Object[] { data }, new Transfer[] { ImageTransfer.getInstance() });
    } catch (ChartException e) {
      // A failed render is logged and the clipboard is left unchanged.
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
    }
  }


  @Override
  public boolean copyToClipboardSupported() {
    return true;
  }

  @Override
  public boolean exportToExcelSupported() {
    return true;
  }

  public double getScale(ReportHelper helper) {
    return 1.0;
  }

  /**
   * Copies User's numeric formatting preferences and data to the data provider parameters
   */

  public static void putPreferenceParameters(ReportHelper helper) {
    // Create and put preferences set
    TreePreferencesCache prefs = getPrefsCache(helper);
    // Preferences already cached under PREF_SET are reused; otherwise they come from the editor
    // input and are cached, so later calls skip that lookup.
    if (prefs == null) {
      prefs = helper.getDataContextInput().getTreePreferences();
      if (prefs != null) {
        helper.getParameters().put(PREF_SET, prefs);
      }
    }
    // The NumericFormatting is rebuilt on each call, replacing any earlier one; with no
    // preferences anywhere, neither key is set.
    if (prefs != null) {
      RegionalSettings regionSettings = prefs.getRegionalSettings();
      // Create and put NumericFormatting
      helper.getParameters().put(NUMERIC_FORMATTING, new NumericFormatting(regionSettings));
    }
  }

  protected static TreePreferencesCache getPrefsCache(ReportHelper helper) {
    return (TreePreferencesCache) helper.getParameters().get(PREF_SET);
  }

  protected static void setParameter(ReportHelper helper, String key, Object value) {
    // Writes to the report design parameters, which are kept apart from the data provider
    // parameters used by addSettingsActions.
    helper.getDataContextInput().getReportParameters().getReportDesignParameters().put(key, value);
  }

  public static ReportParameters getParameters(ReportHelper helper) {
    return helper.getDataContextInput().getReportParameters();
  }

  @Override
  public void addSettingsActions(MenuSection settingsSection, ReportHelper helper, boolean addFonts) {
    IReportContextEditorInput editorInput = helper.getDataContextInput();
    // Without editor input no decimal format action is added; only the comment action below can be
    // added.
    if (editorInput != null) {
      TreePreferencesCache prefs = editorInput.getTreePreferences();

      String defaultFormat = null;
      // Cost-effectiveness trees take their default pattern from the effectiveness payoff format,
      // and every other calculation type from the main payoff format; the type is compared
      // ignoring case.
      if (prefs.get("calcType").equalsIgnoreCase(PrefConst.V_COST_EFFECTIVENESS)) { //$NON-NLS-1$
        defaultFormat = NumericFormatting.getFormatterString(prefs, "ceEffPayoff", true); //$NON-NLS-1$
      }
      else {
        defaultFormat = NumericFormatting.getFormatterString(prefs, "mainPayoff", true); //$NON-NLS-1$
      }
      // The trimmer is set first so that the pattern stored below is the trimmer's own pattern.
      getDigitTrimmer(0).setFormatPattern(defaultFormat, prefs.getNumericFormattingHelper());

      String DECIMAL_FORMAT_PATTERN = "decimalPattern"; //$NON-NLS-1$
      // The edit action reads and writes this same key in the data provider parameters.
      editorInput.getReportParameters().getDataProviderParameters().put(DECIMAL_FORMAT_PATTERN, getDigitTrimmer(0).getFormatPattern());

      settingsSection.add(new MonteCarloReportActionUtils.ParameterEditAction(helper, Display.getCurrent().getActiveShell(), DECIMAL_FORMAT_PATTERN, Messages.dlg_MonteCarloReportActionInfo_DecimalFormat) {

        @Override
        protected String getLabel() {
          return Messages.dlg_MonteCarloReportActionInfo_DecimalFormat;
        }

        @Override
        protected String getTitle() {
          return Messages.dlg_MonteCarloReportActionInfo_DecimalFormat;
        }

        @Override
        public void run() {
          super.run();
          // After the base action has run, the stored value is read back and its line breaks are
          // removed.
          String newValue = StringUtil.removeNewLines((String) editorInput.getReportParameters().getDataProviderParameters().get(key));
          // Only a pattern with a digit sign is taken; for example "0.00" is applied and
          // requeried, but "abc" leaves the trimmer as it was and skips the requery.
          if (newValue.contains("#") || newValue.contains("0")) { //$NON-NLS-1$ //$NON-NLS-2$
            getDigitTrimmer(0).setFormatPattern(newValue, prefs.getNumericFormattingHelper());
            editorInput.getReportParameters().getDataProviderParameters().put(key, newValue);
            requery(helper);
          }
        }
      });
    }
    // The comment action is added whenever addFonts is set, even without editor input.
    if (addFonts) {
      settingsSection
          .add(new MonteCarloReportActionUtils.CommentParameterEditAction(helper, Display.getCurrent().getActiveShell(), "analysisComment")); //$NON-NLS-1$
    }
  }

  public MathUtils.DecimalDigitFormat getDigitTrimmer(int digitsPostfix) {
    // List.get throws IndexOutOfBoundsException when the index is not below the list size.
    return digitTrim.get(digitsPostfix);
  }

  public List<SaveFormat> allowedSaveFormats(boolean file) {
    return SaveFormat.getFormatList(file);
  }

  public void saveImage(ReportHelper helper, IPath path, SaveFormat format, Rectangle rect) {
    ChartFileUtil util = new ChartFileUtil(helper);
    // Saving is done by ChartFileUtil, which is given this viewer.
    util.saveImages(this, path, format, rect);
  }

  /**
   * Renders the chart as a raster image asynchronously and passes the result to the callback.
   *
   * @param width
   * @param height
   * @param scaleFactor
   * @param callback
   */
  public void saveToImageAsync(ReportHelper helper, int width, int height, Pair<Double, Double> scaleFactor, BiConsumer<byte[], SaveFormat> callback) {
    try {
      // Width and height are scaled on their own, and the int cast drops the fraction; for example
      // 401 x 300 with factors (1.5, 2.0) gives 601 x 600.
      callback.accept(viewer.renderPNG((int) (width * scaleFactor.left()), (int) (height * scaleFactor.right())), SaveFormat.PNG);
    } catch (ChartException e) {
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
    }
  }

  /**
   * Renders the chart as SVG asynchronously and passes the result to the callback.
   *
   * @param width
   * @param height
   * @param scaleFactor
   * @param callback
   */
  public void saveToSVGAsync(ReportHelper helper, int width, int height, Pair<Double, Double> scaleFactor, BiConsumer<InputStream, SaveFormat> callback) {
    try {
      // The SVG is rendered at the given size; scaleFactor is not applied.
      byte[] svg = viewer.renderSVG(width, height);
      // Without SVG bytes the callback is not called.
      if (svg != null) callback.accept(new ByteArrayInputStream(svg), SaveFormat.SVG);
    } catch (ChartException e) {
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
    }
  }

}
