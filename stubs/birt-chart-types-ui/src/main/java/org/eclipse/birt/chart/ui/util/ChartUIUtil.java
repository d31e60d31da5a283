/*
 * Stand-in for BIRT's chart wizard utilities (org.eclipse.birt.chart.ui.util, served only from p2 sites): the
 * two the custom chart types use.
 */
package org.eclipse.birt.chart.ui.util;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartType;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public final class ChartUIUtil {

    private ChartUIUtil() {
    }

    /** The series definitions of the primary base axis, or of a chart without axes its base definitions. */
    public static EList<SeriesDefinition> getBaseSeriesDefinitions(Chart chart) {
        if (chart instanceof ChartWithAxes cwa) {
            return cwa.getAxes().get(0).getSeriesDefinitions();
        }
        if (chart instanceof ChartWithoutAxes cwoa) {
            return cwoa.getSeriesDefinitions();
        }
        return new BasicEList<>();
    }

    /** The model's dimension for a wizard dimension name; two-dimensional when the name is unknown. */
    public static ChartDimension getDimensionType(String sDimension) {
        if (IChartType.THREE_DIMENSION_TYPE.equals(sDimension)) {
            return ChartDimension.THREE_DIMENSIONAL_LITERAL;
        }
        if (IChartType.TWO_DIMENSION_WITH_DEPTH_TYPE.equals(sDimension)) {
            return ChartDimension.TWO_DIMENSIONAL_WITH_DEPTH_LITERAL;
        }
        return ChartDimension.TWO_DIMENSIONAL_LITERAL;
    }
}
