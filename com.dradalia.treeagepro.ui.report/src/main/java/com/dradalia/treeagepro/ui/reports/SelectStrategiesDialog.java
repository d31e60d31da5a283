/*
 * Modal dialog for choosing the strategies a report uses, optionally with a willingness-to-pay
 * value and a "Hide baseline strategy" check box. Strategies arrive as a map from strategy index
 * to label, and the dialog area adapts to the strategy count, the selection mode and includeAll.
 * okPressed checks the input and keeps the dialog open on errors; otherwise it stores the results
 * that the getters return after the dialog closes. The selection is null when "All strategies" is
 * chosen, every key when no selection widget is shown, and otherwise the map keys of the chosen
 * rows.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite.StrategySelectionMode;

import io.atlassian.fugue.Either;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public final class SelectStrategiesDialog extends Dialog {

  private final String title;

  private final ImmutableMap<Integer, String> strategies;
  private final StrategySelectionMode mode;
  private final boolean includeAll;
  private final boolean includeHideBaseline;

  /**
   * Initial willingness-to-pay text; when null no field is shown and getWTP returns null.
   */
  private final String wtp;
  private final NumericFormatting wtpFormat;

  private Text wtpText;
  private Button selectedStrategiesButton;
  private StrategiesSelectionComposite selectionComposite;
  private Button hideBaselineStrategyButton;

  /**
   * Holds strategy indexes from the map keys, not table row positions.
   */
  private int[] selectedStrategies;
  private boolean hideBaselineStrategy;

  private Double wtpValue;

  public SelectStrategiesDialog(String title, List<String> strategies, StrategySelectionMode mode, boolean includeAll, boolean includeHideBaseline, String wtp,
      NumericFormatting wtpFormat) {
    // Numbers the labels by list position, so ["A", "B", "C"] becomes {0: A, 1: B, 2: C};
    // duplicate labels are allowed because the keys are positions.
    this(title,
        IntStream.range(0, strategies.size()).boxed().collect(ImmutableMap.toImmutableMap(Function.identity(), strategies::get)), mode, includeAll, includeHideBaseline, wtp,
        wtpFormat);
  }

  public SelectStrategiesDialog(String title, ImmutableMap<Integer, String> strategies, StrategySelectionMode mode, boolean includeAll, boolean includeHideBaseline,
      String wtp, NumericFormatting wtpFormat) {
    // The parent shell is taken from the active workbench window, so the dialog has to be created
    // while one is active.
    super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

    this.title = title;
    this.strategies = strategies;
    this.mode = mode;
    this.includeAll = includeAll;
    this.includeHideBaseline = includeHideBaseline;
    this.wtp = wtp;
    this.wtpFormat = wtpFormat;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite dialogArea = (Composite) super.createDialogArea(parent);

    if (wtp != null) {
      Composite wtpComposite = WidgetFactory.composite(SWT.NONE).layout(GridLayoutFactory.swtDefaults().margins(0, 0).extendedMargins(0, 0, 0, 10).create())
          .layoutData(new GridData(SWT.FILL, SWT.FILL, true, false)).create(dialogArea);

      wtpText = DialogUtilities.createTextBoxAndLabel(wtpComposite, Messages.dlg_TornadoAnalysisCESetupDialog_WTP + ":", true);
      wtpText.setText(wtp);
    }

    Composite parentForHideBaseline;

    // With one strategy, or exactly two in pair mode, the choice is implied: no selection widget
    // is made, selectionComposite stays null and okPressed returns every key.
    if (strategies.size() == 1) {
      parentForHideBaseline = dialogArea;
    } else if (mode == StrategySelectionMode.PAIR && strategies.size() == 2) {
      parentForHideBaseline = dialogArea;
    } else if (includeAll && (mode == StrategySelectionMode.SINGLE || strategies.size() != 2)) {

      Composite allStrategiesComposite = WidgetFactory.composite(SWT.NONE).layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
          .layout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 20).create())
          .create(dialogArea);

      Button allStrategiesButton = WidgetFactory.button(SWT.RADIO).text("All strategies")
          .layoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create())
          .create(allStrategiesComposite);

      allStrategiesButton.setSelection(mode == StrategySelectionMode.SINGLE);

      selectedStrategiesButton = WidgetFactory.button(SWT.RADIO)
          .text(mode == StrategySelectionMode.SINGLE ? "Selected strategy:" : "Pair of strategies:")
          .layoutData(new GridData(SWT.LEFT, SWT.TOP, false, false))
          .create(allStrategiesComposite);

      selectedStrategiesButton.setSelection(mode != StrategySelectionMode.SINGLE);

      // Listening on this radio is enough, because SWT sends a selection event to a radio when it
      // is deselected as well as selected.
      selectedStrategiesButton.addSelectionListener((SimpleSelectionListener) () -> {
        refresh();
      });

      // Returning the wrapper places the hide-baseline check box under the strategy list, where
      // refresh enables and disables it together with the list.
      parentForHideBaseline = createSelectionComposite(allStrategiesComposite);

    } else {
      parentForHideBaseline = createSelectionComposite(dialogArea);
    }

    if (includeHideBaseline) {
      hideBaselineStrategyButton = WidgetFactory.button(SWT.CHECK).text("Hide baseline strategy").create(parentForHideBaseline);
      hideBaselineStrategyButton.setSelection(true);
    }

    // Sets the initial enabled state to match the radio selected by default.
    refresh();

    return dialogArea;
  }

  private Composite createSelectionComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.fillDefaults().create());
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    selectionComposite = new StrategiesSelectionComposite(composite, strategies.values().asList(), mode);
    selectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    return composite;
  }

  /**
   * Does nothing without the radios, so the list and the check box stay enabled.
   */
  private void refresh() {
    if (selectedStrategiesButton != null) {
      boolean enabled = selectedStrategiesButton.getSelection();
      selectionComposite.setEnabled(enabled);
      if (hideBaselineStrategyButton != null) {
        hideBaselineStrategyButton.setEnabled(enabled);
      }
    }
  }

  @Override
  protected void okPressed() {

    // The text is stripped before parsing; a null result means it could not be parsed, and
    // returning without super.okPressed keeps the dialog open.
    if (wtpText != null) {
      wtpValue = wtpFormat.parseDouble(wtpText.getText().strip());

      if (wtpValue == null) {
        MessageDialog.openError(getShell(), "Error", "Willingnes-to-pay cannot be parsed");
        return;
      }
    }

    if (selectionComposite == null) {
      selectedStrategies = strategies.keySet().stream().mapToInt(Integer::intValue).toArray();

      if (hideBaselineStrategyButton != null) {
        hideBaselineStrategy = hideBaselineStrategyButton.getSelection();
      }

      super.okPressed();
    } else if (selectedStrategiesButton != null && selectedStrategiesButton.getSelection() == false) {
      selectedStrategies = null;

      super.okPressed();
    } else {
      Either<String, int[]> getSelectedStrategies = selectionComposite.getSelectedStrategies();

      // Left carries an error message to show; the dialog stays open so the user can correct the
      // choice.
      if (getSelectedStrategies.isLeft()) {
        MessageDialog.openError(null, "Error", getSelectedStrategies.left().get());
      } else {
        selectedStrategies = convertTableIndexesToStrategiesIndexes(getSelectedStrategies.getOrNull());

        if (hideBaselineStrategyButton != null) {
          hideBaselineStrategy = hideBaselineStrategyButton.getSelection();
        }

        super.okPressed();
      }
    }
  }

  /**
   * Maps row positions to map keys using the keys' iteration order, which ImmutableMap shares with
   * the values shown in the list. With keys {2, 5, 7}, rows [0, 2] give [2, 7].
   */
  private int[] convertTableIndexesToStrategiesIndexes(int[] selectedIndexes) {
    List<Integer> keysList = List.copyOf(strategies.keySet());
    return Arrays.stream(selectedIndexes).map(keysList::get).toArray();
  }

  public Double getWTP() {
    return wtpValue;
  }

  public int[] getSelectedStrategies() {
    return selectedStrategies;
  }

  public boolean hideBaselineStrategy() {
    return hideBaselineStrategy;
  }

}
