/*
 * Base table label provider for Markov reports: it holds a shared number formatter, ignores
 * listeners and shows no images, leaving column text to subclasses. The formatter is either passed
 * in or built on first use.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.util.math.MathUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public abstract class MarkovBaseReportLabelProvider implements ITableLabelProvider {

    protected MathUtils.DecimalDigitFormat digitTrim;

    /**
     * A null argument makes the constructor build the default formatter through getDigitTrim, so
     * the field is set once construction ends.
     */
    public MarkovBaseReportLabelProvider(MathUtils.DecimalDigitFormat digitTrim) {
        if (digitTrim == null) {
            getDigitTrim();
        } else {
            this.digitTrim = digitTrim;
        }
    }

    /**
     * @return the digitTrim
     */
    public MathUtils.DecimalDigitFormat getDigitTrim() {
        // Lazy default, so subclasses that read the formatter through this getter never get null.
        if (null == digitTrim) {
            digitTrim = MathUtils.createDigitTrimmer(false);
        }
        return digitTrim;
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
        // NOP
    }

    @Override
    public void dispose() {
        // NOP
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Returning true tells the viewer that a change to any property may alter the label.
        return true;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        // NOP
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // No column has an image, so cells show text only.
        return null;
    };

}
