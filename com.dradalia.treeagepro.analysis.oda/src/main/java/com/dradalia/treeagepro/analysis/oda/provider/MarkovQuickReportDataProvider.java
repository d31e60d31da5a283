/*
 * Declares an empty provider class with no fields, methods or superclass.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

public class MarkovQuickReportDataProvider {
}
