/*
 * Reports an error for each end node of the active tree that is not a terminal node, or a single
 * success status when there is none. getEndNodes walks down from the root and collects childless
 * nodes. It skips any child that has a clone master, together with that child's whole subtree. The
 * root itself is never collected, so a tree without an active root, or with only a root, passes.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.osgi.util.NLS;

/**
 * This validation processor to check if all end nodes are TERMINAL.
 */
public class EndNodesProcessor extends ValidationProcessor {

   /**
    * Construct an instance of this class.
    *
    * @param config the validation configuration
    */
   public EndNodesProcessor(final ValidationConfig config) {
      super(config);
   }

   @Override
   protected void validate(final EObject obj) {
      final TreeDocument doc = (TreeDocument) ((DiagramImpl) obj).getElement();

      final List<TreeNode> endNodes = getEndNodes(doc);
      boolean isOk = true;
      for (TreeNode endNode : endNodes) {
         if (!endNode.getNodeType()
               .equals(NodeType.TERMINAL_NODE)) {
            isOk = false;
            String nodeName;
            // The label is preferred; the name ID is used only when the label is null, so an empty
            // label is still shown as is.
            if (endNode.getLabel() == null) {
               nodeName = endNode.getNameID();
            } else {
               nodeName = endNode.getLabel();
            }
            ValidationStatus status = new ValidationStatus(
               ValidationStatus.Status.VALIDATION_ERROR,
               NLS.bind(
                     Messages.EndNodesProcessor_notTerminalNode,
                     nodeName),
               "");
            // The node itself is attached so the error can be traced back to it.
            status.setExtendedData(endNode);
            addStatus(status);
         }
      }

      if (isOk) {
         addStatus(ValidationStatus.SUCCESS_STATUS);
      }
   }

   /**
    * Return a list of all end nodes of the tree.
    *
    * @param doc the tree document
    * @return the list of nodes
    */
   private List<TreeNode> getEndNodes(final TreeDocument doc) {
      final List<TreeNode> endNodes = new ArrayList<>();

      final TreeNode root = doc.getActiveRootNode();
      if (root != null) {
         getEndNodes(endNodes, root);
      }

      return endNodes;
   }

   private void getEndNodes(
         final List<TreeNode> endNodes,
         final TreeNode node) {
      for (final TreeNode child : node.getChildren()) {
         // Clone nodes are skipped along with everything beneath them, so their descendants are
         // never checked.
         if (child.getCloneMaster() != null) {
            continue;
         }

         if (child.getChildren()
               .size() == 0) {
            endNodes.add(child);
         } else {
            getEndNodes(endNodes, child);
         }
      }
   }
}
