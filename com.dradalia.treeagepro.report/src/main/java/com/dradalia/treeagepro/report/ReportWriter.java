package com.dradalia.treeagepro.report;

import java.util.List;
import java.util.stream.Stream;

/**
 * Writer for reports.
 */
public interface ReportWriter {

	String[] getColNames();

	Stream<? extends List<Object>> getRows();

	/**
	 * Get the (sheet) name of this report.
	 * 
	 * @return the name, never {@code null}
	 */
	default String getSheetName() {
		return "Text Report";
	}

}
