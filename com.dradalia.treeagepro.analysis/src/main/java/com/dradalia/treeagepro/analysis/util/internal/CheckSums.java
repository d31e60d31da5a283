/*
 * Checks an analysis tree's branch probabilities and structure, and records the first problem
 * found in a CalcRequirements object. verifyProbs and verifyProbsMarkovMicrosim clear the running
 * probability sum and then let the start node verify its own subtree. checkProbSumError and
 * checkSingleProbError test a computed sum or a single value against the allowed range. errorMsg
 * and probErrMsg turn a probErr code into a readable message that names the node and its ancestor
 * path. verifyTreeStructure walks the subtree separately and reports a failure by throwing rather
 * than by returning false.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.StructuralUtil;

import java.util.Collection;

import org.eclipse.osgi.util.NLS;

public final class CheckSums {
	/**
	 * Tolerance for comparing a probability sum with 1.0: checkProbSumError accepts a sum within
	 * this distance of one. The three constants below place the same margin either side of zero
	 * and one.
	 */
	public static final double probsSlush = 1E-06D;
	public static final double probsSlushNeg = -1E-06D;
	public static final double probsSlushAboveOne = 1.000001D;
	public static final double probsSlushBelowOne = 0.999999D;
	/**
	 * Each constant's ordinal indexes probErrStrings, so the two must stay in the same order and
	 * have the same length; prob_noErr maps to the empty string.
	 */
	public static enum probErr{	prob_noErr, prob_sumErr, prob_indivErr, prob_remainErr, prob_labelErr,  prob_noBranchesErr, prob_suppressedErr,	prob_twoRemaindersErr, prob_nonCoherentAndRemainder	};
	public static enum SubtreeMarkovType  {	IN_MARKOV_SUBTREE, NON_MARKOV_SUBTREE	}
	public static enum CheckGenerations {THIS_GENERATION, ALL_GENERATIONS	} ; 
	
	/**
	 * Message templates in which probErrMsg replaces {0} with the quoted node event and its
	 * ancestor path.
	 */
	public static final String probErrStrings[] = {
	    "", 
	    "The probabilities on the branches emanating from node {0} do not add up to 1.0:", 
	    "The probability of node {0} is not between zero and one:", 
		"The probability of node {0} is either negative or an invalid remainder (because other probabilities sum to more than 1.0):", 
		"The label node {0} may not have more than one branch.",
		"The node {0} must have branches, or it must be made a terminal node.", 
		"The node {0} is a clone. Clone suppression cannot be left on during analysis of some models; choose Edit > Clones... to turn off suppression.", 
		"Two branches of node {0} use the complement character #.",
		"When probability sum is non-coherent, the remainder probability (#) calculation cannot be used. Check branches of node {0} " 
	};

	 
	
	/**
	 * Prepares a new probability pass: the running sum returns to zero and the check-sums data is
	 * reset with the chosen Markov subtree type and generation scope.
	 */
	private static void reset (CalcRequirements calcReqData, SubtreeMarkovType subtreeMarkovType, CheckGenerations attachClonesCheck) {
		 
		 
		calcReqData.setProbSum (0);
		
		calcReqData.getCheckSumsData().reset( calcReqData, subtreeMarkovType, attachClonesCheck); 
		
	 
	}

 
 
	/**
	 * Returns true only when no error is recorded after the pass. exitIfSuccess adds a success
	 * message for display but does not change the result.
	 */
	public static boolean verifyProbs(CalcRequirements calcReqData, IAnalysisNodeProxy startNode, 
			SubtreeMarkovType subtreeMarkovType, CheckGenerations attachClonesCheck, boolean exitIfSuccess) { 
	    
		// An error left from an earlier pass is kept: the method returns false without resetting
		// or verifying again.
		if (calcReqData.isError())
			return false;
		
		reset (calcReqData, subtreeMarkovType, attachClonesCheck);
		
		startNode.verifySubtree (calcReqData);  	
		
		if (exitIfSuccess && ! calcReqData.isError()) {			
			calcReqData.getErrorData().setNonErrorMessage("All probabilities sum to 1.0.");
		} 
		
	    return ! calcReqData.isError();
		
	}
 
	
	
	/**
	 * Unlike verifyProbs, this resets only the probability sum, so the check-sums data keeps the
	 * subtree type and generation scope it already holds, and no success message is written.
	 */
	public static boolean verifyProbsMarkovMicrosim(CalcRequirements calcData, IAnalysisNodeProxy startNode ) { 
	    
		if (calcData.isError())
			return false;
		 calcData.setProbSum (0);
			 
		startNode.verifySubtree (calcData);  
	    return ! calcData.isError();
		
	}

 

	/**
	 * Does nothing for prob_noErr. For any other code the message is stored only when the object
	 * is an analysis proxy or a TreeNode, and the proxy case is tested first.
	 */
	public static void errorMsg (CalcRequirements calcData, probErr err, 
			Object object, double sum) {
		if (err != probErr.prob_noErr) {
			String str = probErrMsg (calcData, err, object,  sum) ;			
			if (object instanceof IAnalysisNodeProxy)
				calcData.setError (str, (IAnalysisNodeProxy) object);
			else if (object instanceof TreeNode)
				calcData.setError (str, (TreeNode) object);
			
		}
	}
	
	
	
  
	/**
	 * Returns true when an error is already recorded or the sum fails the coherence check, and
	 * false otherwise. The check runs only while probabilities are not flagged as fine and
	 * coherence checking is enabled.
	 */
	public static boolean checkProbSumError(CalcRequirements calcReqData, double sumProbs, AnalysisNode node) {
		if (calcReqData.isError())
			return true;
		
		if ( ! calcReqData.getTreePrefsData().calcReqData.isProbsOk()) {
		    if (calcReqData.getTreeGlobalsCacheCurrent().getTreeGlobals().gCheckCoherence) {			
				// With the 1E-06 margin, a sum of 0.9999995 passes while 0.999 fails.
				if ( Math.abs(sumProbs-1) >  CheckSums.probsSlush) {  
					
					// Re-verifies this node's own branches to produce a specific message; the
					// generic text below is used only if that pass records nothing.
					CheckSums.verifyProbs(calcReqData, node, SubtreeMarkovType.NON_MARKOV_SUBTREE, 
		    				CheckGenerations.THIS_GENERATION, false);
					
					if (! calcReqData.isError()) 
						calcReqData.setError ("Probability sum error.", node);
							
					return true;
				} 
			}
			
		}
		return false;
	}
 
	
	public static boolean checkSingleProbError (CalcRequirements calcData, double p, AnalysisNode node) {
		
		// Uses exact bounds with no tolerance: 0 and 1 are valid, 1.0000001 is not, and NaN gives
		// false because every comparison with NaN is false.
		return  (p < 0 | p  > 1);
	}
 	
	public static String probErrMsg (CalcRequirements calcReqData, probErr err, Object object, double p) {

         
		String objectPos ="";
		// The template comes from the original code, before the remainder case below may change
		// err, so a downgraded remainder still shows the remainder wording.
		StringBuilder str = new StringBuilder(probErrStrings[err.ordinal()]);
		
		// A remainder below one gets no sum details
		if (err == probErr.prob_remainErr) {
			if (p < 1) {
				err = probErr.prob_noErr;
			}
		}
		
		IAnalysisNodeProxy currentNode ;
		// A Markov state or transition is reported through its Markov proxy. Any object that is
		// neither that nor a proxy leaves currentNode null, so no ancestor path is built.
		if (object instanceof   MarkovStateOrTransition)  {			 
			currentNode = ((MarkovStateOrTransition) object).getMarkovProxy() ; 
		} else 
			currentNode = (object instanceof IAnalysisNodeProxy)  ? (IAnalysisNodeProxy) object : null;
		 
		String linearEvent = TreeNodeProxyUtilities.getLinearEvent(currentNode);
		
		IAnalysisNodeProxy parentNode = currentNode == null ? null : currentNode.getParentNode();
		int maxGenerations = 6;		
		// Each step prepends the next ancestor, so with parent P1 and grandparent P2 the path
		// reads P2 then P1, root-most first. At most six ancestors are listed.
		for (int gens = 0; ; ++gens) {
			
			if (gens == maxGenerations || parentNode == null)
				break;
			
	  
		 
			if (gens > 0)
				objectPos = ","+objectPos;
			objectPos = "\n"+"	"+"\""+TreeNodeProxyUtilities.getLinearEvent(parentNode)+"\""+objectPos;
 		
			 parentNode = parentNode.getParentNode();
			
		}
			// A non-null parent here means more than six ancestors exist, so an ellipsis marks the
			// omitted upper part of the path.
			if (parentNode != null)
				objectPos = "\n	... ," + objectPos;

		// With ancestors, the text becomes the quoted event, then "in the path:", then the list;
		// with none, it is only the quoted event on its own indented line.
		if ( ! objectPos.isEmpty()) 
			objectPos = "\""+linearEvent+"\""+ ", in the path:"+"\r\n"+objectPos; else 
				objectPos = "\n"+"\n"+"	"+"\""+linearEvent+"\""; 
		
		objectPos += "\n"+"\n"; 
		 
		
	  	if (calcReqData.getCheckSumsData().tagStr != null) { 
			str.append("\n"+"\n"+ calcReqData.getCheckSumsData().tagStr);  
		}
		
		// Sum and remainder errors show the failing total as sum=, and individual errors show the
		// single value as p=. After a remainder downgrade, err is prob_noErr and this block is
		// skipped.
		if (err == probErr.prob_indivErr || err == probErr.prob_sumErr || err == probErr.prob_remainErr) {  

			if (err == probErr.prob_sumErr || err == probErr.prob_remainErr)
				str.append("\n\n	"+" sum=");
			else
				str.append("\n\n	"+" p=");

			str.append(Double.toString(p));
 			 // For example, p=10 on an individual error adds the decimal separator advice and,
 			 // when a parent's master has a clone master, the clone note.
 			 if (p > 1  && err == probErr.prob_indivErr) { 	
 			     str.append("\n\nA probability may have been entered incorrectly. Ensure an appropriate"); 
	    		 str.append("\n"+"decimal separator is used in the correct position (e.g., \"0.1\").");	    		
	    		if (currentNode != null) {
	    			Collection<ITreeNodeProxy> parents = (Collection<ITreeNodeProxy>) (Collection) StructuralUtil.getParentNodes(currentNode.getTreeNodeFacade());
	    			
	    			// The clone note is appended once if any parent's master node has a
	    			// clone master.
	    			for (ITreeNodeProxy par : parents) {
	    				TreeNode cloneMaster = par.getTreeNodeMaster().getCloneMaster();				
						if (cloneMaster != null) {			    			 
	    					str.append("\n\nNote that the error is found within a clone copy even though the selected node is in its associated clone master.");
	    					break;
    					}
					}
		    	}
			}
		
		}
 		 
 		
		// Substitutes the path text for {0} in the assembled message.
		return NLS.bind(str.toString(), objectPos);
	 
	
	}
 

	
	/**
	 * Resets a Markov node's initialization counter to the not-initialised ordinal. Also requires
	 * an Entry node's parent to be a Markov node and records an error otherwise.
	 */
	static void verifyNodeStructure (IAnalysisNodeProxy node, CalcRequirements calcData) {
		if (node.getType() == NodeType.MARKOV_NODE)
			((MarkovAnalysisNode) node).setMarkovInitCt ( MarkovStructuralChecks.markovInit.notInited.ordinal());
		if (node.getSubtype() ==NodeSubtype.ENTRY_NODE) {
			if ( node.getParentNode() == null || node.getParentNode().getType() != NodeType.MARKOV_NODE)
				calcData.setError("The parent of an Entry node must be a Markov node", node);
			
		}
		
	}
	
	
	/**
	 * With allGenerations, every descendant is visited depth-first, and the walk continues even
	 * after an error has been recorded.
	 */
	static void verifySubtreeStructure (IAnalysisNodeProxy node, CalcRequirements calcData, boolean allGenerations) {
		
		verifyNodeStructure(node, calcData);	
		
		if (allGenerations) {
			for (IAnalysisNodeProxy child : node.getKids()) 
				verifySubtreeStructure(child, calcData, true);				
		}		
	}
	
	/**
	 * Records checks on a dummy requirements object built for the node's document, and
	 * onlyCurrentNode limits the check to startNode itself. Returns true on success and otherwise
	 * throws a RuntimeException carrying the error details, so it never returns false.
	 */
	public static boolean verifyTreeStructure (AnalysisBase analysisBase, AnalysisNode startNode, boolean promptSuccessNotError, boolean onlyCurrentNode) {
		CalcRequirements calcReqData = analysisBase.createDummyCalcRequirements(startNode.getTreeDocumentProxy(), null);
		
		verifySubtreeStructure(startNode, calcReqData, !onlyCurrentNode);
																		 
		if (promptSuccessNotError && ! calcReqData.isError()) {			
			calcReqData.getErrorData().setNonErrorMessage("All probabilities sum to 1.0.");
		} 
		
		if (!calcReqData.isError())
			return true;
		throw new RuntimeException (calcReqData.getErrorData().getErrorDetails());
			
	}
	
	
}
