/*
 * Builds the completion list for the expression editor from the tree document that owns the
 * context object. On each request it takes the identifier fragment to the left of the caret. It
 * then collects, in this order, matching variables, distributions, tables, trackers, globals, up
 * to three recent expressions, functions with one proposal per overload and sorted
 * case-insensitively, and, only when the context is a tree node, that node's special keywords.
 * Each match is a case-insensitive prefix test. setContext swaps the context and re-derives the
 * document. Variable lookup uses the context node or else the document's active root node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.google.common.collect.Sets;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeyword;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.util.TreeNodeInheritanceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * An implementation of <code>IContentAssistProcessor</code> for TAD editor
 */
public class ParseableContentAssistProcessor implements IContentAssistProcessor{

	/*--------------------------------------*                                 
	 |           Variables                  |                                 
	 *--------------------------------------*/

	private EObject context;
	/**
	 * This field is derived from context by initDoc and must be refreshed whenever context
	 * changes, because every lookup reads it.
	 */
	private TreeDocument doc;
       
    /*--------------------------------------*                                 
	 |           Constructors              |                                 
	 *--------------------------------------*/
	
	public ParseableContentAssistProcessor(EObject context) {
		this.context = context;
		initDoc();
	}
	
	/*--------------------------------------*                                 
	 |           Private Methods            |                                 
	 *--------------------------------------*/

	private void initDoc(){
		// A TreeNode yields its owning document, and any other context is cast to TreeDocument, so
		// only these two kinds of context are accepted.
		doc = context instanceof TreeNode 
				? ((TreeNode)context).getDocument()
				: (TreeDocument)context;
	}
	
	/*--------------------------------------*                                 
	 |           (Get/Set)ter Methods       |                                 
	 *--------------------------------------*/

	public EObject getContext() {
		return context;
	}

	public void setContext(EObject context) {
		this.context = context;
		// Re-deriving doc keeps the variable, table and function lookups in step with the new
		// context.
		initDoc();
	}

	/*--------------------------------------*                                 
	 |           Public Methods             |                                 
	 *--------------------------------------*/
	
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Delegates to the document-based overload; the viewer is used only to reach its document.
		return computeCompletionProposals(viewer.getDocument(), offset);
    }

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {		
		// Returning null here and in the following hooks gives no context information, no
		// auto-activation characters and no error message.
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	@Override
	public String getErrorMessage() {	
		return null;
	}
	
	/**
	 * @return the variable table based on context node
	 */
	private VariableTable getVariableTable(){
    	// A node context yields the inherited variable definitions visible at that node. A
    	// document context falls back to its active root node, and when there is no node an empty
    	// table is used.
    	TreeNode node = context instanceof TreeNode ? (TreeNode)context : doc.getActiveRootNode();
    	return node == null ? VariableTable.EMPTY : VariableTable.create(new TreeNodeInheritanceProxy.TreeNodeParentInheritanceProxy(node), null);
    }
	
	/**
	 * @return the function table based on current context
	 */
    private OperationTable getOperationTable(){
    	// The function table is built from the document alone, so it is the same whether the
    	// context is a node or a document.
    	return OperationTable.create(doc, null);
    }
    
    /**
     * Returns recent TAD expression
     */
    private static Stream<String> getRecentExpressions(String strToReplace){
    	// Keeps at most the first three recent expressions whose lowercase form starts with the
    	// lowercase fragment; an empty fragment matches every expression.
    	return RecentExpressionsHelper.get().stream()
    			.filter(s -> s.toLowerCase().startsWith(strToReplace.toLowerCase()))
    			.limit(3);
    }
        
	private ICompletionProposal[] computeCompletionProposals(IDocument document, int cursorPosition) {
        List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
  
        String string = document.get();
        
        final String allowedChars = "[^a-zA-Z0-9\\_]"; // everything except the letter, numbers and underscore
        // Each replaced character maps to exactly one space, so the string keeps its length and
        // cursorPosition still indexes the same place.
        String text = string.replaceAll(allowedChars, " ");
        
        text = text.substring(0, cursorPosition);
        // The fragment is the run of identifier characters ending at the caret; e.g. "a+ sq" with
        // the caret at 5 becomes "a  sq" and yields "sq". With no space before the caret the whole
        // prefix is taken, and a caret right after "(" yields "", which matches every name.
        String strToReplace = text.substring(text.lastIndexOf(" ") + 1); // all the allowed chars to the left of the caret
        
        String replacementStrLowerCase = strToReplace.toLowerCase();

        VariableTable variableTable = getVariableTable();
        for(Variable var : doc.getVariables()) {
        	String name = var.getNameID().toLowerCase();
        	if(name.startsWith(replacementStrLowerCase)){
        		// The definition is looked up by the lowercased name and is passed on, cast to
        		// TreeNodeVariableDefinition, only when present.
        		Optional<?> varDef = variableTable.getVariable(name);
				result.add(new VariableCompletionProposal(var, 
						varDef.map(oper -> (TreeNodeVariableDefinition)oper), 
						strToReplace, cursorPosition));
			}
        }
        
        for(DistributionSampler dist : doc.getDistributions()) {
        	if(dist.getNameID().toLowerCase().startsWith(replacementStrLowerCase))
				result.add(new TreeElementCompletionProposal(dist, AbstractCompletionProposal.IMAGE_DISTRIBUTION, strToReplace, cursorPosition));
        }
        
        for(Table table : doc.getTables()) {
        	if(table.getNameID().toLowerCase().startsWith(replacementStrLowerCase))
				result.add(new TableCompletionProposal(table, strToReplace, cursorPosition));
        }
        
        for(Tracker tracker : doc.getTrackers()) {
        	if(tracker.getNameID().toLowerCase().startsWith(replacementStrLowerCase))
				result.add(new TrackerCompletionProposal(tracker, strToReplace, cursorPosition));
        }
        
        // Globals are also offered as tracker proposals, so they share the tracker proposal type.
        for(Tracker tracker : doc.getGlobals()) {
        	if(tracker.getNameID().toLowerCase().startsWith(replacementStrLowerCase))
				result.add(new TrackerCompletionProposal(tracker, strToReplace, cursorPosition));
        }
                
        getRecentExpressions(strToReplace).forEach(expr -> {
        	// Each recent expression gets an anonymous proposal with no image whose inserted and
        	// displayed text are the expression itself.
        	ICompletionProposal compProp =  new AbstractCompletionProposal(strToReplace, cursorPosition){

				@Override
				public  String getReplacementString() {
					return expr;
				}

				@Override
				public String getDisplayString() {
					return expr;
				}
        		
        	};
        	result.add(compProp);
        });
        
        /* Functions in alphabetical order */
        OperationTable operTable = getOperationTable();
        
        // The case-insensitive sorted set lists functions alphabetically and also merges names
        // that differ only in case.
        SortedSet<String> dradaLiaFuncs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for(String s : operTable.getFunctionsExceptDeprecated())
        	if(s.toLowerCase().startsWith(replacementStrLowerCase))
				dradaLiaFuncs.add(s);
        
        for(String name : dradaLiaFuncs){	
        	Optional<Operation> funcOptional = operTable.getFunction(name);
            // This relies on every name from getFunctionsExceptDeprecated resolving through
            // getFunction; an empty Optional would throw here.
            Operation func = funcOptional.get();
            List<List<String>> paramsList = func.getArguments();
            
            // There is one proposal per overload, so a function with two signatures appears twice
            // with different parameter lists.
            for(List<String> params : paramsList){
            	result.add(new FunctionCompletionProposal(name, func, params, strToReplace, cursorPosition));
            }
        }
        
        /* Keywords in alphabetical order */
        if(context instanceof TreeNode) {
	        AnalysisNode node = TreeNodeProxyUtilities.getAnalysisNode((TreeNode) context);
	        TreeSet<String> keywordSet = Sets.newTreeSet(String.CASE_INSENSITIVE_ORDER); 
			Iterable<TreeSpecialKeyword> identifiers = TreeNodeProxyUtilities.getParserIdentifiers(node);
			
			for(TreeSpecialKeyword key : identifiers){
				// Keywords are lowercased before the prefix test and collected in a
				// case-insensitive sorted set, so duplicates collapse and the output is
				// alphabetical.
				String keyString = key.getName().toLowerCase();
				if(keyString.startsWith(replacementStrLowerCase))
					keywordSet.add(keyString);		
			}
			
			for(String key : keywordSet){
	        	result.add(new KeywordsCompletionProposal(key, strToReplace, cursorPosition));
	        }
        }

        // The array keeps the order in which proposals were added above.
        return result.toArray(new ICompletionProposal[result.size()]);
	}
	
	public Optional<Operation> getFunction(String name){
		// Builds a fresh operation table for the current document on every call.
		return getOperationTable().getFunction(name);
	}
}
