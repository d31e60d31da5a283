/*
 * Holds a single eagerly created instance behind a private constructor.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

public class TreeStats {
private static TreeStats INSTANCE = new TreeStats();

private TreeStats() {
}
}
