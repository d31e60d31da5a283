/*
 * Holds user-facing text for model checking: Markov structure errors, tunnel binding errors,
 * probability verification results, and short labels naming the kind of expression that failed to
 * parse. The nested PWhat enum ties each parse context to one of those labels, and whatString
 * reads the label back. Several messages carry numbered placeholders such as {0} that the caller
 * fills in. A shared red RGB value sits alongside the strings for display.
 */
package com.dradalia.treeagepro.core.util;

import org.eclipse.swt.graphics.RGB;

/**
 * Static holder only: it has no instance state, and every member is a constant or a static lookup.
 */
public final class NodeStrings 
{
	/**
	 * Each constant names a parse context and stores the label shown for it. The labels refer to
	 * outer String constants declared further down. That works because those constants are
	 * compile-time constant strings, so their values are inlined and do not depend on class
	 * initialization order.
	 */
	public enum PWhat
	{
		/**
		 * Its message is the empty string, so whatString yields "" for an unidentified context.
		 */
		pwhat_none(""),					// for states not identified
		pwhat_dummy("dummy"),
		pwhat_givenText(sh_givenTextParse),
		pwhat_distArg(sh_distArgParse),
		pwhat_rewardParse(sh_rewardParse),
		pwhat_initRwdParse(sh_initRwdParse),	// first position
		pwhat_incrRwdParse(sh_incrRwdParse),	// not first position
		pwhat_finalRwdParse(sh_finalRwdParse),
		/**
		 * This constant and pwhat_multiAttrWeight map to identical text, so whatString cannot tell
		 * them apart; only the enum constant itself does.
		 */
		pwhat_multiAttrWeightMC(sh_multiAttrWeightMC),
		pwhat_multiAttrWeight(sh_multiAttrWeight),
		pwhat_termCondParse(sh_termCondParse),	// termination condition
		pwhat_logicParse(sh_logicParse),
		pwhat_timeParse(sh_timeParse),
		pwhat_payoffParse(sh_payoffParse),
		pwhat_probParse(sh_probParse),
		pwhat_tracker(sh_tracker),
		pwhat_tollParse(sh_tollParse),				// transition reward
		/**
		 * These two constants and pwhat_optimize use inline literals rather than shared outer
		 * constants.
		 */
		pwhat_nestedTree("nested tree"),
		pwhat_nestedTreeParent("nested tree's parent"),
		pwhat_ce_wtp(shce_wtp),
		pwhat_ce_minEff(shce_minEff),
		pwhat_ce_maxCost(shce_maxCost),
		pwhat_optimize("optimize expression"),		// for the optimize() function
		pwhat_monteIdentifier(sh_monteIdent), // for monte carlo variable names
		pwhat_monteKeyword(sh_monteKeyword),
		pwhat_postAnalysisKeyword(sh_postAnalysisKeyword)
		;
		
		private final String message;
		
		PWhat(String message) { this.message = message; }
	}
	
	/**
	 * The private constructor blocks instantiation, since the class only exposes static members.
	 */
	private NodeStrings() {};

	/**
	 * Title shared by the Markov structure messages that follow.
	 */
	public static final String sh_structureError = "Markov Structure Error";
	public static final String sh_markovStructure1 = "The Markov model is incomplete. All paths must end in terminal nodes.";
	public static final String sh_markovStructure2 = "A transition node is a clone. Clone suppression cannot be left on during analysis of some models; choose Edit > Clones... to turn off suppression.";
	public static final String sh_markovStructure3 = "The indicated transition at this terminal node is unknown/broken. Please reselect a jump-to state for this transition node.";
	public static final String sh_markovStructure4 = "The transition probability at the selected node is empty.";
	public static final String sh_markovStructure6 = "Absorbing states may not be tunnel states.";
	public static final String sh_markovStructure7 = "The initial state probability at the selected node is empty. Please assign a value indicating the portion of the cohort that begins in this state.";
	public static final String sh_markovStructure8 = "Markov nodes not allowed in a Markov subtree; use Node() function instead.";
	public static final String sh_markovStructure9 = "One state cannot use both tunnel table and tunnel variable bindings.";
	public static final String sh_markovStructure10 = "The same name cannot be used for more than one Markov state.";
	public static final String sh_markovStructure11 = "A Markov state must have a label.";
	public static final String sh_markovStructure12 = "There is a problem with the binding used at the selected node. Please go to the problem binding and use Options > Markov Bindings to redo it.";

	/**
	 * Node-error fragments are concatenated around a node label, with this prefix or sh_badNode
	 * first and sh_badNodeB closing it. For example, sh_badNode + "Start" + sh_badNodeB produces `
	 * Error at node: "Start".`, including the leading space.
	 */
	public static final String sh_badNodeClone = " Error at a hidden clone copy of node: \"";
	public static final String sh_badNode = " Error at node: \"";
	public static final String sh_badNodeB = "\".";

	/**
	 * Title for the tunnel binding messages below. In those messages {0} is the binding name, and
	 * the other placeholders hold a variable, table, state or tunnel index as each text states.
	 */
	public static final String sh_tunnelBindErr = "Markov Tunnel Binding Error";
	public static final String sh_tbindMissingTable = "The tunnel binding \"{0}\" requires a table that cannot be found; the table name should match the tunnel state (\"{1}\"). Check Values > Variables and Tables....";
	public static final String sh_tbindVariableErr = "The tunnel binding \"{0}\" was unable to retrieve a positive value from variable \"{1}\" at tunnel {2}.";
	public static final String sh_tbindStateErr = "The tunnel binding \"{0}\" was unable to retrieve a positive value from variable/table \"{1}\" at tunnel {2} because the state name is not valid.";
	public static final String sh_tbindTableLookupErr = "The tunnel binding \"{0}\" was unable to retrieve a value from table \"{1}\" at tunnel {2}.";
	public static final String sh_tbindTableColumnErr = "The tunnel binding \"{0}\" uses an invalid column reference.";
	public static final String sh_tbindTableColumnEdgeErr = "The tunnel binding \"{0}\" references a non-existent column in table \"{1}\".";
	public static final String sh_tbindTableTunnelEdgeErr = "The tunnel binding \"{0}\" is pointed to a non-existent temporary state {1} by table \"{2}\".";
	
	/**
	 * In each verification message, {0} stands for the node being checked.
	 */
	public static final String sh_verProbsErrSum = "The probabilities on the branches emanating from node {0} do not add up to 1.0:";
	public static final String sh_verProbsErrIndiv = "The probability of node {0} is not between zero and one:";
	public static final String sh_verProbsErrRemain = "The probability of node {0} is either negative or an invalid remainder (because other probabilities sum to more than 1.0):";
	public static final String sh_verProbsErrLbl = "The label node {0} may not have more than one branch.";
	public static final String sh_verProbsErrNoBr = "The node {0} must have branches, or it must be made a terminal node.";
	public static final String sh_verProbsErrSuppr = "The node {0} is a clone. Clone suppression cannot be left on during analysis of some models; choose Edit > Clones... to turn off suppression.";
	/**
	 * The # character marks a branch whose probability is the complement of its siblings, so at
	 * most one branch per node may use it.
	 */
	public static final String sh_verProbsErrTwoRemainders = "Two branches of node {0} use the complement character #.";
	public static final String sh_verProbsErrNonCoherentAndRemainder = "When probability sum is non-coherent, the remainder probability (#) calculation cannot be used. Check branches of node {0} ";
	public static final String sh_verProbsOk = "All probabilities sum to 1.0.";
	public static final String sh_verProbsParallelTrialsInteger = "Make sure non-coherent probabilities evaluate to an integer value for parallel trials";
	
	
	public static final String sh_multiAttrWeightMC = "multi-attribute weighting factor";
	public static final String sh_multiAttrWeight = "multi-attribute weighting factor";
	public static final String sh_utilErr = "Utility function error.";
	public static final String sh_evaluatingMaxE = "Error evaluating maximum effectiveness expression.";
	
	/**
	 * These labels feed the PWhat constants and describe which kind of expression was being
	 * parsed.
	 */
	public static final String sh_givenTextParse = "given text";
	public static final String sh_distArgParse = "distribution argument";
	public static final String sh_payoffParse = "payoff";
	public static final String sh_probParse = "probability";
	public static final String sh_logicParse = "logic node";
	public static final String sh_timeParse = "time node";
	public static final String sh_rewardParse = "reward";
	public static final String sh_initRwdParse = "initial reward";
	public static final String sh_incrRwdParse = "incremental reward";
	public static final String sh_finalRwdParse = "final reward";
	public static final String sh_termCondParse = "termination condition";
	public static final String sh_tollParse = "transition reward";
	public static final String sh_tunnelBindParse = "tunnel binding variable";
	public static final String sh_tracker = "tracker modification";
	public static final String shce_wtp = "willingness to pay";
	public static final String shce_minEff = "minimum effectiveness value";
	public static final String shce_maxCost = "maximum cost value";
	public static final String sh_monteIdent = "Monte Carlo identifier";
	public static final String sh_monteKeyword = "Monte Carlo pre/post iteration keyword";
	public static final String sh_postAnalysisKeyword = "Post Analysis keyword";

	
	/**
	 * SWT colour with red at 230 and green and blue at 0, giving a strong red for error
	 * highlighting.
	 */
	public static final RGB ERRORCOLORRGB = new RGB(230, 0, 0);

	
	/**
	 * Returns the label stored in the given constant; for example, PWhat.pwhat_tollParse gives
	 * "transition reward". A null argument throws NullPointerException when the field is read.
	 */
	public static String whatString(PWhat what) { return what.message; }

}
