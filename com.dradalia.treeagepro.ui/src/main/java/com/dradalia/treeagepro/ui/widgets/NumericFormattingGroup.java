/*
 * Builds a panel of number-format controls inside a titled group and shows a live sample of the
 * chosen format. The controls are decimal places (-1 to 12), trailing zeros, a thousands
 * separator, a scale choice, a units choice and a prefix/suffix text. The sample always formats
 * the fixed value 1234567.89 through the owning page's formatNumber. Callers must call
 * relateControls once to wire the listeners. Until then, editing a control neither refreshes the
 * sample nor enables or disables the prefix/suffix text. setPreferences names the group and
 * derives the key that getNumericFormatGroup returns.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.pages.NumericFormattingPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Both fields stay null until setPreferences is called.
 */
public class NumericFormattingGroup extends Composite {

    private final Group group;
    private final Spinner spinnerDecimalPlaces;
    private final Button checkUse;
    private final Button checkZeros;
    private final ComboViewer viewerShow;
    private final ComboViewer viewerUnits;
    private final Text textPrefSuf;
    private final Label labelSample;
    private final NumericFormattingPage numericFormattingPage;
    
    /**
     * Holds the group type exactly as passed to setPreferences.
     */
    private String groupType;
    /**
     * Equals groupType, except that payoff groups get their counter appended.
     */
    private String numericFormatGroup;


    public NumericFormattingGroup(Composite parent, NumericFormattingPage numericFormattingPage) {
        super(parent, SWT.NONE);
        this.numericFormattingPage = numericFormattingPage;

        // The outer grid has two columns and no margins, so the group sits flush with the
        // surrounding page.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        group = new Group(this, SWT.NONE);
        // The group uses a three-column grid filled in creation order, so moving any
        // control-creating line below shifts every later control into a different cell.
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
        group.setText(Messages.dlg_NumericFormattingGroup_For);
        spinnerDecimalPlaces = DialogUtilities.createSpinnerAndLabel(group, Messages.dlg_NumericFormattingGroup_DecimalPlaces + ": ");
        // The spinner's limits are set here and nothing else in this class narrows them, so -1 is
        // also passed unchanged to formatNumber.
        spinnerDecimalPlaces.setMaximum(12);
        spinnerDecimalPlaces.setMinimum(-1);

        Label labelHeader = new Label(group, SWT.CENTER);
        labelHeader.setText(Messages.dlg_NumericFormattingGroup_Sample);
        labelHeader.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        FontData f = labelHeader.getFont().getFontData()[0];
        // A new Font is built from the label's current font data with only the style switched to
        // italic.
        Font font = new Font(null, f.getName(), f.getHeight(), SWT.ITALIC);
        labelHeader.setFont(font);
        // SWT fonts hold native resources, so the font is disposed together with the label that
        // uses it.
        labelHeader.addDisposeListener(e -> font.dispose());
        checkZeros = DialogUtilities.createCheckBox(group, Messages.dlg_NumericFormattingGroup_AddTrailingZeros, 2);

        checkUse = DialogUtilities.createCheckBox(group, Messages.dlg_NumericFormattingGroup_UseThousandsSeparator, 2);

        labelSample = new Label(group, SWT.CENTER);
        labelSample.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        // The sample is shown in a fixed-width face at the header's height and style, and the font
        // is disposed with the label as above.
        Font font2 = new Font(null, "Courier", f.getHeight(), f.getStyle());
        labelSample.setFont(font2);
        labelSample.addDisposeListener(e -> font2.dispose());
        viewerShow = createShowComboViewer(DialogUtilities.createDropDownBoxAndLabel(group, Messages.dlg_NumericFormattingGroup_ShowNumbersIn + ": "));
        // A width of 0 adds a filler label with default layout data, which keeps the following
        // controls in the intended grid cells.
        emptyCell(group, 0);
        viewerUnits = createUnitsComboViewer(DialogUtilities.createDropDownBoxAndLabel(group, Messages.dlg_NumericFormattingGroup_Units + ": "));
        emptyCell(group, 0);
        textPrefSuf = DialogUtilities.createTextBoxAndLabel(group, Messages.dlg_NumericFormattingGroup_PrefixSuffix + ": ");
        // The 115-pixel filler gives the last grid cell a fixed width.
        emptyCell(group, 115);
    }

    private static void emptyCell(Group group, int width) {
        Label emptyCell = new Label(group, SWT.NONE);
        if (width > 0)
            emptyCell.setLayoutData(new GridData(width, -1));
    }

    public Control getSpinnerDecimalPlaces() {
        return spinnerDecimalPlaces;
    }

    public ComboViewer getViewerUnits() {
        return viewerUnits;
    }

    public ComboViewer getViewerShow() {
        return viewerShow;
    }

    public Control getCheckUse() {
        return checkUse;
    }

    public Control getCheckZeros() {
        return checkZeros;
    }

    public Control getTextPrefSuf() {
        return textPrefSuf;
    }

    /**
     * The combo's elements are the raw preference constants, so a selection yields the stored
     * value and only the label provider turns it into text the user reads.
     */
    private ComboViewer createUnitsComboViewer(Combo c) {
        final ComboViewer comboViewer = new ComboViewer(c);
        comboViewer.setContentProvider(new ArrayContentProvider());
        comboViewer.setInput(new String[]{NumericFormatPrefs.V_NO_UNITS, NumericFormatPrefs.V_CURRENCY,
                NumericFormatPrefs.V_CUSTOM_PREFIX, NumericFormatPrefs.V_CUSTOM_SUFFIX});
        comboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                String string = (element instanceof String ? (String) element : null);
                // Matching ignores case, and any element other than the currency, custom-prefix or
                // custom-suffix constants is shown as the "None" label.
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_CURRENCY))
                    return Messages.dlg_NumericFormattingGroup_Currency;
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_CUSTOM_PREFIX))
                    return Messages.dlg_NumericFormattingGroup_CustomPrefix;
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_CUSTOM_SUFFIX))
                    return Messages.dlg_NumericFormattingGroup_CustomSuffix;
                else
                    return Messages.dlg_NumericFormattingGroup_None;
            }
        });
        return comboViewer;
    }

    private static ComboViewer createShowComboViewer(Combo c) {
        final ComboViewer comboViewer = new ComboViewer(c);
        comboViewer.setContentProvider(new ArrayContentProvider());
        comboViewer.setInput(new String[]{NumericFormatPrefs.V_EXACTLY, NumericFormatPrefs.V_IN_THOUSANDS,
                NumericFormatPrefs.V_IN_MILLIONS, NumericFormatPrefs.V_IN_BILLIONS, NumericFormatPrefs.V_IN_PERCENT});
        comboViewer.setLabelProvider(new LabelProvider(){
            @Override
            public String getText(Object element) {
                String string = (element instanceof String ? (String) element : null);
                // Each scale constant maps case-insensitively to a ChopOff display name, and any
                // unmatched element falls through to the percent name.
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_EXACTLY ))
                    return NumericFormatPrefs.ChopOff.showExactly.getDisplayName();
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_IN_THOUSANDS))
                    return NumericFormatPrefs.ChopOff.showInThousands.getDisplayName();
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_IN_MILLIONS))
                    return NumericFormatPrefs.ChopOff.showInMillions.getDisplayName();
                if (string.equalsIgnoreCase(NumericFormatPrefs.V_IN_BILLIONS))
                    return NumericFormatPrefs.ChopOff.showInBillions.getDisplayName();
                else
                    return NumericFormatPrefs.ChopOff.showInPercent.getDisplayName();
            }
        });
        return comboViewer;
    }

    /**
     * Enables the prefix/suffix text only when the selected unit is custom prefix or custom
     * suffix, compared without case. If nothing is selected the first element is null,
     * equalsIgnoreCase returns false and the text is disabled.
     */
    public void disableRelatedControls() {
        StructuredSelection selScope = (StructuredSelection) viewerUnits.getSelection();
        String scopeString = (String) selScope.getFirstElement();
        boolean tfEnablePrefSuf = NumericFormatPrefs.V_CUSTOM_PREFIX
                .equalsIgnoreCase(scopeString)
                || NumericFormatPrefs.V_CUSTOM_SUFFIX
                .equalsIgnoreCase(scopeString);
        textPrefSuf.setEnabled(tfEnablePrefSuf);
    }

    public void relateControls() {
        // A unit change first updates the text's enabled state and then redraws the sample.
        viewerUnits.addSelectionChangedListener(event -> {
            disableRelatedControls();
            updateSample();
        });
        viewerShow.addSelectionChangedListener(event -> updateSample());
        SelectionAdapter selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateSample();
            }
        };
        checkUse.addSelectionListener(selectionListener);
        checkZeros.addSelectionListener(selectionListener);
        // One modify listener serves both the text and the spinner, so typing and stepping each
        // reformat the sample at once.
        ModifyListener modifyListener = event -> updateSample();
        textPrefSuf.addModifyListener(modifyListener);
        spinnerDecimalPlaces.addModifyListener(modifyListener);
    }

    private void updateSample() {
        StructuredSelection selShow = (StructuredSelection) viewerShow
                .getSelection();
        StructuredSelection selUnits = (StructuredSelection) viewerUnits
                .getSelection();
        Object objShow = selShow.getFirstElement();
        Object objUnits = selUnits.getFirstElement();
        // Returns early while either combo has no selection, for example before the page has set
        // initial values, so formatNumber never receives null for the scale or unit.
        if (objShow == null || objUnits == null)
            return;

        double sampleValueBreater = 1234567.89;
        labelSample.setText(numericFormattingPage.formatNumber(sampleValueBreater, spinnerDecimalPlaces.getSelection(), checkZeros
                .getSelection(), checkUse.getSelection(), (String) objShow, (String) objUnits, textPrefSuf.getText()));
    }

    public String getGroupType() {
        return groupType;
    }

    /**
     * Stores the group type and builds the format-group key, then adds the given name to the group
     * title. Example: groupType "forPayoff" with counter "2" gives numericFormatGroup
     * "forPayoff2", while any other type is kept as is. A null groupType leaves both fields null
     * and the title unchanged.
     */
    public void setPreferences(String groupType, String counter, String name) {
        this.groupType = groupType;
        this.numericFormatGroup = groupType;
        if (groupType == null) return;
        // The check ignores case, but the appended key keeps the caller's spelling, so "FORPAYOFF"
        // with "1" yields "FORPAYOFF1".
        if (groupType.equalsIgnoreCase("forPayoff")){
            this.numericFormatGroup += counter;
        }
        group.setText(Messages.dlg_NumericFormattingGroup_For + " " + name);
    }

    public String getNumericFormatGroup() {
        return numericFormatGroup;
    }
    
}
