/*
 * An empty public class with no fields or methods.
 */
package com.dradalia.treeagepro.ui.report.chart.region.renderer;

public class RegionIsocontours {
}
