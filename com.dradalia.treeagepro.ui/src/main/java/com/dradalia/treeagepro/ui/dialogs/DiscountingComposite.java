/*
 * Builds a three-column discounting panel. It holds a global-discounting checkbox, Markov cycle
 * length and DES time unit expression fields each paired with a time-unit combo, a PartSA combo
 * limited to annual and monthly, and a per-set discount rate editor. Each combo and its text keep
 * each other in step: picking a unit writes its period into the text, and text edits select the
 * unit whose period matches. The checkbox is related to every other child, and refreshControls
 * enables those children by its state. Setters fill the controls from preferences and getters read
 * them back.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.PrefConst.TimeUnit;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DiscountingComposite extends Composite {

    /**
     * The checkbox and the rate editor span all columns so that each sits on a row of its own.
     */
    private static final int COLUMNS = 3;

    private final Button useGlobalDiscounting;

    private final PayoffsEditor discountRateEditor;

    private final TextButtonControl markovCycleLength;

    private final TextButtonControl desTimeUnit;

    private final Combo partSATimeUnitCombo;

    public DiscountingComposite(Composite parent, TreeDocument document, String globalDiscountingName) {
        super(parent, SWT.NONE);

        GridLayout layout = new GridLayout(COLUMNS, false);
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        useGlobalDiscounting = DialogUtilities.createCheckBox(this, globalDiscountingName, COLUMNS);
        useGlobalDiscounting.setToolTipText(Messages.dlg_DiscountingPage_UseGlobalDiscountingTooltip);

        // The combo is created before its text field, so it comes first in the grid's cell order
        // for that row.
        markovCycleLength = createTimeUnitText(this,
                                               document,
                                               createTimeUnitCombo(this,
                                                                   Messages.dlg_DiscountingPage_MarkovCycleLength,
                                                                   Messages.dlg_DiscountingPage_MarkovCycleLengthTooltip,
                                                                   Stream.of(TimeUnit.values())));

        desTimeUnit = createTimeUnitText(this,
                                         document,
                                         createTimeUnitCombo(this,
                                                             Messages.dlg_DiscountingPage_DESTimeUnit,
                                                             Messages.dlg_DiscountingPage_DESTimeUnitTooltip,
                                                             Stream.of(TimeUnit.values())));

        partSATimeUnitCombo = createTimeUnitCombo(this,
                                                  Messages.dlg_DiscountingPage_PartSATimeUnit,
                                                  Messages.dlg_DiscountingPage_PartSATimeUnitTooltip,
                                                  Stream.of(TimeUnit.ANNUAL, TimeUnit.MONTHLY));

        discountRateEditor = new PayoffsEditor(this,
                                               Messages.dlg_DiscountingPage_RewardSet,
                                               Messages.dlg_DiscountingPage_DiscountRate,
                                               true,
                                               null);

        // The cast assumes the editor's layout data is GridData. Widening its span to every column
        // keeps it on its own row.
        GridData gridData = (GridData)discountRateEditor.getLayoutData();
        gridData.horizontalSpan = COLUMNS;

        // This runs last so that it sees every child created above.
        relateControls();
    }

    /**
     * Items are the unit names in stream order. The stream is consumed by this call, so each call
     * needs a fresh one.
     */
    public static Combo createTimeUnitCombo(Composite parent, String labelText, String tooltip, Stream<TimeUnit> values) {
        Combo combo = DialogUtilities.createDropDownBoxAndLabel(parent, labelText, tooltip);
        combo.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
        combo.setItems(values.map(TimeUnit::getName).toArray(String[]::new));

        return combo;
    }

    public static TextButtonControl createTimeUnitText(Composite parent, TreeDocument document, Combo combo) {
        ParseableContentAssistProcessor contentAssistProcessor = new ParseableContentAssistProcessor(document);

        TextButtonControl text = new TextButtonControl(parent, SWT.BORDER, SWT.NONE);
        text.setProcessor(contentAssistProcessor);
        text.setTreeDocument(document);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The combo is kept as the text's data so that setMarkovCycleLength and setDESTimeUnit can
        // find the paired combo and resync it.
        text.setData(combo);

        // Selecting a unit looks it up by its displayed name and writes that unit's period into
        // the text.
        combo.addSelectionListener(
                (SimpleSelectionListener)() -> text.setValue(TimeUnit.getTimeUnitByName(combo.getText()).getPeriod()));

        // Every change to the text reselects the combo entry whose period equals the trimmed text.
        text.addTextModifyListener(e -> selectPeriod(combo, text));

        return text;
    }

    private static void selectPeriod(Combo combo, TextButtonControl text) {
        // Trimming lets a period typed with surrounding spaces still match its unit.
        combo.setText(TimeUnit.getTimeUnitByPeriod(text.getValue().trim()).getName());
    }

    /**
     * Every child except the checkbox is related to it, so labels, combos, texts and the rate
     * editor are all covered.
     */
    private void relateControls() {
        for (Control control : getChildren()) {
            if (useGlobalDiscounting != control) {
                DialogUtilities.relate(useGlobalDiscounting, control);
            }
        }
    }

    /**
     * Each child but the checkbox follows the checkbox's current selection. The rate editor is
     * then packed and its parent re-laid out so its new size takes effect.
     */
    public void refreshControls() {
        for (Control control : getChildren()) {
            if (useGlobalDiscounting != control) {
                control.setEnabled(isDiscountingEnabled());
            }
        }
        discountRateEditor.pack();
        discountRateEditor.getParent().layout();
    }

    public boolean isDiscountingEnabled() {
        return useGlobalDiscounting.getSelection();
    }

    /**
     * Setting the selection in code fires no SWT selection event, so call refreshControls
     * afterwards to update the other controls.
     */
    public void setDiscountingEnabled(boolean state) {
        useGlobalDiscounting.setSelection(state);
    }

    public String getMarkovCycleLength() {
        return markovCycleLength.getValue();
    }

    public void setMarkovCycleLength(String str) {
        // A null value becomes empty, and the paired combo is resynced explicitly from the new
        // text.
        markovCycleLength.setValue(Strings.nullToEmpty(str));

        selectPeriod((Combo)markovCycleLength.getData(), markovCycleLength);
    }

    public String getDESTimeUnit() {
        return desTimeUnit.getValue();
    }

    public void setDESTimeUnit(String str) {
        desTimeUnit.setValue(Strings.nullToEmpty(str));

        selectPeriod((Combo)desTimeUnit.getData(), desTimeUnit);
    }

    public TimeUnit getPartSATimeUnit() {
        // The combo index is mapped through PartSAPrefs, so its item order (ANNUAL, MONTHLY) must
        // match that mapping. With nothing selected, -1 is passed.
        return PartSAPrefs.getTimeUnitByIndex(partSATimeUnitCombo.getSelectionIndex());
    }

    public void setPartSATimeUnit(TimeUnit str) {
        partSATimeUnitCombo.select(PartSAPrefs.getTimeUnitIndex(str));
    }

    public List<PayoffsData> getDiscountingRates() {
        return discountRateEditor.getPayoffsList();
    }

    public void setDiscountingRates(TreePreferencesCache prefCache, List<PayoffsData> payoffsList) {
        // The enabled-payoff count comes from the cache itself.
        int numberOfEnabledSets = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefCache);

        setDiscountingRates(prefCache, payoffsList, numberOfEnabledSets);
    }

    public void setDiscountingRates(TreePreferencesSet prefSet, List<PayoffsData> payoffsList) {
        // The set is wrapped in a new cache for the editor, while the enabled count is taken
        // directly from the set.
        TreePreferencesCache prefCache = new TreePreferencesCache(prefSet);
        int numberOfEnabledSets = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefSet);

        setDiscountingRates(prefCache, payoffsList, numberOfEnabledSets);
    }

    private void setDiscountingRates(TreePreferencesCache prefCache, List<PayoffsData> payoffsList, int numberOfEnabledPayoffs) {
        // The cache and the enabled-payoff count reach the editor before the rates list does, so
        // the list is applied against the current set configuration.
        discountRateEditor.setPrefCache(prefCache);

        discountRateEditor.applyNumberOfEnabledPayoffs(numberOfEnabledPayoffs);
        discountRateEditor.setPayoffsList(payoffsList);
    }
}
