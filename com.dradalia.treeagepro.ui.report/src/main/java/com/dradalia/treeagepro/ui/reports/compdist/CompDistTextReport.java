/*
 * Defines a paged text report whose constructor registers three fields in column order: the
 * strategy name as text, then value and probability as doubles.
 */
package com.dradalia.treeagepro.ui.reports.compdist;

import com.dradalia.treeagepro.ui.reports.impl.SimplePagedTextReport;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;

public class CompDistTextReport extends SimplePagedTextReport {

	
	public CompDistTextReport() {
		super.addField(ViewerFieldDataType.String, "strategy", "Strategy");

		super.addField(ViewerFieldDataType.Double, "value", "Value");
		super.addField(ViewerFieldDataType.Double, "prob", "Probability");
	}

}
