/*
 * Three-way NMB sensitivity report inheriting all behavior unchanged from
 * SensitivityThreeWayBaseReport.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityThreeWayBaseReport;

public class SensitivityThreeWayNMBBaseReport extends SensitivityThreeWayBaseReport
{
}
