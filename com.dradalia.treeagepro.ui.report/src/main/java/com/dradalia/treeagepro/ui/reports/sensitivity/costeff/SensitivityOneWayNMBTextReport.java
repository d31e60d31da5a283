/*
 * Adds no behaviour of its own; it is an HtmlReportViewer under its own type name.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;

public class SensitivityOneWayNMBTextReport extends HtmlReportViewer {

}
