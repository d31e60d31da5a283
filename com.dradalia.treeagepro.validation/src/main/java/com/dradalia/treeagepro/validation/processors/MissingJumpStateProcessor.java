/*
 * Reports terminal nodes under Markov nodes whose jump transition does not point at a known Markov
 * state. validate collects every Markov node in the active tree, including nested ones. The
 * two-argument checkTerminalNodes records the state labels and state bindings of one Markov node.
 * The four-argument overload walks its subtree, inheriting the nearest bindings, and adds a
 * validation error for each terminal whose jump state matches neither. A validity flag is threaded
 * through the calls and, once false, stays false; success is added only when no error was raised.
 */
package com.dradalia.treeagepro.validation.processors;

import com.google.common.base.Optional;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

/**
 * Validates if all the missing jump-state related data are added by the user.
 */
public class MissingJumpStateProcessor extends ValidationProcessor {

    public MissingJumpStateProcessor(final ValidationConfig config) {
        super(config);
    }

    /**
     * This is the main method for validation. It calls other operations needed for validation.
     * @param eObject
     */
    @Override
    protected void validate(EObject eObject) {

        final TreeDocument doc = (TreeDocument) ((DiagramImpl) eObject).getElement();
        final List<TreeNode> markovNodeList = new ArrayList<>();

        final TreeNode rootNode = doc.getActiveRootNode();
        if (rootNode != null) {
            collectMarkovNodes(rootNode, markovNodeList);
        }

        boolean isValid = true;

        for(TreeNode markovNode: markovNodeList) {
            isValid = checkTerminalNodes(markovNode,isValid);
        }
        if (isValid) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     * This method checks all the markov nodes; if it finds that the user hasn't defined jump-transition on a particular child,
     * then adds a status to prompt the user to fill the missing jump related data.
     * @param isValid
     * @param markovNode
     */
    private boolean checkTerminalNodes(final TreeNode markovNode, boolean isValid) {

            // Becomes null if the Markov data exists but has no bindings; the overload then checks
            // sibling labels only.
            List<MarkovBinding> bindingList = new ArrayList<>();

            if (markovNode.getMarkovData() != null) {
                bindingList = markovNode.getMarkovData().getMarkovStateBindingsOrNull();
            }

            List<String> childNames = new ArrayList<>();
            // For a clone, children are read from its clone master, so the state labels and the
            // walk come from the master's subtree.
            TreeNode terminalNode = markovNode;

            if (terminalNode.getCloneMaster() != null) {
                terminalNode = terminalNode.getCloneMaster();
            }
            for (final TreeNode child: terminalNode.getChildren()) {
                // These trimmed labels of the Markov node's direct children are the state names a
                // jump may target, and they stay fixed for the whole subtree walk.
                childNames.add(child.getLabelTrimmed());
            }
            for (final TreeNode child : terminalNode.getChildren()) {
                isValid = checkTerminalNodes(child, isValid, bindingList, childNames);
            }
            return isValid;
    }

    /**
     * Returns the jump state of Markov or DES jump transition data, wrapped so that an unset name
     * is absent. For any other data, or null, it returns null instead of an Optional, which the
     * caller reads as no jump transition.
     */
    private Optional<String> getJumpStateName(final MarkovAnalysisData td) {
        if(td instanceof MarkovJumpTransitionData) {
            return Optional.fromNullable(((MarkovJumpTransitionData)td).getMarkovJumpState());
        } else if(td instanceof DESJumpTransitionData) {
            return Optional.fromNullable(((DESJumpTransitionData)td).getDESJumpState());
        }
        return null;

    }

    private boolean checkTerminalNodes(final TreeNode node, boolean isValid, final List<MarkovBinding> bindingList, final List<String> childNames) {

        final MarkovAnalysisData td = node.getMarkovData();

        if (node.getNodeType().equals(NodeType.TERMINAL_NODE)) {

            boolean isJumpTransitionFound = false;

            final Optional<String> markovJumpStateOpt = getJumpStateName(td);
            if(markovJumpStateOpt != null) {
                final String markovJumpState = markovJumpStateOpt.orNull();

                // A name equal to a state label is found directly. Otherwise its first character
                // is dropped and the rest is compared with binding names, so "xWell" matches a
                // binding named "Well"; names of one character or none cannot match a binding.
                if (!childNames.contains(markovJumpState)) {
                    if (markovJumpState != null && markovJumpState.length() > 1) {
                        final String markovStateName = markovJumpState.substring(1);
                        if (bindingList != null) {
                            for (MarkovBinding binding : bindingList) {
                                if (markovStateName.equals(binding.getName())) {
                                    isJumpTransitionFound = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    isJumpTransitionFound = true;
                }
            }

            // Terminal nodes that are themselves states of a Markov node never need a jump target.
            if (node.getParent().getNodeType().equals(NodeType.MARKOV_NODE)) {
                isJumpTransitionFound = true;
            }

            if (!isJumpTransitionFound) {
                isValid = false;
                final ValidationStatus status = new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
                    Messages.MissingJumpStateProcessor_missingJumpState, "");
                status.setExtendedData(node);
                addStatus(status);
            }
        } else if (td != null) {
            // A non-terminal node with its own bindings passes them to its subtree instead of the
            // inherited list; a non-terminal node without Markov data is not descended into.
            EList<MarkovBinding> bindingList1 = td.getMarkovStateBindingsOrNull();
            TreeNode terminalNode = node;
            if (terminalNode.getCloneMaster() != null) {
                terminalNode = terminalNode.getCloneMaster();
            }
            if (bindingList1 != null) {
                for (final TreeNode child : terminalNode.getChildren()) {
                    isValid = checkTerminalNodes(child, isValid, bindingList1, childNames);
                }
            } else {
                for (final TreeNode child : terminalNode.getChildren()) {
                    isValid = checkTerminalNodes(child, isValid, bindingList, childNames);
                }
            }
        }
        return isValid;
    }

    /**
     * Depth-first, so Markov nodes nested under another Markov node are collected too, and each is
     * checked separately.
     */
    private void collectMarkovNodes(final TreeNode node,final List<TreeNode> markovNodeList) {
        if (node.getNodeType().equals(NodeType.MARKOV_NODE)) {
            markovNodeList.add(node);
        }
        for (final TreeNode child : node.getChildren()) {
            collectMarkovNodes(child,markovNodeList);
        }
    }
}
