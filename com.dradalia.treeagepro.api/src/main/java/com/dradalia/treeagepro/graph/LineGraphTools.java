/*
 * A line-graph variant of the graph tools. The constructor builds both axes from the same default
 * numeric formatting, and graphType reports the line graph type.
 */
package com.dradalia.treeagepro.graph;

import com.dradalia.treeagepro.core.util.NumericFormatting;

public class LineGraphTools extends GraphTools {
    public LineGraphTools(short aPreferredAbscissaIntervals, NumericFormatting aDefaultAxisNFting) {
        super();
        abscissa = new GraphAxis.Abscissa(this, aDefaultAxisNFting);
        ordinate = new GraphAxis.Ordinate(this, aDefaultAxisNFting);
    }

    @Override
    public GraphType graphType() {
        return GraphType.line_graph_type;
    }

    public void setup(Object theXDataList) {}

    public Object addLine(double[] theYDataListForCurve, String aCurveName) {
        return null;
    }

}
