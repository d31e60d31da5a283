package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.ExpectedValueLabelParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.NodeLabelParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.NoteDescriptionParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.ParseableFormulaParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.SimpleStringFeatureParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.TableParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.TerminalCellLabelParser;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.TerminalHeaderLabelParser;

import java.util.HashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.ui.services.parser.GetParserOperation;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserProvider;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Tree-specific parser provider.
 */
public class DradaLiaParserProvider extends AbstractProvider implements
    IParserProvider
{

	/** Parser for the label of a TreeNode. */
    private IParser nodeLabelParser;
    /** Parser for the note. */
    private IParser noteParser;
    /** Parser for the image anchored to the node. */
    private IParser resourcePathParser;
    /** Parser for the probability of a node */
    private IParser nodeProbabilityParser;
    /** Parser for the clone and clone master name */
    private IParser cloneMasterIndexParser;
    /** Parser for the table. */
    private IParser tableParser;
    
    /** Cache of parsers for the cells of terminal nodes */
    private final HashMap<EObject,IParser> terminalCellLabelParsers = new HashMap<EObject,IParser>();
    /** Cache of parsers for the header of terminal nodes */
    private final HashMap<EObject,IParser> terminalHeaderLabelParsers = new HashMap<EObject,IParser>();
    /** Cache of parsers for the expected values of nodes */
    private final HashMap<EObject,IParser> expectedValueLabelParsers = new HashMap<EObject,IParser>();

    // Parser provider instance (used to access the caches statically, for purging)
    private static DradaLiaParserProvider provider = null;
    /**
     * Purges cached parsers associated with the specified EObject.
     * @param eObject
     */
    public static void removeParsers(EObject eObject) {
    	// The static provider is set only once a per-element parser has been cached, so before
    	// that the caches are empty and this does nothing. The same object is dropped from all
    	// three caches, and a key that is not cached is simply ignored.
    	if (provider != null) {
	    	IParser expectedValueLabelParser = provider.expectedValueLabelParsers.remove(eObject);
	    	if (expectedValueLabelParser != null) {
	    		((ExpectedValueLabelParser) expectedValueLabelParser).dispose();
	    	}
	    	provider.terminalCellLabelParsers.remove(eObject);
	    	provider.terminalHeaderLabelParsers.remove(eObject);
    	}
    }

    /**
     * @return The parser for the label of a TreeNode.
     */
    private IParser getNodeLabelParser() {
        // One instance is created lazily and shared by every node label. The same pattern is used
        // by the other parameterless getters.
        if (nodeLabelParser == null) {
            nodeLabelParser = new NodeLabelParser();
        }
        return nodeLabelParser;
    }
    
    /**
     * @return The parser for the note.
     */
    private IParser getNoteParser() {
        if (noteParser == null) {
            noteParser = new NoteDescriptionParser();
        }
        return noteParser;
    }

    /**
     * @return The parser for the image anchored to the node.
     */
    private IParser getNodeResourcePathParser() {
        if (resourcePathParser == null) {
            resourcePathParser = new SimpleStringFeatureParser(
            		TreePackage.Literals.TREE_NODE__RESOURCE_PATH);
        }
        return resourcePathParser;
    }

    /**
     * @return The parser for the node's probability
     */
    private IParser getNodeProbabilityParser() {
        if (nodeProbabilityParser == null) {
            nodeProbabilityParser = new ParseableFormulaParser(
                    TreePackage.Literals.TREE_NODE__PROB);
        }
        return nodeProbabilityParser;
    }
    
    /**
     * One shared parser covers both the clone master name and index features of a node.
     */
    private IParser getCloneMasterIndexParser() {
    	if (cloneMasterIndexParser == null) {
    		cloneMasterIndexParser = new DualStringFeatureParser(
                    TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME,
                    TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX);
    	}
    	return cloneMasterIndexParser;
    }
    
    /**
     * @return The parser for the labels of the cells in the table
     * containing the probabilities in the branches of the node.
     */
    private IParser getTerminalCellLabelParser(View view){
    	
    	// This logic retrieves the model element
    	// of the root view's parent element because
    	// there might be nested labels.
    	// This way, there is no need to have an instance of parser for each label.
    	View localView = view;
    	// This climbs to the outermost View. Its element becomes the cache key, so all labels
    	// nested under one root view share one parser.
    	while (localView.eContainer() instanceof View){
    		localView = (View) localView.eContainer();
    	}
    	EObject el= localView.getElement();
    	IParser parser = terminalCellLabelParsers.get(el);
        if (parser == null) {
        	parser = new TerminalCellLabelParser(el);
        	terminalCellLabelParsers.put(el,parser);
        }
        // This records the instance whose caches removeParsers purges. If several providers exist,
        // only the one that last cached a parser is purged.
        provider = this;
        return parser;
    }
    
    /**
     * @return The parser for the expected value labels of the node.
     */
    private IParser getExpectedValueLabelParser(View view){
     	
    	// This logic retrieves the model element
    	// of the root view's parent element because
    	// there might be nested labels.
    	// This way, there is no need to have an instance of parser for each label.
    	View localView = (View) view.getElement();
    	// This climbs to the outermost View, as in the other per-element getters, so nested
    	// expected-value labels share one parser.
    	while (localView.eContainer() instanceof View){
    		localView = (View) localView.eContainer();
    	}
    	EObject el= localView.getElement();
    	// The cast holds because this map is only ever filled with ExpectedValueLabelParser
    	// instances below.
    	ExpectedValueLabelParser parser = (ExpectedValueLabelParser) expectedValueLabelParsers.get(el);
        if (parser == null) {
        	parser = new ExpectedValueLabelParser(el);
        	expectedValueLabelParsers.put(el,parser);
        }
        // This records this instance for removeParsers, as in getTerminalCellLabelParser.
        provider = this;
        return parser;
    }
    
    /**
     * @return The parser for the labels of the header cells in the table
     * of a terminal node.
     */
    private IParser getTerminalHeaderLabelParser(View view){
    	
    	// This logic retrieves the model element
    	// of the root view's parent element because
    	// there might be nested labels.
    	// This way, there is no need to have an instance of parser for each label.
    	View localView = view;
    	// This climbs to the outermost View, so all header labels under one root view share one
    	// parser.
    	while (localView.eContainer() instanceof View){
    		localView = (View) localView.eContainer();
    	}
    	EObject el= localView.getElement();
    	IParser parser = terminalHeaderLabelParsers.get(el);
        if (parser == null) {
        	parser = new TerminalHeaderLabelParser(el);
        	terminalHeaderLabelParsers.put(el,parser);
        }
        // This records this instance for removeParsers, as in getTerminalCellLabelParser.
        provider = this;
        return parser;
    }
    
    /**
     * @return The parser for the table
     */
    private IParser getTableParser() {
        if (tableParser == null) {
            tableParser = new TableParser();
        }
        return tableParser;
    }


    /**
     * A String hint is checked first: the four known names map to shared parsers. Any other string
     * falls through to the type of the label's Node view. Without a string hint, only a TreeNode
     * element gets a parser. A null result means this provider does not handle the hint.
     */
    public IParser getParser(IAdaptable hint) {
    	
		// The hint itself must be non-null.
		String hintStr = hint.getAdapter(String.class);
		if (hintStr != null) {
			if ("TreeNode_Label".equals(hintStr)) {
				return getNodeLabelParser();
			} else if ("TreeNode_Probability".equals(hintStr)) {
				return getNodeProbabilityParser();
			} else if ("TreeNode_CloneMasterIndex".equals(hintStr)) {
				return getCloneMasterIndexParser();
			} else if ("TreeNode_ResourcePath".equals(hintStr)) {
				return getNodeResourcePathParser();
			} else {
				EObject ele = hint.getAdapter(EObject.class);
				if (ele instanceof Node) {
					Node view = (Node) ele;
					// The parser is chosen by the type of the label's view.
					String type = view.getType();
					// The type must be non-null for these equals calls.
					if (type.equals("TerminalCell")) {
						return getTerminalCellLabelParser(view);
					} else if (type.equals("TerminalHeader")) {
						return getTerminalHeaderLabelParser(view);
					} else if (type.equals("ExpectedValue")){
						return getExpectedValueLabelParser(view);
					} else if (type.equals(ViewType.NOTE)) {
						return getNoteParser();
					} else if ("Table".equals(type)) {
						return getTableParser();
					}
				}
			}
		} else {
			EObject ele = hint.getAdapter(EObject.class);
			if (ele instanceof TreeNode) {
				return getNodeLabelParser();
			}
		}
		
		return null;
	}

    /**
     * This builds the parser just to test for it. Asking whether an operation is provided
     * therefore already fills the per-element caches and sets the static provider.
     */
    public boolean provides(IOperation op) {
        if (op instanceof GetParserOperation) {
        	IParser parser = 
        			getParser(((GetParserOperation) op).getHint());
            
			return parser != null;
        }
        return false;
    }

}
