/*
 * Paged text table of values and their probabilities, with its fields declared in the constructor.
 */
package com.dradalia.treeagepro.ui.reports.probdist;

import com.dradalia.treeagepro.ui.reports.impl.SimplePagedTextReport;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;

/**
 * 
 * Probability Distribution Summary
 *
 */
public class ProbDistTextReport extends SimplePagedTextReport {
	

	public ProbDistTextReport() {
		
		addField(ViewerFieldDataType.Double,
				"value", "Value");

		addField(ViewerFieldDataType.Double,
				"prob", "Probability");		

	}
	/**
	 * This inner class is not static, so each instance needs an enclosing ProbDistTextReport.
	 */
	public class ProbDistEndnodesTextReport extends SimplePagedTextReport {

		public ProbDistEndnodesTextReport() {
			addField(ViewerFieldDataType.Double,
					"value", "Bar Value");

		
		}
	}
}
