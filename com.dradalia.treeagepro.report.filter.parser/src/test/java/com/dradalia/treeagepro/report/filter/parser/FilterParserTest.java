/*
 * Checks that the generated FilterLexer and FilterParser turn filter text into the tree shape the
 * report filter's visitor relies on, and that malformed text produces syntax errors. parse routes
 * lexer and parser errors to one Errors listener, so each test asserts on the collected messages.
 * PrefixVisitor then renders the tree as operator(left, right) text, so precedence can be checked
 * against a single expected string.
 */
package com.dradalia.treeagepro.report.filter.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.junit.jupiter.api.Test;

class FilterParserTest {

	/**
	 * Writes the tree in prefix form, reading the same child positions as the report filter's
	 * MCVisitor does.
	 */
	private static final class PrefixVisitor extends FilterBaseVisitor<String> {

		/**
		 * Binary rules hold the left operand, operator token and right operand at children 0, 1
		 * and 2. The operator is printed first, so cost = 0 becomes =(cost, int:0).
		 */
		private String binary(ParseTree ctx) {
			return visit(ctx.getChild(1)) + "(" + visit(ctx.getChild(0)) + ", " + visit(ctx.getChild(2)) + ")";
		}

		@Override
		public String visitFilterLogicalAnd(FilterParser.FilterLogicalAndContext ctx) {
			return binary(ctx);
		}

		@Override
		public String visitFilterLogicalOr(FilterParser.FilterLogicalOrContext ctx) {
			return binary(ctx);
		}

		@Override
		public String visitFilterNested(FilterParser.FilterNestedContext ctx) {
			// Child 1 is the part between the parentheses, so grouping leaves no mark in the
			// output; only the nesting of the result shows the precedence.
			return visit(ctx.getChild(1));
		}

		@Override
		public String visitCondition(FilterParser.ConditionContext ctx) {
			return binary(ctx);
		}

		@Override
		public String visitExpr(FilterParser.ExprContext ctx) {
			// An expr with three children is a binary arithmetic step. Any other expr falls back
			// to the default, which visits its children and returns the last child's result.
			return ctx.getChildCount() == 3 ? binary(ctx) : super.visitExpr(ctx);
		}

		@Override
		public String visitPayoff(FilterParser.PayoffContext ctx) {
			// Child 2 is the token inside the parentheses, so Payoff(1) gives payoff#1. The prefix
			// is fixed in lower case, which hides how the keyword was cased in the script.
			return "payoff#" + ctx.getChild(2).getText();
		}

		@Override
		public String visitTracker(FilterParser.TrackerContext ctx) {
			return "tracker#" + ctx.getChild(2).getText();
		}

		@Override
		public String visitDist(FilterParser.DistContext ctx) {
			return "dist#" + ctx.getChild(2).getText();
		}

		@Override
		public String visitRealValue(FilterParser.RealValueContext ctx) {
			return "real:" + ctx.getText();
		}

		@Override
		public String visitIntValue(FilterParser.IntValueContext ctx) {
			return "int:" + ctx.getText();
		}

		@Override
		public String visitStringValue(FilterParser.StringValueContext ctx) {
			return "name:" + ctx.getText();
		}

		@Override
		public String visitTerminal(TerminalNode node) {
			// Tokens reached directly, such as the operators, print as their own text.
			return node.getText();
		}
	}

	private static final class Errors extends BaseErrorListener {
		/**
		 * Only the message text is kept; the position and offending symbol are dropped.
		 */
		final List<String> messages = new ArrayList<>();

		@Override
		public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
				String msg, RecognitionException e) {
			messages.add(msg);
		}
	}

	private static FilterParser.Filter0Context parse(String script, Errors errors) {
		FilterLexer lexer = new FilterLexer(CharStreams.fromString(script));
		// Removing the default console listener makes Errors the only place lexer errors go.
		lexer.removeErrorListeners();
		lexer.addErrorListener(errors);
		FilterParser parser = new FilterParser(new CommonTokenStream(lexer));
		parser.removeErrorListeners();
		parser.addErrorListener(errors);
		// filter0 is the start rule. The parser recovers from errors by default, so a tree comes
		// back even for bad input, and failures show only through the listener.
		return parser.filter0();
	}

	@Test
	void filterParsesIntoTheTreeTheVisitorWalks() {
		Errors errors = new Errors();
		FilterParser.Filter0Context tree = parse(
				"Payoff(1) > 1.5K and (tracker(2) <= -3 or \"my dist\" != 2 * DIST(3) + 1) || cost = 0", errors);

		// Any lexer or parser message fails the test before the tree is compared.
		assertEquals(List.of(), errors.messages);
		// and binds tighter than or, * tighter than +; the root yields the filter's result
		assertEquals("||(and(>(payoff#1, real:1.5K), or(<=(tracker#2, int:-3), "
				+ "!=(name:\"my dist\", +(*(int:2, dist#3), int:1)))), =(cost, int:0))",
				tree.accept(new PrefixVisitor()));
	}

	@Test
	void malformedFiltersReportSyntaxErrors() {
		// The three cases are a comparison missing its right operand, two conditions with no
		// operator between them, and a trailing # after a complete condition.
		for (String script : new String[] { "payoff(1) >", "payoff(1) > 5 tracker(2) < 1", "payoff(1) > 5 #" }) {
			Errors errors = new Errors();
			parse(script, errors);
			// The script is given as the failure message, so a failing case names itself.
			assertTrue(!errors.messages.isEmpty(), script);
		}
	}
}
