/*
 * Shared character and string constants for Markov variable text, with a private constructor so
 * the class is never instantiated.
 */
package com.dradalia.treeagepro.core.util;

public final class VariableMarkovInfoStrings {
	
	private VariableMarkovInfoStrings (){
		
	}
	
	public static final char bindChar = '=';
	public static final char spaceChar = ' ';
	public static final char colChar = 'C';
	
	public static final String sh_absSeq_header = "SEQUENCE:";
	public static final String sh_defaultTermCond = "_stage > 10 & (_stage > 100 | _stage_reward < .001)";
	/**
	 * This differs from sh_defaultTermCond only in testing _stage_eff instead of _stage_reward.
	 */
	public static final String sh_defaultTermCondCE = "_stage > 10 & (_stage > 100 | _stage_eff < .001)";
	
}
