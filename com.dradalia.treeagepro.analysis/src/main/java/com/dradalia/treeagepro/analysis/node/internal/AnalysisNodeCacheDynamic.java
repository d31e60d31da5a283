/*
 * Declares an empty class with no members of its own.
 */
package com.dradalia.treeagepro.analysis.node.internal;

public class AnalysisNodeCacheDynamic
{
}
