/*
 * Prepares a chart report for one distribution. When the data context object is a
 * DistributionParams, it stores the display name, type and rounded expected value as report
 * parameters. It also builds a list of name/value maps from the sampler parameters and writes it
 * into the input's data provider parameters under "distParams". The inherited chart fill runs in
 * every case, after these values are in place.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.treeagepro.analysis.reports.basic.DistributionParams;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class DistBaseReport extends ChartReportViewer
{

	protected static final String DIST_PARAMS = "distParams";

	protected static final String VALUE = "value";

	protected static final String SUBTYPE = "subtype";

	protected static final String EV = "ev";

	protected static final String TYPE = "type";

	protected static final String NAME = "name";

	@Override
	public void fillDataArea(Composite dataArea, ReportHelper helper)
	{
		if (helper.getDataContextInput().getContextObject() instanceof DistributionParams) {
			DistributionParams params = (DistributionParams) helper.getDataContextInput().getContextObject();
			// For example, index 2 and name "cost" give "Dist(2) - cost"; %d requires the index to
			// be an integer type.
			helper.setParameter(NAME, String.format("Dist(%d) - %s", params.getDistIndex(), params.getDistName()));
			helper.setParameter(TYPE, params.getDistType());
			// Rounded with MathUtils.round to 5 and then converted with Double.toString, so very
			// large or very small values print in exponent form.
			helper.setParameter(EV, Double.toString(MathUtils.round(params.getExpectedValue(), 5)));

			// This is the input's own map, changed in place, so the list stays with the input
			// after this call.
			Map<String, Object> dataMap = helper.getDataContextInput().getReportParameters().getDataProviderParameters();
			List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < params.getDistSamplerParams().size(); i++) {
				Map<String, String> paramMap = new HashMap<String, String>();
				String name = params.getDistSamplerParams().get(i).getName();
				// The "subtype" entry is left out, and the other entries keep the sampler order;
				// an empty sampler list yields an empty list.
				if (!name.equals(SUBTYPE)) {
					paramMap.put(NAME, name);
					paramMap.put(VALUE, String.valueOf(params.getDistSamplerParams().get(i).getValue()));

					paramList.add(paramMap);
				}
			}

			// Each call replaces any earlier list stored under the same key.
			dataMap.put(DIST_PARAMS, paramList);
		}

		super.fillDataArea(dataArea, helper);
	}
}
