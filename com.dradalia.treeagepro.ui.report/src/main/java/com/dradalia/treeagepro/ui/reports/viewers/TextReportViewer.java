/*
 * Text report viewer that lists the helper's extracted data in a bordered ResultSetViewer filling
 * the data area, autosizing the columns after each load. fillDataArea creates the viewer, and
 * requery reloads it later.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.function.Function;

import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TextReportViewer extends BaseTextReportViewer {

    protected ResultSetViewer viewer;

    public TextReportViewer() {
        // getFormats gives every column the first digitTrim entry, so the list must exist and hold
        // an entry before any result set is shown.
        digitTrim = new ArrayList<>();
        getDigitTrimmer(4);
    }

    @Override
    public void requery(ReportHelper dataContext) {
        // Does nothing until fillDataArea has created the viewer.
        if (viewer != null) {
            viewer.setResultSet(getResultIterator(dataContext), getFormats());
            autosizeColumns(viewer.getTable());
        }
    }

    @Override
    public void fillDataArea(Composite dataArea, ReportHelper dataContext) {
        dataArea.setLayout(new FillLayout());
        configureDataTrimmers(dataContext);
        viewer = new ResultSetViewer(dataArea, SWT.BORDER, dataContext);
        viewer.setResultSet(getResultIterator(dataContext), getFormats());
        autosizeColumns(viewer.getTable());
    }

    protected IResultIterator getResultIterator(ReportHelper dataContext) {
        return dataContext.extractData();
    }

    protected Function<Integer, MathUtils.DecimalDigitFormat> getFormats() {
        return columnIndex -> digitTrim.get(0);
    }
}
