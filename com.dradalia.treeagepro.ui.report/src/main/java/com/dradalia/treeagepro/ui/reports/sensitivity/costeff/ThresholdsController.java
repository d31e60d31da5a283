/*
 * Binds the show-threshold checkbox and the threshold number-format widgets found under a root
 * composite, and moves values between them and a chart config that supports thresholds. The
 * constructor finds controls by their String data tag and registers change listeners. fillControls
 * then loads the config's values, and getSelection and getThresholdsNumericFormat read them back.
 * The checkbox is optional and every use of it is null-checked, whereas the three format widgets
 * must exist.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.ui.reports.JSChartBaseController;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.partsa.IThresholdSupport;

import java.util.Collection;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * Shared controller for the thresholds page and others that 
 * share UI components from the thresholds panel in the
 * appearance dialog as well as for the tooltips.
 */
public class ThresholdsController<CCT extends StandardXYChartConfig & IThresholdSupport>
        extends JSChartBaseController<CCT> {
    
    public static final String SHOW_THRESHOLD_ID = "showThresholds";
    private Button checkBoxShowThreshold ;
    private Spinner decimalPlaces;
    private Button trailingZeroes;
    private Button thousandsSeparator;

    public ThresholdsController(Composite rootControl) {
        // Only controls whose data is a String are candidates; each bind call passes the control
        // for one tag to a lambda that stores it in a field.
        Collection<Control> taggedControls =  Collections2.filter(
                getControls(rootControl),
                c -> c.getData() instanceof String);
        bind(taggedControls, SHOW_THRESHOLD_ID, c -> {checkBoxShowThreshold = (Button) c;});
        bind(taggedControls, "decimalPlaces_", c -> {decimalPlaces = (Spinner) c;});
        bind(taggedControls, "trailingZeroes_", c -> {trailingZeroes = (Button) c;});
        bind(taggedControls, "thousandsSeparator_", c -> {thousandsSeparator = (Button) c;});

        setChangeListener(checkBoxShowThreshold);
        setChangeListener(decimalPlaces);
        setChangeListener(trailingZeroes);
        setChangeListener(thousandsSeparator);
    }
    
    /**
     * This needs be called after new controller instance is initialized with
     * the section of the widget where this threshold-content resides.
     */
    @Override
    public void fillControls(CCT config) {
        fillFields(config.isShowThreshold(), config.getThresholdNumericFormat());
    }

    private void fillFields(boolean showThreshold, NumericFormatInfo nf) {
        if(checkBoxShowThreshold != null) {
            checkBoxShowThreshold.setSelection(showThreshold);
        }
        // Spinner.setValues arguments, in order: the selection taken from the format, minimum 0,
        // maximum 12 decimal places, no digits, a step of 1 and a page step of 1.
        decimalPlaces.setValues(nf.decimalPlaces(), 0, 12, 0, 1, 1);
        trailingZeroes.setSelection(nf.trailingZeroes());
        thousandsSeparator.setSelection(nf.thousandsSeparator());
    }
    
    public boolean getSelection(String key) {
        // Only the show-threshold key is recognised; any other key, or a missing checkbox, yields
        // false.
        if(key.equals(SHOW_THRESHOLD_ID)) {
            if(checkBoxShowThreshold != null) {
                return checkBoxShowThreshold.getSelection();
            }
        }        
        return false;
    }

    public NumericFormatInfo getThresholdsNumericFormat() {
        // Builds the format from the current widget states, always with ChopOff.showExactly.
        return new NumericFormatInfo(
                trailingZeroes.getSelection(), 
                thousandsSeparator.getSelection(), 
                decimalPlaces.getSelection(),
                NumericFormatPrefs.ChopOff.showExactly);
        
    }
}
