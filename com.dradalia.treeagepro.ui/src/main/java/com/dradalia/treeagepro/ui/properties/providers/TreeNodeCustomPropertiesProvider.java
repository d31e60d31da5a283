/*
 * Adds TreeNode-specific rows to a node's composite property sheet source, beyond the plain EMF
 * features. addCustomProperties chooses rows from the node's position and type: a probability for
 * nodes with a parent that carry one, payoffs for terminal nodes that are not Markov jump
 * terminals, and child comments for nodes with children. It also adds strategy exclusion for
 * branches under a decision node and probability coherence where TreeEditUtil allows it, and
 * always adds probability-proportion and resampled-distribution rows. Each create method returns a
 * descriptor that fixes its category (Basic Info or Misc) and, where needed, its cell editor or
 * displayed value. isUnique marks only the name-id feature as unique to the base class.
 */
package com.dradalia.treeagepro.ui.properties.providers;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.ui.dialogs.nodecomments.NodeCommentsCellEditor;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.properties.descriptors.CompositePropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.CustomEMFPropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.ParseableSimplePropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.PayoffListPropertyDescriptor;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Arrays;

import org.eclipse.emf.common.ui.celleditor.ExtendedComboBoxCellEditor;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.CompositePropertySource;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides custom properties supported by {@link TreeNode} instances
 * 
 *
 */
public class TreeNodeCustomPropertiesProvider extends BaseCustomPropertiesProvider<TreeNode> {

    /**
     * Constructor.
     */
    public TreeNodeCustomPropertiesProvider() {
        super(TreeNode.class);
    }

    @Override
    protected boolean isUnique(Object featureId) {
        // Compares by identity against the feature literal; any other id, including the feature's
        // name as a string, gives false.
        return TreePackage.Literals.TREE_ELEMENT__NAME_ID == featureId;
    }

    /**
     * @param descriptors target source to add properties to
     * @param source      node whose properties are added
     */
    @Override
    protected void addCustomProperties(CompositePropertySource descriptors, TreeNode source) {
        // A root node has no parent and so never gets a probability row, even if hasProbability
        // would accept it.
        if (source.getParent() != null && StructuralUtil.hasProbability(source)) {
            descriptors.addPropertyDescriptor(createProbabilityPropertyDescriptor(source));
        }
        // Only terminal nodes get payoffs, and Markov jump terminals are left out.
        if (source.getNodeType().equals(NodeType.TERMINAL_NODE) && !MarkovStructuralUtil.isMarkovJumpTerminalNode(source)) {
            descriptors.addPropertyDescriptor(createPayoffsPropertyDescriptor(source));
        }
        // The comments row holds one entry per child, so a leaf node would produce an empty group
        // and gets none.
        if (!source.getChildren().isEmpty()) {
            descriptors.addPropertyDescriptor(createCommentsPropertyDescriptor(source));
        }
        // Strategy exclusion only applies to the direct branches of a decision node.
        if (source.getParent() != null && source.getParent().getNodeType().equals(NodeType.DECISION_NODE)) {
            descriptors.addPropertyDescriptor(createStrategyExcludedPropertyDescriptor(source));
        }
        // Added for every node regardless of type or position.
        descriptors.addPropertyDescriptor(createKeepProbProportionsPropertyDescriptor(source));
        descriptors.addPropertyDescriptor(createResampledDistributionsPropertyDescriptor(source));
        if (TreeEditUtil.isNodeHasProbCoherence(source)) {
            descriptors.addPropertyDescriptor(createProbCoherencePropertyDescriptor(source));
        }
    }

    /**
     * Offers the four FlexType values in a combo, shown by their display names, under the Misc
     * category.
     */
    private ICompositeSourcePropertyDescriptor createProbCoherencePropertyDescriptor(TreeNode source) {
        EAttribute feature = TreePackage.Literals.TREE_NODE__PROB_COHERENCY;
        return new CustomEMFPropertyDescriptor(feature.getName(), "Probability Coherence", source, feature) {

	    @Override
	    public String getCategory() {
		return Messages.dlg_NodeProperties_Misc;
	    }

	    @Override
	    public ILabelProvider getLabelProvider() {
		return new LabelProvider() {

		    @Override
		    public String getText(Object element) {
			if (element instanceof FlexType) {
			    return SemanticUtil.getFlexTypeDisplayName((FlexType) element);

			}
			return super.getText(element);
		    }

		};
	    }

	    @Override
	    public CellEditor createPropertyEditor(Composite parent) {
		// The list fixes which flex types can be chosen; the final true is the combo's sorted
		// flag.
		return new ExtendedComboBoxCellEditor(parent,
			Arrays.asList(FlexType.DEFAULT, FlexType.ALLOW, FlexType.NOT_ALLOW, FlexType.NORMALIZE),
			getLabelProvider(), true);
	    }

	};

    }

    private ICompositeSourcePropertyDescriptor createKeepProbProportionsPropertyDescriptor(TreeNode source) {
        EAttribute feature = TreePackage.Literals.TREE_NODE__KEEP_PROBABILITY_PROPORTIONS;
        return new CustomEMFPropertyDescriptor(feature.getName(), "Keep Probability Proportions", source, feature) {
            @Override
            public String getCategory() {
                return Messages.dlg_NodeProperties_Misc;
            }

            @Override
            public CellEditor createPropertyEditor(Composite parent) {
                // A checkbox editor, since the feature is a boolean attribute.
                return new CheckboxCellEditor(parent);
            }
        };
    }

    private ICompositeSourcePropertyDescriptor createStrategyExcludedPropertyDescriptor(TreeNode source) {
        EAttribute feature = TreePackage.Literals.TREE_NODE__STRATEGY_EXCLUDED;
        // Placed under Basic Info instead of Misc, next to the other branch-level settings.
        return new CustomEMFPropertyDescriptor(feature.getName(), "Strategy Excluded", source, feature) {
            @Override
            public String getCategory() {
                return Messages.dlg_NodeProperties_BasicInfo;
            }

            @Override
            public CellEditor createPropertyEditor(Composite parent) {
                return new CheckboxCellEditor(parent);
            }
        };
    }

    private ICompositeSourcePropertyDescriptor createResampledDistributionsPropertyDescriptor(TreeNode source) {
        EReference feature = TreePackage.Literals.TREE_NODE__RESAMPLED_DISTRIBUTIONS;
        return new CustomEMFPropertyDescriptor(feature.getName(), "Resampled Distributions", source, feature) {
            @Override
            public String getCategory() {
                return Messages.dlg_NodeProperties_Misc;
            }

            @Override
            public Object getPropertyValue() {
                // Shows the resampled distributions as their name IDs joined by ", ". For example,
                // two distributions named D1 and D2 display as "D1, D2", and an empty list
                // displays as an empty string.
                return String.join(", ", source.getResampledDistributions().stream()
                        .map(TreeElement::getNameID)
                        .toList());
            }
        };
    }

    private ICompositeSourcePropertyDescriptor createProbabilityPropertyDescriptor(TreeNode source) {
        // Probability is edited through a parseable descriptor on the node's prob feature,
        // labelled from Messages.
        return new ParseableSimplePropertyDescriptor(
                source, TreePackage.Literals.TREE_NODE__PROB, Messages.dlg_TreeNodeCustomPropertiesProvider_property_probability);
    }

    private ICompositeSourcePropertyDescriptor createPayoffsPropertyDescriptor(final TreeNode source) {
        CompositePropertyDescriptor payoffProperties = new CompositePropertyDescriptor("Payoffs", Messages.dlg_TreeNodeCustomPropertiesProvider_Payoffs) {
            @Override
            public String getCategory() {
                return Messages.dlg_NodeProperties_BasicInfo;
            }
        };
        // A node without a container still gets the Payoffs group, only empty; both paths return
        // the same object.
        if (source.eContainer() != null) {
            for (Payoff payoff : source.getPayoffs()) {
                // One row per payoff, keyed and labelled by its set number, so the payoff of set 2
                // appears as "2".
                payoffProperties.addPropertyDescriptor(new PayoffListPropertyDescriptor(payoff.getSet(),
                        source, TreePackage.Literals.TREE_NODE__PAYOFFS, payoff.getSet(), String.valueOf(payoff.getSet())));
            }
            return payoffProperties;
        }
        return payoffProperties;
    }

    private ICompositeSourcePropertyDescriptor createCommentsPropertyDescriptor(final TreeNode source) {
        final String categoryId = "NodeComments";
        CompositePropertyDescriptor comments = new CompositePropertyDescriptor(categoryId, Messages.dlg_TreeNodeCustomPropertiesProvider_property_comments) {
            @Override
            public CellEditor createPropertyEditor(Composite parent) {
                return new NodeCommentsCellEditor(parent);
            }

            @Override
            public String getCategory() {
                return Messages.dlg_NodeProperties_BasicInfo;
            }
        };

        // Child rows get ids "NodeComments.0", "NodeComments.1" and so on in child order, keeping
        // them distinct within the group.
        int commentIndex = 0;
        for (TreeNode child : source.getChildren()) {
            // Each row edits the child's own comment feature, not the parent's; its label is the
            // child's label passed through StringUtil.nz.
            comments.addPropertyDescriptor(new CustomEMFPropertyDescriptor(categoryId + "." + commentIndex++, StringUtil.nz(child.getLabel()), child,
                    TreePackage.Literals.TREE_ELEMENT__COMMENT) {
                @Override
                public CellEditor createPropertyEditor(Composite parent) {
                    return new NodeCommentsCellEditor(parent);
                }

                @Override
                public Object getPropertyValue() {
                    // Tags, &nbsp; entities and line breaks are stripped from the displayed value,
                    // which is then trimmed. For example, "<p>Good&nbsp;fit</p>\n" shows as
                    // "Goodfit", because &nbsp; is removed without inserting a space. A null
                    // comment is returned as null.
                    String value = (String) super.getPropertyValue();
                    // show the comment as plain single-line text
                    return value != null ? value.replaceAll("<[^>]+>", "").replaceAll("&nbsp;", "").replaceAll("[\n\r]+", "").trim() : value;
                }
            });
        }

        // Returned even for the case where every child row was added, so the group always lists
        // each child of the node.
        return comments;
    }
}
