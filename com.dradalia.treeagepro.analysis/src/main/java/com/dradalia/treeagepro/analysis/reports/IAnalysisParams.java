/*
 * An empty interface, visible only inside this package, declaring no members.
 */
package com.dradalia.treeagepro.analysis.reports;

interface IAnalysisParams {}
