/*
 * Records where a validation finding arose: a Context kind, plus either a tree node with a payoff
 * set and an expression type or half-cycle status, or just a name. Fields that the chosen
 * constructor does not set stay null or zero, so readers should check the Context before relying
 * on a getter.
 */
package com.dradalia.treeagepro.validation;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;

public class ValidationContext {

	public enum Context {
		DISTRIBUTION, TABLE, TRACKER, GLOBAL_TRACKER, VARIABLE, DISCOUNT_INCONSISTENCY_PAYOFF, DISCOUNT_INCONSISTENCY_REWARD, HALF_CYCLE_CORRECTION
	}

	public enum ExpressionType {
		TERMINAL_PAYOFF, INCREMENTAL_REWARD, FINAL_REWARD, TRANSITIONAL_REWARD
	}

	public enum HalfCycleStatus {
		YES, NO, INCONSISTENT
	}

	protected Context validationContext;

	protected TreeNode node;
	protected int payoffSet;
	protected String name;

	protected ExpressionType expressionType;

	protected HalfCycleStatus halfCycleStatus;

	/**
	 * Leaves name and halfCycleStatus null; only the other two constructors set name.
	 */
	public ValidationContext( TreeNode node, int payoffSet, ExpressionType expressionType, Context validationContext ) {
		this.node = node;
		this.payoffSet = payoffSet;

		this.expressionType = expressionType;

		this.validationContext = validationContext;
	}

	public ValidationContext( TreeNode node, int payoffSet, HalfCycleStatus halfCycleStatus, Context validationContext ) {
		this.node = node;

		// The name becomes the trimmed node label followed by the payoff set's display name in
		// parentheses, for example "Treat (Cost)". This needs a non-null node whose document
		// resolves tree preferences.
		String payoffName = TreePreferencesRegistry.getTreePreferences( node.getDocument() ).getPayoffName( payoffSet );
		name = node.getLabelTrimmed() + " (" + payoffName + ")";

		this.payoffSet = payoffSet;

		this.halfCycleStatus = halfCycleStatus;

		this.validationContext = validationContext;
	}

	/**
	 * Name-only context; node, expressionType and halfCycleStatus stay null and payoffSet stays 0.
	 */
	public ValidationContext( String trackerName, Context validationContext ) {
		this.name = trackerName;
		this.validationContext = validationContext;
	}

	public String getName() {
		return name;
	}


	public TreeNode getNode() {
		return node;
	}


	public int getPayoffSet() {
		return payoffSet;
	}


	public ExpressionType getExpressionType() {
		return expressionType;
	}


	public HalfCycleStatus getHalfCycleStatus() {
		return halfCycleStatus;
	}


	public Context getValidationContext() {
		return validationContext;
	}
}
