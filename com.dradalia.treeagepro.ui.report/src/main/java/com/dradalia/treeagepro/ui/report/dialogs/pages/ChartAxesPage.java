/*
 * Preference page for a chart's axes: a manual-scale flag, X and Y minimum and maximum, and a
 * desired tick count. Values are copied from the edit dialog's state at construction, shown in the
 * text fields in regional number format by fillFields, and copied back from the widgets by
 * saveFields; the getters expose those saved copies. performOk first runs verifyInputValues, which
 * requires every bound to parse, each minimum to be below its maximum and a non-empty tick count,
 * showing an error message and refusing otherwise. The bound fields are enabled only while Manual
 * scale is checked.
 */
package com.dradalia.treeagepro.ui.report.dialogs.pages;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.report.dialogs.EditChartDialog;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ChartAxesPage extends TreePreferencesPage {
    public static final String ID = "com.dradalia.treeagepro.ui.chart.axes";
    /**
     * Supplies the locale-aware formatting and parsing used for the four bound fields.
     */
    private final TreePreferencesCache prefsCache;

    /**
     * Working copies of the axis settings; after construction they change only in saveFields, so
     * the getters return the constructor's values until the page is saved.
     */
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private int ticksN;
    private boolean isManualScale;

    private Text minXText;
    private Text maxXText;
    private Text minYText;
    private Text maxYText;
    private Text ticksText;
    private Button manualScaleCheckbox;

    public ChartAxesPage(final EditChartDialog.EditChartDialogState settings, final TreePreferencesCache prefsCache) {
        super("Chart Axes");
        this.prefsCache = prefsCache;

        minX = settings.xScale.left();
        maxX = settings.xScale.right();
        minY = settings.yScale.left();
        maxY = settings.yScale.right();
        isManualScale = settings.isManualScale;
        ticksN = settings.ticksNumber;
    }

    @Override
    protected void fillFields() {
        minXText.setText(formatRegional(minX));
        maxXText.setText(formatRegional(maxX));
        minYText.setText(formatRegional(minY));
        maxYText.setText(formatRegional(maxY));
        manualScaleCheckbox.setSelection(isManualScale);
        ticksText.setText(String.valueOf(ticksN));
    }

    @Override
    protected void saveFields() {
        Double[] inputs = parseInputs();
        // Unboxing here requires every bound to have parsed; a null from parseRegional would
        // throw, which is why verifyInputValues rejects null parses.
        minX = inputs[0];
        maxX  = inputs[1];
        minY = inputs[2];
        maxY  = inputs[3];
        isManualScale = manualScaleCheckbox.getSelection();
        // The 3-character limit caps the count at 999; empty text would make this throw, which
        // verifyInputValues reports as a missing tick count.
        ticksN = Integer.parseUnsignedInt(ticksText.getText());
    }

    private Double[] parseInputs() {
        return new Double[] {
                parseRegional(minXText.getText()),
                parseRegional(maxXText.getText()),
                parseRegional(minYText.getText()),
                parseRegional(maxYText.getText())
        };
    }

    @Override
    protected Control createControls(Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        Composite base = DialogUtilities.createComposite(parent, 1);
        base.setLayout(new GridLayout(1, false));

        // manual scale
        manualScaleCheckbox = DialogUtilities.createCheckBox(base, "Manual scale", false);
        // Toggling the checkbox re-runs refreshControls, so the bound fields are enabled or
        // disabled at once.
        manualScaleCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> refreshControls()));

        // x scale
        Group xGroup = DialogUtilities.createLittleGroup(base, "X axis");
        xGroup.setLayout(new GridLayout(4, false));
        minXText = DialogUtilities.createSimpleTextAreaAndLabel(xGroup, "Min", 14);
        maxXText = DialogUtilities.createSimpleTextAreaAndLabel(xGroup, "Max", 14);
        GridDataFactory.fillDefaults().indent(4, 4).applyTo(xGroup);

        // y scale
        Group yGroup = DialogUtilities.createLittleGroup(base, "Y axis");
        yGroup.setLayout(new GridLayout(4, false));
        minYText = DialogUtilities.createSimpleTextAreaAndLabel(yGroup, "Min", 14);
        maxYText = DialogUtilities.createSimpleTextAreaAndLabel(yGroup, "Max", 14);
        GridDataFactory.fillDefaults().indent(4, 4).applyTo(yGroup);

        // ticks
        Group ticksGroup = DialogUtilities.createLittleGroup(base, "Ticks");
        ticksGroup.setLayout(new GridLayout(2, false));
        ticksText = DialogUtilities.createSimpleTextAreaAndLabel(ticksGroup, "Desired number of ticks", 14);
        ticksText.setTextLimit(3);
        ticksText.addListener(SWT.Verify, VERIFY_LISTENER);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).hint(45, -1).applyTo(ticksText);
        GridDataFactory.fillDefaults().indent(4, 4).applyTo(ticksGroup);

        return parent;
    }

    /**
     * Checks only the text being inserted, not the whole field: an empty insertion such as a
     * deletion passes, text that does not parse as an int is rejected, and a negative number is
     * rejected; typing 7 passes, while typing a minus sign or a letter is blocked.
     */
    public static final Listener VERIFY_LISTENER = event -> {
        String string = event.text;
        if (Strings.isNullOrEmpty(string)) return;
        try {
            int newNumber = Integer.parseInt(string);
            if (newNumber < 0) event.doit = false;
        } catch (Exception e) {
            event.doit = false;
        }
    };

    private boolean verifyInputValues() {
        Double[] values = parseInputs();
        // A null parse result means the text was not a readable number.
        if(null == values[0] || null == values[1] || null == values[2] || null == values[3]) {
            setErrorMessage("Wrong ranges input");
            return false;
        }
        // Example: Min 5 and Max 5 fails because equal bounds give an empty range; the bounds are
        // checked even when manual scale is off and the fields are disabled.
        if (values[0] >= values[1] || values[2] >= values[3]) {
            setErrorMessage("Minimum range value must be less than maximum value");
            return false;
        } else if (ticksText.getText().isEmpty()) {
            setErrorMessage("You must set the number of ticks");
            return false;
        } else {
            // Clearing the message removes any earlier error once the inputs are valid.
            setErrorMessage(null);
            return true;
        }
    }

    @Override
    public boolean performOk() {
        if (verifyInputValues()) {
            return super.performOk();
        }
        return false;
    }

    @Override
    protected void refreshControls() {
        super.refreshControls();
        // Only the bound fields follow the checkbox; the tick count stays editable either way.
        boolean enabled = manualScaleCheckbox.getSelection();
        minXText.setEnabled(enabled);
        maxXText.setEnabled(enabled);
        minYText.setEnabled(enabled);
        maxYText.setEnabled(enabled);
    }

    @Override
    public void applyData(Object data) {}

    private String formatRegional(double value) {
        return prefsCache.formatRegionalCompact(value);
    }

    private Double parseRegional(String value) {
        // A null result is treated by verifyInputValues as unreadable range input.
        return prefsCache.parseDouble(value);
    }

    public double getMinX() { return minX; }
    public double getMaxX() { return maxX; }
    public double getMinY() { return minY; }
    public double getMaxY() { return maxY; }
    public boolean isManualScale() { return isManualScale; }
    public int getTicksN() { return ticksN; }
}
