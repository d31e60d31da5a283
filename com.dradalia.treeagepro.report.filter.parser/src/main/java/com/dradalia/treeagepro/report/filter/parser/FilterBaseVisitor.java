/*
 * Gives filter parse trees a default visitor in which every rule-specific visit method simply
 * descends into the node's children. Subclasses override only the rules they evaluate, and every
 * other node passes its children's combined result upward.
 */
package com.dradalia.treeagepro.report.filter.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * The class is not abstract, so it must implement every FilterVisitor method; a rule added to the
 * interface needs a matching default here.
 */
public class FilterBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements FilterVisitor<T> {

	@Override
	public T visitAtom(@NotNull FilterParser.AtomContext ctx)
	{
		// visitChildren folds the child results left to right through aggregateResult, which by
		// default keeps the last child's value; a node with no children yields defaultResult,
		// which is null.
		return visitChildren(ctx);
	}

	@Override
	public T visitPayoff(@NotNull FilterParser.PayoffContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitCondition(@NotNull FilterParser.ConditionContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitRealValue(@NotNull FilterParser.RealValueContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitIntValue(@NotNull FilterParser.IntValueContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitFilterLogicalOr(@NotNull FilterParser.FilterLogicalOrContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitExpr(@NotNull FilterParser.ExprContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitStringValue(@NotNull FilterParser.StringValueContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitFilterNested(@NotNull FilterParser.FilterNestedContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitFilter0(@NotNull FilterParser.Filter0Context ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitFilterLogicalAnd(@NotNull FilterParser.FilterLogicalAndContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitTracker(@NotNull FilterParser.TrackerContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitFilterCondition(@NotNull FilterParser.FilterConditionContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitFunc(@NotNull FilterParser.FuncContext ctx)
	{
		return visitChildren(ctx);
	}

	@Override
	public T visitDist(@NotNull FilterParser.DistContext ctx)
	{
		// This is the same pass-through as above; override it to give this node its own value.
		return visitChildren(ctx);
	}
}
