/*
 * Serializes a tree's nodes into a shared zArchive, one record per visited node. Each record is a
 * header (label, probability expression, node type code) followed by the body from saveNode, which
 * combines the model node with its diagram Node from the DiagramExporter's node map. The body is a
 * fixed sequence of fields in which each optional section is preceded by a short flag: 1 when the
 * section follows and 0 when it does not. Clone and Markov kinds are written as ordinals of
 * NodeImporter's enums. Because fields are positional, any added, removed or reordered write
 * shifts everything after it.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.nodes;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.TreeNodeImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.MarkovBindingImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableDefinitionImporter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.ShapeStyle;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Writes the whole tree in pre-order from the constructor. An IOException ends the export, is
 * logged and is rethrown as an UncheckedIOException.
 */
@SuppressWarnings("rawtypes")
public class NodeExporter {
	
	final zArchive arc;
	private final TreeDocument treeDocument;	
	private final TreeNode docRoot;	
	/**
	 * Set to false by the constructor; when true, clone copy roots would export their children and
	 * be written as no_clone.
	 */
	private final boolean rollBackIO;
	private final DiagramExporter diagramExporter;
	
	public NodeExporter(DiagramExporter context, TreeNode docRoot, zArchive arc) {
		this.arc = arc;
		this.diagramExporter = context;
		this.rollBackIO = false;
		this.docRoot = docRoot;
		this.treeDocument = docRoot.getDocument();
		try { 
			ioExport(docRoot);
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
			throw new UncheckedIOException(e);
		} 
	}

	private void ioExport(TreeNode node) throws IOException
	{			
		saveNodeHeader(node);
		
		saveNode(node);
		// A nonzero attach index marks a clone copy root; its own record, including the clone
		// link, is still written.
		if ( node.getAttachToCloneMaster() != 0 && rollBackIO == false ) {
			// clone copies do not write their subtree
			return;
		} else {
			Iterator childIterator = node.getChildren().iterator();
			while(childIterator.hasNext()) {
				TreeNode child = (TreeNode) childIterator.next();
				ioExport(child);				
			} 			
		}
	}

	private void saveNodeHeader(TreeNode node) throws IOException {
		arc.writeAppVersion();
		arc.writeIndString(node.getLabel());
		// A missing probability is written as an empty expression.
		ParseableImporter.ioExport(node.getProb() == null ? "" : node.getProb().getValue(), arc); // parse prob
		// The char cast truncates the type's integer value to 16 bits before it is written as a
		// short.
		char nodeType = (char)node.getNodeType().getValue();
		arc.writeShort((short) nodeType);	
	}
	
	/**
	 * Returns the first ShapeStyle of the diagram node's child view with the given semantic hint,
	 * or null when the diagram node, that child or a ShapeStyle is missing.
	 */
	private ShapeStyle getNodeStyle(Node treeNode, String viewType) {
		if(treeNode != null) {
			View view = ViewUtil.getChildBySemanticHint(treeNode, viewType);
			if (view != null) {
				EList styles = view.getStyles();  
				Iterator styleIterator = styles.iterator();
				while(styleIterator.hasNext()) {
					Object style = styleIterator.next();
					if(style instanceof ShapeStyle) {
						return (ShapeStyle)style;
					} 
				}
			}
		}		
		return null;
	}
	
	private void saveNode(TreeNode node) throws IOException {
		// maximum number of sets written for payoffs, terminations and rewards
		final int set_8 = 9;
		NodeType nodeType = node.getNodeType();
		// May be null for a node without a diagram Node; the style lookups then yield null and
		// hidden is written as 1.
		Node diagramNode = diagramExporter.getAllNodes().get(node);
		
		ShapeStyle descStyle = getNodeStyle(diagramNode, ViewType.NOTE);
		// The description text comes from the note child view's style and is empty when there is
		// none.
		arc.writeIndString(descStyle == null ? "" : descStyle.getDescription());

		// The description font is written only when the style names a font, unlike the label fonts
		// below, which need only the style.
		if(descStyle != null && descStyle.getFontName() != null) {
			arc.writeShort((short)1);
			FontWrapImporter.ioExport(descStyle, arc);			
		} else {
			arc.writeShort((short)0);			
		}

		if(null != null) {
			 arc.writeShort((short)1);
			 throw new UnsupportedOperationException("Unimplemented - NodeDistData");
		} else {
			arc.writeShort((short)0);						
		}
		arc.writeShort((short)0); // no col_int
		
		if( nodeType.equals(NodeType.TERMINAL_NODE)) {
			TreeNodeImpl nodeImpl = (TreeNodeImpl)node;
			int freePayoffSets = 0;
			// number of payoff sets = highest set with a non-empty value
			if( nodeImpl.isSetPayoffs() && !MarkovStructuralUtil.isOnMarkovSubtree(nodeImpl)) {
				
				    Iterator it = nodeImpl.getPayoffs().iterator(); 
					while(it.hasNext()) {
						Payoff p = (Payoff) it.next();
						if( p != null && !p.getValue().isEmpty() )
							freePayoffSets = Math.max(freePayoffSets, p.getSet());
					}
					
					// More than nine sets records payoffNumber in the archive's validation storage
					// and keeps only sets 1 to 9; for example, non-empty sets 3 and 12 give 12,
					// which is cut to 9.
					if(freePayoffSets > set_8) {		
						arc.getValidationStorage().payoffNumber = true;
						freePayoffSets = set_8;
					}
			}
			
			// The count is an unsigned byte, and exactly that many payoff expressions follow; none
			// follow when it is 0, as for nodes on a Markov subtree or nodes without payoffs.
			arc.writeUnsignedByte((short)freePayoffSets);
			if ( freePayoffSets > 0) {
				int index = 0;
				Iterator it = nodeImpl.getPayoffs().iterator();
				while(it.hasNext()) {
					Payoff p = (Payoff) it.next();
					// Fills slots from index up to the payoff's set, all blank except the last,
					// which gets the value; with payoffs for sets 2 and 4 and a count of 4, the
					// slots read empty, v2, empty, v4. Payoffs are taken in list order, so one
					// whose set is not above the current index writes nothing.
					while(index < p.getSet() && index < freePayoffSets) {
						String pVal = index == p.getSet() - 1 ? p.getValue() : "";  
						ParseableImporter.ioExport(pVal, arc); // single payoff
						index++;
					}
				}
			}
		}
		
		ShapeStyle labelStyle = getNodeStyle(diagramNode, "TreeNode_Label");
		if(labelStyle != null) {
			arc.writeShort((short)1);
			FontWrapImporter.ioExport(labelStyle, arc);			
		} else {
			arc.writeShort((short)0);						
		}

		ShapeStyle probLabelStyle = getNodeStyle(diagramNode, "TreeNode_Probability");
		if(probLabelStyle != null) {
			arc.writeShort((short)1);
			FontWrapImporter.ioExport(probLabelStyle, arc);			
		} else {
			arc.writeShort((short)0);						
		}
		
		// The generation gap and the hidden flag are written as single bytes.
		int gap = TreeViewUtil.getGenerationGap(diagramNode);
		arc.writeByte((short)gap);

 		// Hidden is 1 for collapsed nodes and also when there is no diagram node.
 		int hidden = diagramNode == null || TreeViewUtil.isCollapsed(diagramNode) ? 1 : 0; 
		arc.writeByte((short)hidden);
		
		boolean hasComment = false;		
		EList childNodes = node.getChildren();
		// Only the first child's comment decides whether the block is written; when it is,
		// NodeCommentImporter writes a label and comment for every child.
		if(childNodes != null && childNodes.size() > 0) {
			TreeNode firstChild = (TreeNode) childNodes.get(0);			
			if(firstChild != null && firstChild.getComment() != null) {
				hasComment = true;
			}
		}
		if(hasComment) {
			arc.writeShort((short)1);				
			NodeCommentImporter.ioExport(diagramExporter, node, arc);		
		} else {
			arc.writeShort((short)0);						
		}
		
//		0 hidden comment bits
		arc.writeUnsignedByte((short)0);		
		
//		0 col_int
		arc.writeUnsignedByte((short)0);		
		arc.writeUnsignedByte((short)0);		
		
		arc.writeShort((short)0);
		
//		clone links
		NodeImporter.ClnTyp cloneType = NodeImporter.ClnTyp.no_clone;
		short cloneIndex = 0;
		// A positive master index wins over the attach index; for example, master index 2 with
		// attach index 5 writes clone_master and 2. When neither is positive, no_clone and 0 are
		// written.
		if ( node.getCloneMasterIndex() > 0 ) {
			cloneType = NodeImporter.ClnTyp.clone_master;
			cloneIndex = (short) node.getCloneMasterIndex();

		} else if( node.getAttachToCloneMaster() > 0 ) {
			cloneType = NodeImporter.ClnTyp.clone_copy_root;
			cloneIndex = (short) node.getAttachToCloneMaster();
		}
		
		cloneType = rollBackIO && cloneType == NodeImporter.ClnTyp.clone_copy_root
				? NodeImporter.ClnTyp.no_clone : cloneType;
		// This is the ordinal of the ClnTyp constant, so reordering that enum changes the written
		// codes.
		arc.writeShort((short)cloneType.ordinal());
		arc.writeShort(cloneIndex);		
		
//		Markov data
		
		MarkovAnalysisData markovData = node.getMarkovData();
		NodeImporter.MarkovIODirective markovIODirective = NodeImporter.MarkovIODirective.not_markov_at_all;
				
		// Checks run Markov node, then state, then jump or transition; among jumps and transitions
		// a terminal node is markov_jump_io and any other is markov_other_io. Everything else is
		// not_markov_at_all and writes no Markov section.
		if(nodeType.equals(NodeType.MARKOV_NODE ))
			markovIODirective = NodeImporter.MarkovIODirective.markov_node_io;
		else if (MarkovStructuralUtil.isMarkovState(node ))
			markovIODirective = NodeImporter.MarkovIODirective.markov_state_io;
		else if (MarkovStructuralUtil.isMarkovJumpOrTransition(node )) {
			if(nodeType.equals(NodeType.TERMINAL_NODE ))
				markovIODirective = NodeImporter.MarkovIODirective.markov_jump_io;
			else 
				markovIODirective = NodeImporter.MarkovIODirective.markov_other_io;
		}
		
		arc.writeShort((short)markovIODirective.ordinal());
		
		switch (markovIODirective) {
		case markov_node_io:
			EList terminationList = node.getTerminations();
			TerminationCondition defaultCondition = null;
			// Nine slots for sets 1 to 9, each a flag short plus an expression; the first
			// termination of a set fills its slot.
			for(int i = 0; i < set_8; i++) {
				TerminationCondition setCondition = null;
				Iterator it = terminationList.iterator();
				while(it.hasNext()) {
					TerminationCondition termCondition = (TerminationCondition) it.next();
					// Conditions with set 0 are kept as the default; if several exist, the last
					// one in the list is used.
					if(setCondition == null && termCondition != null && termCondition.getSet() == i + 1)
						setCondition = termCondition;
					else
						if(termCondition != null && termCondition.getSet() == 0)
							defaultCondition = termCondition;
				}
				if(setCondition != null) {
					arc.writeShort((short)1);
					ParseableImporter.ioExport(setCondition.getValue(), arc);					
				} else {
					arc.writeShort((short)0);
				}				
			}
			
			// The default condition goes after the nine set slots, making ten flags in all.
			if(defaultCondition != null) {
				arc.writeShort((short)1);
				ParseableImporter.ioExport(defaultCondition.getValue(), arc);
			} else {
				arc.writeShort((short)0);
			}
			
			break;
		case markov_state_io:
			// Requires the node's Markov data to be MarkovStateData; any other type fails the
			// cast.
			MarkovStateData stateData = (MarkovStateData) markovData;
			EList setRewardList = stateData.getRewards();
			for(int i = 0; i < set_8; i++) {
				StateRewards setReward = null; 
				Iterator it = setRewardList.iterator();
				while(it.hasNext()) {
					StateRewards rewardCondition = (StateRewards) it.next();
					if(setReward == null && rewardCondition != null && rewardCondition.getSet() == i + 1)
						setReward = rewardCondition;
				}
				
				// Each set writes init, increment and final as three flag-expression pairs, or
				// three zero flags when the set has no reward.
				if(setReward != null) {
					arc.writeShort((short)1);
					ParseableImporter.ioExport(setReward.getInitOrAdd().getValue(), arc);
					arc.writeShort((short)1);
					ParseableImporter.ioExport(setReward.getIncrOrAdd().getValue(), arc);
					arc.writeShort((short)1);
					ParseableImporter.ioExport(setReward.getFinalOrAdd().getValue(), arc);
				} else {
					arc.writeShort((short)0);
					arc.writeShort((short)0);
					arc.writeShort((short)0);
				}								
			}
		
			short tunnelTempStates = 0;
			byte  tempStatesInitProbs = 0;
			// The tunnel count and the initial-probability flag stay 0 except for non-terminal
			// states whose data is MarkovNonAbsorbingStateData.
			if ( !nodeType.equals(NodeType.TERMINAL_NODE) && stateData instanceof MarkovNonAbsorbingStateData ) {
				tunnelTempStates = (short) ((MarkovNonAbsorbingStateData) stateData).getTunnelMaxTempStates();
				tempStatesInitProbs = (byte) (((MarkovNonAbsorbingStateData) stateData).isTempStatesCalcInitialProbs() ? 1 : 0);
			}
			
			arc.writeShort(tunnelTempStates);
			arc.writeByte(tempStatesInitProbs);
			break;
		case markov_jump_io:
			String jumpStateName = "";
			if(markovData instanceof MarkovJumpTransitionData) {
				jumpStateName = ((MarkovJumpTransitionData)markovData).getMarkovJumpState();
			}
			// The name is empty when the Markov data is not jump transition data.
			arc.writeIndString(jumpStateName);
			// falls through: jump transitions also write their rewards
		case markov_other_io:		
			MarkovTransitionData tranData = (MarkovTransitionData) markovData;
			// A null reward list leaves all nine slots as zero flags.
			EList setTranList = tranData.getRewardsOrNull();
			for(int i = 0; i < set_8; i++) {
				TransitionReward setReward = null; 
				if ( setTranList != null ) {
					Iterator it = setTranList.iterator();
					while(it.hasNext()) {
						TransitionReward rewardCondition = (TransitionReward) it.next();
						if(setReward == null && rewardCondition != null && rewardCondition.getSet() == i + 1)
							setReward = rewardCondition;								
					}
				}				
				if(setReward != null) {
					arc.writeShort((short)1);
					ParseableImporter.ioExport(setReward.getValue(), arc);
				} else {
					arc.writeShort((short)0);
				}								
			}		
			break;
		default:
				break;
		}
		
		// Variable and tracker definitions are merged and sorted by the V200X name order into one
		// block.
		ArrayList definitions = new ArrayList();
		EList varDefinitions = node.getVariableDefinitionsOrNull();
		if(varDefinitions != null && varDefinitions.size() > 0) {
			definitions.addAll(varDefinitions);
		}

		EList trackerDefinitions = node.getTrackerModificationsOrNull();
		if(trackerDefinitions != null && trackerDefinitions.size() > 0) {
			definitions.addAll(trackerDefinitions);
		}
		
		if(definitions.size() > 0) {
			arc.writeShort((short)1);						
			Collections.sort(definitions, SemanticUtil.DEFINITION_NAME_ID_V200X_ORDER);
			VariableDefinitionImporter.ioExport(definitions, arc);
		} else {
			arc.writeShort((short)0);												
		}
		
		// Bindings need Markov data; a node without it writes the 0 flag.
		EList markovBindings = markovData != null ? markovData.getMarkovStateBindingsOrNull() : null;
		if(markovBindings != null && markovBindings.size() > 0) {
			arc.writeShort((short)1);						
			MarkovBindingImporter.ioExport(markovBindings, arc);
		} else {
			arc.writeShort((short)0);												
		}
		
		// The child count closes the record; ioExport then writes that many child records, except
		// for clone copy roots, whose children are not written.
		arc.writeShort((short)node.getChildren().size());
	}	
}
