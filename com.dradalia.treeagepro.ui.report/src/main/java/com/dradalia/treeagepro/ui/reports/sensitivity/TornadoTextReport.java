/*
 * Shows tornado sensitivity ranges as a flat NatTable for a single strategy. fillDataArea takes
 * the strategy chosen by TornadoReport and the attribute returned by getAttribute, then fills the
 * ranges. It builds columns from those ranges and wires a column accessor, a data layer and a
 * header provider over the same column list. Subclasses change only getAttribute, as the INCR
 * variant does.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.sensitivity.TornadoReport;
import com.dradalia.treeagepro.report.sensitivity.TornadoVariableRange;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TornadoTextReport extends BaseTextReportViewer {
    
    /**
     * Hook for subclasses; the value chosen here decides which payoff the ranges are computed for.
     */
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.EV;
    }

    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite buttonArea, ReportHelper helper, boolean bPrinting) {
        SensitivityMetadataReport.addAction(menuManager, helper);
    }

    @Override
    public void fillDataArea(Composite area, ReportHelper helper) {
        // FillLayout lets the one table take the whole area.
        area.setLayout(new FillLayout());
        
        List<TornadoVariableRange> ranges = fillRangeList(helper, TornadoReport.getStrategy(helper));
        
        // The column list is raw-typed. The same instance feeds the accessor, the data layer and
        // the header provider, so cell values and titles line up by column index.
        List tempCols = TornadoReport.columns(ranges, false, helper);
        NatTableUtil.NatTableColumnAccessor accessor = new NatTableUtil.NatTableColumnAccessor(tempCols);
        DataLayer dataLayer = NatTableUtil.createDataLayer(ranges, (IColumnAccessor) accessor, tempCols);
        NatTableUtil.createSimpleFlatTable(area, new NatTableUtil.NatTableColumnHeaderDataProvider(tempCols), dataLayer, accessor);
    }
    
    /**
     * Passes the attribute that getAttribute gives at call time, so an override in a subclass
     * takes effect here.
     */
    private List<TornadoVariableRange> fillRangeList(ReportHelper helper, int strategy) {
        return TornadoReport.fillRangeList(getAttribute(), strategy, helper);
    }    
}
