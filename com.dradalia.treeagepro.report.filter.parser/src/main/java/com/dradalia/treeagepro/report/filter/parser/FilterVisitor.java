/*
 * Declares one typed visit callback for each kind of filter parse-tree node, on top of ANTLR's
 * generic ParseTreeVisitor. Every method returns T, the single result type that the implementing
 * visitor chooses.
 */
package com.dradalia.treeagepro.report.filter.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * FilterBaseVisitor supplies pass-through defaults, so implementing this interface directly means
 * writing every method.
 */
public interface FilterVisitor<T> extends ParseTreeVisitor<T> {

	T visitAtom(@NotNull FilterParser.AtomContext ctx);

	T visitPayoff(@NotNull FilterParser.PayoffContext ctx);

	T visitCondition(@NotNull FilterParser.ConditionContext ctx);

	T visitRealValue(@NotNull FilterParser.RealValueContext ctx);

	T visitIntValue(@NotNull FilterParser.IntValueContext ctx);

	T visitFilterLogicalOr(@NotNull FilterParser.FilterLogicalOrContext ctx);

	T visitExpr(@NotNull FilterParser.ExprContext ctx);

	T visitStringValue(@NotNull FilterParser.StringValueContext ctx);

	T visitFilterNested(@NotNull FilterParser.FilterNestedContext ctx);

	T visitFilter0(@NotNull FilterParser.Filter0Context ctx);

	T visitFilterLogicalAnd(@NotNull FilterParser.FilterLogicalAndContext ctx);

	T visitTracker(@NotNull FilterParser.TrackerContext ctx);

	T visitFilterCondition(@NotNull FilterParser.FilterConditionContext ctx);

	T visitFunc(@NotNull FilterParser.FuncContext ctx);

	T visitDist(@NotNull FilterParser.DistContext ctx);
}
