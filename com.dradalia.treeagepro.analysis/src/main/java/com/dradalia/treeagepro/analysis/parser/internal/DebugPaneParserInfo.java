/*
 * Writes trace output for expression evaluation to the debug pane. A stack of ContextElement
 * entries, pushed by startContext and popped by endContext, tells titleLine, resultLine and
 * parsingLine what is being evaluated and whether it is flagged for debugging. In selected-debug
 * mode output appears only while a debugged element is on the stack; it is framed by START/END
 * banners and indented by selectedOffset, and each element's needsTitle flag pairs a banner with
 * its closing line. In global-debug mode each title or result line describes the top of the stack
 * instead. Every startContext needs a matching endContext, and reset clears the stack and
 * indentation between runs.
 */
package com.dradalia.treeagepro.analysis.parser.internal;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.Debug;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;
import com.dradalia.treeagepro.ast.ASTCompiledVariable;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.evaluation.ParseableResolver;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class DebugPaneParserInfo implements IParsingConsoleInfo {
	/**
	 * Two spaces per indentation level, used by indentString and getContextString.
	 */
	private static final String SH_INDENT = "  ";
	/**
	 * Supplies the evaluator, the "what was evaluated" text and the start node; setParserBag can
	 * swap it during a run.
	 */
	private ParserBag parserBag;
	private final CalcRequirements calcRequirements;

	/**
	 * Kind of object an element wraps, chosen by runtime type in the ContextElement constructor;
	 * it drives getID and getDebug.
	 */
	public enum ContextType {
		VARIABLE, DISTRIBUTION, UNKNOWN, AST, PAYOFF, PROBABILITY,
	}

	final class ContextElement {
		private final ContextType type;
		private final Object context;
		private final String expr;
		private final boolean isDebugged;
		/**
		 * Starts true so the first matching titleLine opens a START banner; once the title is
		 * shown it is false, and resultLine sets it back to true after the END line.
		 */
		private boolean needsTitle = true;

		public ContextElement(Object context) {
			this(context, null);
		}

		public ContextElement(Object context, String expr) {
			this(context, expr, null);
		}

		/**
		 * The variable test must come before the generic ASTNode test, because getID and getDebug
		 * cast VARIABLE contexts to ASTNode; reversing them would type variables as AST.
		 */
		public ContextElement(Object context, String expr, Boolean debugged) {
			this.context = context;
			if (context instanceof ASTVariable || context instanceof ASTCompiledVariable) {
				type = ContextType.VARIABLE;
			} else if (context instanceof ASTNode) {
				type = ContextType.AST;
			} else if (context instanceof DistributionSampler) {
				type = ContextType.DISTRIBUTION;
			} else if (context instanceof Payoff) {
				type = ContextType.PAYOFF;
			} else if (context instanceof Probability) {
				type = ContextType.PROBABILITY;
			} else {
				type = ContextType.UNKNOWN;
			}
			// getID runs before expr is assigned, so for AST and UNKNOWN contexts with no expr it
			// reads null and the expr becomes "".
			this.expr = expr != null ? expr : getID();
			// An explicit flag wins; otherwise the Debug flag of the context is used, and false
			// when no Debug object can be found (AST, UNKNOWN, or a variable without a tree-node
			// definition).
			isDebugged = debugged == null ? Optional.ofNullable(getDebug()).map(Debug::isDebug).orElse(false) : debugged;
		}

		/**
		 * Distributions give their name ID, payoffs and probabilities give "label (node name)",
		 * variables give their identifier, and all other types fall back to the expression.
		 */
		public String getID() {
			return switch (type) {
			case DISTRIBUTION -> ((DistributionSampler) getContext()).getNameID();
			case PAYOFF -> getPayoffID((Payoff) getContext());
			case PROBABILITY -> getProbabilityID((Probability) getContext());
			case VARIABLE -> getIdentifier((ASTNode) getContext());
			default -> Objects.requireNonNullElse(expr, "");
			};
		}

		public boolean isDebugged() {
			return isDebugged;
		}

		/**
		 * True only for VARIABLE elements whose context passes the static isConstant check.
		 */
		public boolean isConstant() {
			if (type == ContextType.VARIABLE && DebugPaneParserInfo.isConstant(getContext())) {
				return true;
			}
			return false;
		}

		/**
		 * Payoffs and probabilities are themselves Debug objects, a sampler is returned as one,
		 * and variables are resolved through the outer getDebug(ASTNode).
		 */
		private Debug getDebug() {
			return switch (type) {
			case PAYOFF, PROBABILITY -> (Debug) getContext();
			case DISTRIBUTION -> (DistributionSampler) getContext();
			case VARIABLE -> DebugPaneParserInfo.this.getDebug((ASTNode) getContext());
			default -> null;
			};
		}

		/**
		 * needsTitle is left out of equality and hashing, so switching it never changes which
		 * stack entry indexOf or removeLastOccurrence matches.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(context, expr, type, isDebugged);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			final ContextElement other = (ContextElement) obj;
			if (!Objects.equals(isDebugged, other.isDebugged)) {
				return false;
			} else if (!Objects.equals(type, other.type)) {
				return false;
			} else if (!Objects.equals(context, other.context)) {
				return false;
			} else if (!Objects.equals(expr, other.expr)) {
				return false;
			}
			return true;
		}

		public ContextType getType() {
			return type;
		}

		private Object getContext() {
			return context;
		}

		public String getExpr() {
			return expr;
		}

		public boolean isNeedsTitle() {
			return needsTitle;
		}

		public void setNeedsTitle(boolean needsTitle) {
			this.needsTitle = needsTitle;
		}
	}

	/**
	 * Ordered stack of active contexts: add appends at the tail, and removals take the last match
	 * so nested repeats unwind innermost first.
	 */
	final class DebugContext {
		private final LinkedList<ContextElement> debuggedContextBag = Lists.newLinkedList();

		void clear() {
			debuggedContextBag.clear();
		}

		int size() {
			return debuggedContextBag.size();
		}

		void add(ContextElement elem) {
			debuggedContextBag.add(elem);
		}

		void remove(ContextElement elem) {
			debuggedContextBag.removeLastOccurrence(elem);
		}

		void removeContext(Object context) {
			removeLast(t -> t.getContext().equals(context));
		}

		void removeContext(Object context, String expr) {
			removeLast(t -> t.getContext().equals(context) && t.getExpr().equals(expr));
		}

		/**
		 * Finds the last element matching the predicate, then removes the last element equal to
		 * it; it does nothing when none match.
		 */
		private void removeLast(Predicate<ContextElement> p) {
			Optional.ofNullable(Iterables.getLast(Iterables.filter(debuggedContextBag, t -> p.test(t)), null))
					.ifPresent(debuggedContextBag::removeLastOccurrence);
		}

		Optional<ContextElement> getFirstDebugged() {
			return debuggedContextBag.stream().filter(ContextElement::isDebugged).findFirst();
		}

		Optional<ContextElement> getDebugged(Object context, String expr) {
			return debuggedContextBag.stream()
					.filter(t -> t.isDebugged && t.getContext().equals(context) && t.getExpr().equals(expr)).findFirst();
		}

		Optional<ContextElement> getDebugged(Object context) {
			return debuggedContextBag.stream().filter(t -> t.isDebugged && t.getContext().equals(context)).findFirst();
		}

		Optional<ContextElement> getLastDebugged() {
			return Optional.ofNullable(Iterables.getLast(debuggedContextBag.stream().filter(ContextElement::isDebugged)::iterator));
		}

		Optional<ContextElement> getFirst() {
			return Optional.ofNullable(debuggedContextBag.peekFirst());
		}

		Optional<ContextElement> getLast() {
			return Optional.ofNullable(debuggedContextBag.peekLast());
		}

		boolean isEmpty() {
			return debuggedContextBag.isEmpty();
		}

		/**
		 * True when an element with the same ID sits above the first occurrence of e. Example:
		 * with stack [x, y, x'] where x' has x's ID, the result for x is true, and for the top
		 * element it is always false.
		 */
		boolean hasDownstreamElements(ContextElement e) {
			int ind = debuggedContextBag.indexOf(e);
			if (ind == -1 || ind == debuggedContextBag.size() - 1) {
				return false;
			}
			return Iterables.tryFind(debuggedContextBag.subList(ind + 1, debuggedContextBag.size()), f -> f.getID().equals(e.getID())).isPresent();
		}

		int debuggedSize() {
			return Iterables.size(Iterables.filter(debuggedContextBag, ContextElement::isDebugged));
		}

		@Override
		public String toString() {
			return Joiner.on(", ").join(debuggedContextBag.stream().map(ContextElement::getID).iterator());
		}

		/**
		 * True when the element just below the top is a distribution, meaning the top is being
		 * evaluated as one of its parameters; stacks of size 0 or 1 give false.
		 */
		boolean isDistParameter() {
			if (debuggedContextBag.size() > 1) {
				if (debuggedContextBag.get(debuggedContextBag.size() - 2).getType() == ContextType.DISTRIBUTION) {
					return true;
				}
			}
			return false;
		}
	}

	public static DebugPaneParserInfo getDebugPaneParserInfo(ParserBag parserBag, CalcRequirements calcRequirements) {
		return new DebugPaneParserInfo(parserBag, calcRequirements);
	}

	/**
	 * Indentation depth for selected output. A title prints at the current value and then
	 * increments it; a result prints and then decrements it. Example: titles A and B print at 0
	 * and 1, B's result at 2, A's result at 1, and the offset ends back at 0.
	 */
	private int selectedOffset = 0;

	@Override
	public boolean isOutputParsingToDebug() {
		return calcRequirements.isOutputParsingToDebug();
	}

	@Override
	public int getOutputParsingToDebug() {
		return calcRequirements.getDebuggingState().getGlobalDebug();
	}

	@Override
	public void setOutputParsingToDebug(int outputParsingToDebug) {
		calcRequirements.getDebuggingState().setGlobalDebug(outputParsingToDebug);
	}

	/**
	 * Shared by every output method; only start/endContext, the three-argument parsingLine and
	 * reset change its contents.
	 */
	private final DebugContext debugContext = new DebugContext();

	public DebugPaneParserInfo(ParserBag parserBag, CalcRequirements calcRequirements) {
		this.parserBag = parserBag;
		this.calcRequirements = calcRequirements;
	}

	private static boolean isConstant(Object o) {
		if (o instanceof ASTConstant) {
			return true;
		} else if (o instanceof ASTCompiledVariable) {
			return ((ASTCompiledVariable) o).getNode() instanceof ASTConstant;
		}
		return false;
	}

	/**
	 * An ASTVariable is compiled against the current identifier tables and the evaluator's
	 * variable table, while a compiled variable already carries its definition; only tree-node
	 * definitions yield a Debug, otherwise null.
	 */
	private Debug getDebug(ASTNode node) {
		Debug debug = null;
		if (node instanceof final ASTVariable v) {
			if (ParseableResolver.compile(v, calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables(),
					getParserBag().getEvaluator().getVariableTable()).getDefinition() instanceof final TreeNodeVariableDefinition def) {
				debug = def.getParseable();
			}
		} else if (node instanceof final ASTCompiledVariable v && v.getDefinition() instanceof TreeNodeVariableDefinition) {
			debug = ((TreeNodeVariableDefinition) v.getDefinition()).getParseable();
		}
		return debug;
	}

	/**
	 * Trial, sample, VOI sample and Markov stage from the current globals cache must all pass
	 * their filters, and selected mode also needs at least one debugged element on the stack.
	 */
	public boolean isValidDebugOutput(CalcRequirements calcParam) {
		if (calcParam.isDebugTrialValid(calcParam.getTreeGlobalsCacheCurrent().getCurTrial())
				&& calcParam.isDebugSampleValid(calcParam.getTreeGlobalsCacheCurrent().getCurSample())
				&& calcParam.isDebugVoiSampleValid(calcParam.getTreeGlobalsCacheCurrent().getCurVOISample())
				&& calcParam.isDebugStageValid(calcParam.getTreeGlobalsCacheCurrent().getMarkovStage())) {
			if (calcParam.isSelectedDebug() && !isDebuggingSelectedElement()) {
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean isDebuggingSelectedElement() {
		if (debugContext.debuggedSize() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The supplier is re-queried on each get, so every lookup sees needsTitle as it is at that
	 * moment.
	 */
	private void titleLine(Supplier<Optional<ContextElement>> ceFound) {
		if (calcRequirements.isSelectedDebug() && isValidDebugOutput(calcRequirements)) {
			// When the first debugged element already has its banner open, the nested element is
			// only marked as titled, so its later result line can still match.
			if (debugContext.getFirstDebugged().filter(t -> !t.isNeedsTitle()).map(t -> {
				ceFound.get().ifPresent(x -> x.setNeedsTitle(false));
				return true;
			}).orElse(false)) {
				// the first debugged element already has its title shown, so no new title is written
				return;
			}
			Optional<ContextElement> ce = ceFound.get();
			if (ce.isPresent()) {
				ContextElement c = ce.get();
				// Opens the START banner at the current depth and deepens later output by one
				// level.
				String ss = indentString(getSelectedContextString(true, ce), selectedOffset++);
				displayAny(ss, "", false);
				c.setNeedsTitle(false);
			} else if (debugContext.isDistParameter()) {
				String ss = indentString(getParserBag().getWhatWasEvaluated(), selectedOffset);
				displayAny(ss, "", false);
			}
		} else if (calcRequirements.getDebuggingState().isGlobalDebug() && isValidDebugOutput(calcRequirements)) {
			// Global mode prints the context string, such as the evaluated text, thread and trial,
			// followed by the top element's expression.
			debugContext.getLast().ifPresent(c -> {
				String ss = "\r\n" + getContextString(0);
				StringBuilder sb = new StringBuilder();
				sb.setLength(0);
				sb.append(c.getExpr());
				displayAny(ss, sb.toString(), false);
			});
		}
	}

	@SuppressWarnings("boxing")
	private void resultLine(Supplier<Optional<ContextElement>> ce, Object val) {
		if (calcRequirements.isSelectedDebug() && isValidDebugOutput(calcRequirements)) {
			// A result for any element other than the first debugged one only re-arms that
			// element's title and prints nothing, so only the outermost debugged element closes
			// with an END banner.
			if (ce.get().map(t -> debugContext.getFirstDebugged().filter(x -> !x.equals(t)).map(x -> {
				t.setNeedsTitle(true);
				return true;
			}).orElse(false)).orElse(false)) {
				return;
			}
			if (debugContext.isDistParameter()) {
				// Distribution parameters print "expr = value" for the top element at the current
				// depth without changing it.
				String ss = displayValue(debugContext.getLast().map(ContextElement::getExpr).orElse(""), val.toString(), 0);
				displayAny("", indentString(ss, selectedOffset), false);
			} else {
				ce.get().ifPresent(c -> {
					String ss = displayValue(c.getID(), val.toString(), 0);
					ss += getSelectedContextString(false, debugContext.getFirstDebugged());
					// Prints the value and the END banner, then returns indentation to the level
					// before the matching title.
					ss = indentString(ss, selectedOffset--);
					displayAny("", ss, false);
					c.setNeedsTitle(true);
				});
			}
		} else if (calcRequirements.getDebuggingState().isGlobalDebug() && isValidDebugOutput(calcRequirements)) {
			// Global mode prints "expr = value" for the top element, with no banners or
			// indentation.
			debugContext.getLast().ifPresent(c -> {
				String ss = displayValue(c.getExpr(), val.toString(), 0);
				displayAny("", ss, false);
			});
		}
	}

	/**
	 * Title lookups want a debugged element still needing its title; the result lookups below want
	 * one whose title is already shown.
	 */
	public void titleLine(ASTNode node, String ident) {
		titleLine(() -> debugContext.getDebugged(node, ident).filter(ContextElement::isNeedsTitle));
	}

	public void titleLine(Object context) {
		titleLine(() -> debugContext.getDebugged(context).filter(ContextElement::isNeedsTitle));
	}

	public void resultLine(ASTNode node, String ident, Object val) {
		resultLine(() -> debugContext.getDebugged(node, ident).filter(t -> !t.isNeedsTitle()), val);
	}

	/**
	 * The double is boxed so both overloads share the generic resultLine.
	 */
	public void resultLine(Object node, double ident) {
		resultLine(() -> debugContext.getDebugged(node).filter(t -> !t.isNeedsTitle()), Double.valueOf(ident));
	}

	public void resultLine(Object node, String val) {
		resultLine(() -> debugContext.getDebugged(node).filter(t -> !t.isNeedsTitle()), val);
	}

	public void parsingLine(String nodeName, Object val, int offset, boolean needsEndTag) {
		parsingLine(nodeName, val, null, offset, needsEndTag);
	}

	public void parsingLine(String nodeName, Supplier<Object> val, int offset, boolean needsEndTag) {
		parsingLine(nodeName, null, val, offset, needsEndTag);
	}

	/**
	 * The public needsTextTag argument arrives here as isMulti. Selected output needs exactly one
	 * debugged element, and its ID must equal nodeName; the supplier is called only when a line is
	 * actually printed.
	 */
	private void parsingLine(String nodeName, Object val, Supplier<Object> valSupplier, int offset, boolean isMulti) {
		String ss = "";
		Optional<ContextElement> debugElem = debugContext.getFirstDebugged();
		if (calcRequirements.isSelectedDebug() && isValidDebugOutput(calcRequirements) && debugContext.debuggedSize() == 1
				&& debugElem.filter(x -> x.getID().equals(nodeName))
				.isPresent()) {
			ss = displayValue(nodeName, (valSupplier != null ? valSupplier.get() : val).toString(), offset);
			if (debugContext.getFirstDebugged().map(ContextElement::isConstant).orElse(false)) {
				// Constants are not bracketed by title and result calls, so the whole START,
				// value, END block is written at once.
				ss = getSelectedContextString(true, debugElem) + "\r\n" + ss + getSelectedContextString(false, debugElem);
			} else if (isMulti && !debugElem.map(debugContext::hasDownstreamElements).orElse(true)) {
				String dupeSS = getSelectedContextString(!isMulti,
						debugElem.filter(x -> !x.isNeedsTitle()));
				ss += dupeSS;
				debugElem.ifPresent(x -> x.setNeedsTitle(true));
			} else {
				// Otherwise the START banner is prepended when the title is still needed, and the
				// title is then marked as shown.
				String removalSS = getSelectedContextString(!isMulti, debugElem.filter(ContextElement::isNeedsTitle));
				ss = (StringUtil.isEmpty(removalSS) ? (removalSS.trim()) : (removalSS + "\r\n")) + ss;
				debugElem.ifPresent(x -> x.setNeedsTitle(false));
			}
			ss = indentString(ss, selectedOffset);
			displayAny(ss, "", false);
		} else if (calcRequirements.isOutputParsingToDebug() && isValidDebugOutput(calcRequirements)) {
			// Non-selected output needs parse output turned on rather than global debug;
			// displayValue returns "" while the stack is empty.
			ss = displayValue(nodeName, (valSupplier != null ? valSupplier.get() : val).toString(), offset);
			displayAny("", ss, false);
		}
	}

	/**
	 * A temporary debugged entry for nodeName is pushed and later popped. The full banner block
	 * prints only when that entry is alone on the stack, and it is indented one level deeper
	 * without any net change to selectedOffset.
	 */
	public void parsingLine(String nodeName, Object val, int offset) {
		if (calcRequirements.isOutputParsingToDebug()) {
			ASTVariable varRef = new ASTVariable(nodeName);
			ContextElement elem = new ContextElement(varRef, nodeName, true);
			debugContext.add(elem);
			if (isValidDebugOutput(calcRequirements) && debugContext.size() == 1) {
				String ss = displayValue(nodeName, val.toString(), offset);
				ss = indentString(ss, ++selectedOffset);
				selectedOffset--;
				ss = getSelectedContextString(true, debugContext.getFirstDebugged()) + "\r\n" + ss
						+ getSelectedContextString(false, debugContext.getFirstDebugged());
				displayAny(ss, "", false);
			}
			debugContext.remove(elem);
		}
	}

	/**
	 * Result looks like "payoff name (node name)", and the node name is empty when the payoff's
	 * container is not a TreeNode.
	 */
	public String getPayoffID(Payoff p) {
		TreePreferencesCache prefsCache = calcRequirements.getPrefs().getTreePreferencesCache();
		String name = !(p.eContainer() instanceof TreeNode) ? "" : ((TreeNode) p.eContainer()).getNameID();
		return TreePreferencesUtils.getPayoffNameAny(p.getSet(), prefsCache) + " (" + name + ")";
	}

	public static String getProbabilityID(Probability p) {
		String name = !(p.eContainer() instanceof TreeNode) ? "" : ((TreeNode) p.eContainer()).getNameID();
		return "Probability" + " (" + name + ")";
	}

	/**
	 * Returns "" while no context is active, so value lines are suppressed outside any
	 * startContext/endContext pair.
	 */
	private String displayValue(String nodeName, String value, int i) {
		String ss = "";
		if (!debugContext.isEmpty()) {
			ss = indentString(nodeName + " = " + value, i);
		}
		return ss;
	}

	/**
	 * Example: i = 2 prefixes four spaces; i = 0 leaves the value unchanged.
	 */
	private static String indentString(String value, int i) {
		return SH_INDENT.repeat(i) + value;
	}

	/**
	 * Gives " / _strategy N" when the evaluator has a tree node with a strategy index, otherwise
	 * "".
	 */
	private String getStrategyIndString() {
		StringBuilder sb2 = new StringBuilder();
		ITreeNodeProxy me = getParserBag().getEvaluator().getTreeNode();
		if (me != null) {
			StructuralUtil.getStrategyIndex(me).ifPresent(found -> {
				sb2.append(" / ").append("_strategy").append(" ").append(found);
			});
		}
		return sb2.toString();
	}

	/**
	 * Parts are joined by " / ", and trial, sample and tunnel are shown 1-based. Example: thread 2
	 * on the non-nested branch, not running trials, sample index 0 gives " / thread 2 / _sample
	 * 1".
	 */
	private String getContextString(int i) {
		TreeGlobalsCache tgc = calcRequirements.getTreeGlobalsCachePreCalc();
		StringBuilder sb = new StringBuilder();
		sb.append(DebugPaneParserInfo.SH_INDENT.repeat(i));
		sb.append(getParserBag().getWhatWasEvaluated());
		IAnalysisNodeProxy startNode = getParserBag().getContext().getOrigStartNode();
		if (startNode != null) {
			sb.append(" / ").append(startNode.getLabelTrimmed());
		}
		if (tgc != null) {
			// Nested caches report the nesting level and then the thread and trial, but never the
			// sample.
			if (tgc.getNestedTGCCount() > 0) {
				sb.append(" / ").append("nested level ").append(tgc.getNestedTGCCount());
				if (tgc.getThreadIndex() >= 0) {
					sb.append(" / ").append("thread ").append(tgc.getThreadIndex());
					sb.append(getStrategyIndString());
				}
				if (tgc.runningTrial) {
					sb.append(" / ").append("_trial ").append(tgc.getCurTrial() + 1);
				}
			} else if (tgc.getThreadIndex() >= 0) {
				sb.append(" / ").append("thread ").append(tgc.getThreadIndex());
				sb.append(getStrategyIndString());
				if (!tgc.runningTrial) {
					sb.append(" / ").append("_sample ").append(tgc.getCurSample() + 1);
				}
				if (tgc.runningTrial) {
					sb.append(" / ").append("_trial ").append(tgc.getCurTrial() + 1);
				}
			}
			// Stage and tunnel are shown only for Markov nodes or nodes on a Markov subtree; the
			// tunnel is added only when it is above 0, so a tunnel value of 1 prints "_tunnel 2".
			if (startNode != null) {
				if (MarkovStructuralUtil.isOnMarkovSubtree(startNode.getTreeNodeMaster())
						|| startNode.getType() == NodeType.MARKOV_NODE) {
					sb.append(" / ").append("_stage ").append(tgc.getMarkovStage());
					if (tgc.getMarkovTunnel() > 0) {
						sb.append(", ").append("_tunnel ").append((tgc.getMarkovTunnel() + 1));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Always starts with a line break, and an empty Optional gives only that break. The START
	 * banner carries the context string and a millisecond timestamp.
	 */
	private String getSelectedContextString(boolean isStart, Optional<ContextElement> ce) {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n");
		ce.ifPresent(elem -> {
			if (isStart) {
				sb.append("******* ").append(elem.getID()).append(" - START ").append("*******").append("\r\n");
				sb.append(DebugPaneParserInfo.SH_INDENT).append("Context: ");
				sb.append(getContextString(0)).append("\r\n");
				sb.append(DebugPaneParserInfo.SH_INDENT).append("Time: ")
				.append(StringUtil.DateUtils.now("yyyy.MM.dd HH:mm:ss.SSS"));
			} else {
				sb.append("******* ").append(elem.getID()).append(" - END ").append("*******");
			}
		});
		return sb.toString();
	}

	@Override
	public void displayAny(String result, String parse, boolean needsEndTab) {
		// Output is routed to the pane of the thread recorded in the pre-calc globals cache.
		DebugPaneConsole.displayAnyInDebugPane(calcRequirements.getTreeGlobalsCachePreCalc().getThreadIndex(), result, parse,
				needsEndTab);
	}

	@Override
	public void displayAny(String result, String parse, boolean needsEndTab, boolean forceDisplay) {
		// This form writes without a thread index.
		DebugPaneConsole.displayAnyInDebugPane(result, parse, needsEndTab);
	}

	/**
	 * A null bag is replaced by the shared empty bag, and if that is also null the current bag is
	 * kept.
	 */
	public void setParserBag(ParserBag sb) {
		if (sb != null) {
			this.parserBag = sb;
		} else {
			final ParserBag emptyBag = ParserBag.getEmptyParserBag();
			if (emptyBag != null) {
				this.parserBag = emptyBag;
			}
		}
	}

	public ParserBag getParserBag() {
		return parserBag;
	}

	@Override
	public void export(int i) {
		// The trace is written beside the tree file with ".trex" replaced; for example
		// "model.trex" and i = 3 give "model_trace_3.txt". Nothing is written when the tree has no
		// file path.
		String traceTreeFile = ResourcesManager.getInstance()
				.getTreeFilePath(calcRequirements.getTreeGlobalsCache().getTree().getTreeDocument());
		if (traceTreeFile != null) {
			DebugPaneConsole.export(new File(traceTreeFile.replace(".trex", "_trace_" + i + ".txt")));
		}
	}

	@Override
	public void export(String ss) {
		File f = new File(ss);
		// Absolute paths are used as given; relative ones resolve against the tree file's folder,
		// and nothing is written when that path is unknown.
		if (f.isAbsolute()) {
			DebugPaneConsole.export(f);
		} else {
			String traceTreeFile = ResourcesManager.getInstance()
					.getTreeFilePath(calcRequirements.getTreeGlobalsCache().getTree().getTreeDocument());
			if (traceTreeFile != null) {
				String folder = new File(traceTreeFile).getParent();
				DebugPaneConsole.export(new File(folder, ss));
			}
		}
	}

	@Override
	public void clear() {
		DebugPaneConsole.clear();
	}

	/**
	 * Pushes only while parse output is on; endContext is guarded by the same flag so the two stay
	 * paired.
	 */
	public void startContext(Object context) {
		if (calcRequirements.isOutputParsingToDebug()) {
			debugContext.add(new ContextElement(context));
		}
	}

	@Override
	public void startContext(ASTNode context, String expr) {
		if (calcRequirements.isOutputParsingToDebug()) {
			debugContext.add(new ContextElement(context, expr));
		}
	}

	public void endContext(Object context) {
		if (calcRequirements.isOutputParsingToDebug()) {
			// Removes the most recent entry whose context equals the given one, whatever its
			// expression.
			debugContext.removeContext(context);
		}
	}

	/**
	 * Returns null for node kinds other than the two variable types.
	 */
	private static String getIdentifier(ASTNode node) {
		if (node instanceof ASTCompiledVariable) {
			return ((ASTCompiledVariable) node).getIdentifier();
		} else if (node instanceof final ASTVariable temp) {
			return temp.getIdentifier();
		}
		return null;
	}

	@Override
	public void endContext(ASTNode context, String expr) {
		if (calcRequirements.isOutputParsingToDebug()) {
			// Matches both context and expression, so two entries for the same node under
			// different expressions stay separate.
			debugContext.removeContext(context, expr);
		}
	}

	public CalcRequirements getCalcRequirements() {
		return calcRequirements;
	}

	private boolean overrideSelectedCheck;

	public boolean isOverrideSelectedCheck() {
		return overrideSelectedCheck;
	}

	public void setOverrideSelectedCheck(boolean overrideSelectedCheck) {
		this.overrideSelectedCheck = overrideSelectedCheck;
	}

	/**
	 * Clears the stack and the indentation so a new run starts at depth 0 with no active elements.
	 */
	public void reset() {
		debugContext.clear();
		selectedOffset = 0;
	}
}
