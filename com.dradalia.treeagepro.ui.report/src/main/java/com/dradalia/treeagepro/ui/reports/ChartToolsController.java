/*
 * Drives the chart annotation tools: buttons to add or remove text boxes, custom lines and custom
 * points, plus a grayscale toggle. Each add button opens an editing dialog. When the user
 * confirms, the new item is held in a pending field and apply() is called. Each remove button
 * raises a flag and calls apply(). Whoever handles apply then takes these results through the pop
 * methods, each of which returns the pending value and clears it, so an action is reported only
 * once. limits holds the chart's current scale, which fillControls refreshes, and is used to seed
 * new lines and points.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.AbstractTextAreaDialog;
import com.dradalia.treeagepro.ui.report.dialogs.ChartLineParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.ChartPointParametersDialog;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ChartToolsController extends JSChartBaseController<JSChartConfig>
{
  public static final String GRAYSCALE_ID = "grayscaleID";//$NON-NLS-1$

  public static final String ADD_TEXTBOX_BUTTON_ID = "textButtonID";//$NON-NLS-1$
  public static final String REMOVE_TEXTBOXES_BUTTON_ID = "removeTextBoxesButtonID";//$NON-NLS-1$

  public static final String ADD_LINE_BUTTON_ID = "lineButtonID";//$NON-NLS-1$
  public static final String REMOVE_LINES_BUTTON_ID = "removeLinesButtonID";//$NON-NLS-1$

  public static final String ADD_POINT_BUTTON_ID = "pointButtonID";//$NON-NLS-1$
  public static final String REMOVE_POINTS_BUTTON_ID = "removePointsButtonID";//$NON-NLS-1$

  private final TreePreferencesCache prefsCache;

  private Button addTextBoxButton;
  private Button removeTextBoxButton;

  private Button addLineButton;
  private Button removeLineButton;

  private Button addPointButton;
  private Button removePointButton;

  private Button isGrayscaleButton;

  /**
   * Pending additions, empty until a dialog is confirmed and emptied again by the matching pop
   * method.
   */
  private Optional<SimpleTextBox> newTextBox = Optional.empty();
  private Optional<CustomLine> newCustomLine = Optional.empty();
  private Optional<CustomPoint> newCustomPoint = Optional.empty();

  /**
   * One-shot removal requests, set by the remove buttons and cleared by the matching pop method.
   */
  private boolean removeTextboxes = false;
  private boolean removeLines = false;
  private boolean removePoints = false;

  /**
   * The code reads indices 0 and 1 as the x range and indices 2 and 3 as the y range. These
   * defaults apply until fillControls copies in the config's current scale.
   */
  private Double[] limits = new Double[]{-10000.0, 10000.0, -10000.0, 10000.0};

  public ChartToolsController(TreePreferencesCache prefsCache, final Composite composite)
  {
    this.prefsCache = prefsCache;
    Collection<Control> dataControls2 = Collections2.filter(getControls(composite), control -> control.getData() instanceof String);

    bind(dataControls2, ADD_TEXTBOX_BUTTON_ID, c -> addTextBoxButton = (Button) c);
    bind(dataControls2, REMOVE_TEXTBOXES_BUTTON_ID, c -> removeTextBoxButton = (Button) c);
    bind(dataControls2, ADD_LINE_BUTTON_ID, c -> addLineButton = (Button) c);
    bind(dataControls2, REMOVE_LINES_BUTTON_ID, c -> removeLineButton = (Button) c);
    bind(dataControls2, ADD_POINT_BUTTON_ID, c -> addPointButton = (Button) c);
    bind(dataControls2, REMOVE_POINTS_BUTTON_ID, c -> removePointButton = (Button) c);
    bind(dataControls2, GRAYSCALE_ID, c -> isGrayscaleButton = (Button) c);

    // The method references are cast to SimpleSelectionListener so that each button runs a
    // no-argument handler. Only the grayscale button uses the generic change listener.
    addTextBoxButton.addSelectionListener((SimpleSelectionListener) this::onAddTextBox);
    removeTextBoxButton.addSelectionListener((SimpleSelectionListener) this::onRemoveTextboxes);

    addLineButton.addSelectionListener((SimpleSelectionListener) this::onAddLine);
    removeLineButton.addSelectionListener((SimpleSelectionListener) this::onRemoveLines);

    addPointButton.addSelectionListener((SimpleSelectionListener) this::onAddPoint);
    removePointButton.addSelectionListener((SimpleSelectionListener) this::onRemovePoints);

    setChangeListener(isGrayscaleButton);
  }

  /**
   * Initial text may be an empty string. Returns optional with added text box,
   * empty if cancel or failure.
   */
  public static Optional<SimpleTextBox> editTextBox(String initialText, Double[] limits) {
    // The same label serves as the map key and as the field name given to the dialog. After the
    // dialog opens, the entered text is read back from this map.
    String textPropertyName = "Text: ";
    Map<String, Object> data = new HashMap<>();
    data.put(textPropertyName, initialText);

    // The dialog takes the currently active shell as its parent, so it must be called on the UI
    // thread. It is editable, resizable, shows Cancel and limits input to 255 characters.
    final AbstractTextAreaDialog dialog = new AbstractTextAreaDialog(Display.getCurrent().getActiveShell(), true, "Edit Text", data, textPropertyName) {
        @Override
        protected boolean isEditable() {
            return true;
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

    @Override
    protected int getTextLimit() {
        return 255;
    }

  @Override
  protected boolean isCancelVisible() {
    return true;
  }
};

    // Cancel, or a null or empty text, yields an empty Optional, so no blank text box is ever
    // created.
    if (dialog.open() == Window.OK &&
            !Strings.isNullOrEmpty((String) data.get(textPropertyName)))
      return Optional.of(new SimpleTextBox((String)data.get(textPropertyName), limits));
    else
      return Optional.empty();
  }

  @Override
  protected void fillControls(JSChartConfig config)
  {
    // The base class fills its controls first, and then the scale is kept for later line and point
    // dialogs.
    super.fillControls(config);

    limits = config.getCurrentScale();
  }

  public Optional<CustomLine> editCustomLine(Double[] limits) {
    // The new line starts at the vertical midpoint. Example: limits {-10000, 10000, 0, 1} give
    // 0.5.
    ChartLineParametersDialog dialog = new ChartLineParametersDialog(prefsCache, new CustomLine((limits[2]+limits[3])/2), limits);

    if (dialog.open() == Window.OK)
      return Optional.of(dialog.getCustomLine());

    return Optional.empty();
  }

  public Optional<CustomPoint> editCustomPoint(Double[] limits) {
    // The new point starts at the center of the scale. Example: limits {0, 10, 0, 4} give (5, 2).
    ChartPointParametersDialog dialog = new ChartPointParametersDialog(prefsCache, new CustomPoint((limits[0]+limits[1])/2, (limits[2]+limits[3])/2), limits);

    if (dialog.open() == Window.OK)
      return Optional.of(dialog.getCustomPoint());

    return Optional.empty();
  }

  private void onRemoveTextboxes()
  {
    removeTextboxes = true;
    // The flag stays set after apply() until popRemoveTextBoxes reads it.
    apply();
  }

  private void onAddTextBox()
  {
    // Text boxes receive the fixed bounds {50, 50, 0, 0} rather than the chart scale in limits.
    editTextBox("", new Double[]{50.0, 50.0, 0.0, 0.0}).ifPresent(textBox -> {
    	newTextBox = Optional.ofNullable(textBox);
    	apply();
    });
  }

  private void onRemoveLines()
  {
    removeLines = true;
    apply();
  }

  private void onAddLine()
  {
    editCustomLine(limits).ifPresent(line -> {
    	newCustomLine = Optional.ofNullable(line);
    	apply();
    });
  }

  private void onRemovePoints()
  {
    removePoints = true;
    apply();
  }

  private void onAddPoint()
  {
    editCustomPoint(limits).ifPresent(point -> {
    	newCustomPoint = Optional.ofNullable(point);
    	apply();
    });
  }

  public Optional<SimpleTextBox> popNewTextBox()
  {
    // Reading and clearing together means a second call before the next add returns empty.
    Optional<SimpleTextBox> retval = newTextBox;
    newTextBox = Optional.empty();
    return retval;
  }

  public Optional<CustomLine> popNewCustomLine()
  {
    Optional<CustomLine> retval = newCustomLine;
    newCustomLine = Optional.empty();
    return retval;
  }

  public Optional<CustomPoint> popNewCustomPoint()
  {
    Optional<CustomPoint> retval = newCustomPoint;
    newCustomPoint = Optional.empty();
    return retval;
  }

  public boolean popRemoveTextBoxes()
  {
    // Returns true at most once per button press; later calls return false until the flag is set
    // again.
    if (removeTextboxes)
    {
      removeTextboxes = false;
      return true;
    }
    return false;
  }

  public boolean popRemoveLines()
  {
    if (removeLines)
    {
      removeLines = false;
      return true;
    }
    return false;
  }

  public boolean popRemovePoints()
  {
    if (removePoints)
    {
      removePoints = false;
      return true;
    }
    return false;
  }

  public boolean isGrayscale()
  {
    return isGrayscaleButton.getSelection();
  }
}
