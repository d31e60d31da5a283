/*
 * A paged text report that inherits all of its behavior from SimplePagedTextReport unchanged.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.impl.SimplePagedTextReport;

public class MCEVPISimpleTextReport  extends SimplePagedTextReport
{
}
