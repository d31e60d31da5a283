/*
 * Edits one numbered set of state rewards for a node, showing one expression and comment pair per
 * reward. The constructor picks the layout from whether the node lies on a DES subtree, whether
 * its Markov data is a DES transition, whether it is a time node, and whether the tree uses the
 * WCC method; getSize and the label array follow that choice so entries line up by index.
 * okPressed writes the fields back into the StateRewards of that set in the same index order. For
 * non-DES, non-WCC nodes a toolbar button rewrites the initial and final rewards from the
 * incremental one as a half-cycle correction.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.StateRewardImpl;
import com.dradalia.treeagepro.analysis.markov.MarkovState.MarkovStateRewardType;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Dialog for defining and editing markov state rewards.
 */
public final class DefineStateRewardDialog extends AbstractDefinitionDialog {

    private static final String MARKOV_STATE = Messages.dlg_DefineStateRewardDialog_MarkovState;
    
    private static final String DES_CHILD = Messages.dlg_DefineStateRewardDialog_DESChild;

    private final boolean isDESChild;

    private final boolean isDESTransition;

	private final boolean isTimeNode;

	private final TreePreferencesCache prefs;

    private HalfCycleCorrect halfCycle;
    
    /**
     * Reward set number being edited; used both in the labels and to look up the StateRewards in
     * okPressed.
     */
    private final int set;
 
    /**
     * Field indexes of the initial, incremental and final rewards in the non-DES, non-WCC layout.
     */
    private static final int INIT_R = 0, INCR_R = 1, FINAL_R = 2;

    public DefineStateRewardDialog(final TreeNode node, final ParentIndexChild[] rewards, final Integer setNumber) {
        super(node);
        this.prefs = TreePreferencesRegistry.getTreePreferences(node.getDocument()).getPrefsCache();
        this.isDESChild = MarkovStructuralUtil.isOnDESSubtree(node);
        this.isDESTransition = node.getMarkovData() instanceof DESTransitionData;
        this.isTimeNode = node.getNodeType() == NodeType.TIME_NODE;
        // Unboxed from the Integer argument, so a null set number throws a NullPointerException
        // here.
        this.set = setNumber;
        final int size = getSize();
        final Parseable[] rew = new Parseable[size];
        for (int i = 0; i < size; i++) {
            // rewards must have at least getSize() entries; a null entry is shown as a zero-valued
            // placeholder, and a non-null child is cast to StateReward.
            rew[i] = (rewards[i] != null) ? (StateReward) rewards[i].getChild() : getMockParseable(); 
        }
        setDefinition(rew);
        setTreeElement(node);
        setElementType(isDESChild ? DES_CHILD : MARKOV_STATE);

        // Appended to each label, so a set number of 2 gives labels ending in ", Set #2".
        final String prefix = ", Set #" + setNumber;
        final String[] sType;
        // Each branch builds exactly as many labels as rewardsSize returns for the same flags, in
        // the order okPressed reads the fields.
        if (isDESChild) {
            if (isDESTransition) {
                if (isTimeNode) {
                    sType = new String[]{MarkovStateRewardType.EVENT_REWARD.label + prefix,
                                       MarkovStateRewardType.TIME_REWARD.label + prefix};
                } else {
                    sType = new String[]{MarkovStateRewardType.EVENT_REWARD.label + prefix};
                }
            } else if (isTimeNode) {
                sType = new String[]{MarkovStateRewardType.STARTUP_DES_REWARD.label + prefix,
                                   MarkovStateRewardType.EVENT_REWARD.label + prefix,
                                   MarkovStateRewardType.TIME_REWARD.label + prefix};
            } else {
                sType = new String[]{MarkovStateRewardType.STARTUP_DES_REWARD.label + prefix,
                                   MarkovStateRewardType.EVENT_REWARD.label + prefix};
            }
        } else if (prefs.isWCCMethod()) {
            sType = new String[]{MarkovStateRewardType.STARTUP_WCC_REWARD.label + prefix,
                               MarkovStateRewardType.CYCLE_REWARD.label + prefix,
                               MarkovStateRewardType.EVENT_REWARD.label + prefix};
        } else {
            sType = new String[]{MarkovStateRewardType.INITIAL_REWARD.label + prefix, 
                               MarkovStateRewardType.INCREMENTAL_REWARD.label + prefix,
                               MarkovStateRewardType.FINAL_REWARD.label + prefix};
        }
        setValueType(sType);
    }

    /**
     * Create a mock "empty" parseable (value 0, empty comment) so that the text controls can be
     * initialized even when there is no existing parseable for that entry.
     */
    private static Parseable getMockParseable() {
        // The placeholder only fills the text controls; okPressed writes into the set's own
        // rewards through the OrAdd getters, not into this object.
        return new StateRewardImpl() {
            {
                setValue("0");
                setComment("");
            }
        };
    }

    @Override
    protected void getToolBar(final Composite parent) {
        // Only the initial, incremental and final layout gets the button, because HalfCycleCorrect
        // reads fields 0, 1 and 2 as those three rewards.
        if (!isDESChild && !prefs.isWCCMethod()) {
            final ToolBar toolBar = DialogUtilities.createToolBar(parent);
            toolBar.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
            final ToolItem halfCycleItem = new ToolItem(toolBar, SWT.PUSH);
            halfCycleItem.setToolTipText(Messages.dlg_DefineStateRewardDialog_applyHalfCycleCorrection);
            halfCycleItem.setText(Messages.dlg_DefineStateRewardDialog_halfCycleCorrect);
            halfCycleItem.addSelectionListener((SimpleSelectionListener) () -> {
                // A new instance per click, because doHalf appends the incremental text to its
                // halfS and halfS2 fields and would otherwise carry text over from earlier clicks.
                halfCycle = new HalfCycleCorrect(false);
                halfCycle.doHalf();
            });
        }
    }
    
    @Override
    protected int getSize() {
        return rewardsSize(isDESChild, isDESTransition, isTimeNode);
    }
    
    public static int rewardsSize(final boolean isDESChild, final boolean isDESTransition, final boolean isTimeNode) {
        if (isDESChild) {
            // A DES transition has 2 rewards on a time node and 1 otherwise; other DES nodes have
            // 3 on a time node and 2 otherwise; all other nodes have 3.
            return isDESTransition ? (isTimeNode ? 2 : 1) : (isTimeNode ? 3 : 2);
        }
        return 3;
    }

    @Override
    protected void okPressed() {
        final Text[] txtInfo = getTextInfo();
        final TextViewer[] txtExpressionTemp = getTxtExpression();
        if (isDESChild) {
        	// DES state node: field 0 is stored as startup, field 1 (event) as fixed and, on a
        	// time node only, field 2 (time) as rate.
        	if (getNode().getMarkovData() instanceof MarkovStateData) {
        		final StateRewards r = SemanticUtil.getStateRewards(getNode(), set, (MarkovStateData) getNode().getMarkovData()); 
                r.getStartupOrAdd().setValue(txtExpressionTemp[0].getTextWidget().getText());
                r.getFixedOrAdd().setValue(txtExpressionTemp[1].getTextWidget().getText());
                if (txtExpressionTemp.length >2) {
                	r.getRateOrAdd().setValue(txtExpressionTemp[2].getTextWidget().getText());
                }
                r.getStartup().setComment(txtInfo[0].getText());
                r.getFixed().setComment(txtInfo[1].getText());
                if (txtInfo.length >2) {
                	r.getRate().setComment(txtInfo[2].getText());
                }
        	} else {
        		// DES transition: field 0 (event) is stored as fixed, and field 1 (time), present
        		// only on a time node, as rate.
        		final StateRewards r = SemanticUtil.getStateRewards(set, (DESTransitionData) getNode().getMarkovData(), false);
        		r.getFixedOrAdd().setValue(txtExpressionTemp[0].getTextWidget().getText());
                if (txtExpressionTemp.length >1) {
                	r.getRateOrAdd().setValue(txtExpressionTemp[1].getTextWidget().getText());
                }
                r.getFixed().setComment(txtInfo[0].getText());
                if (txtExpressionTemp.length >1) {
                	r.getRate().setComment(txtInfo[1].getText());
                }
        	}
        } else {
        	final StateRewards r = SemanticUtil.getStateRewards(getNode(), set, (MarkovStateData) getNode().getMarkovData());
        	// The WCC field order differs from the storage names: field 1 (cycle) goes to rate and
        	// field 2 (event) to fixed.
        	if (prefs.isWCCMethod()) {
        		r.getStartupOrAdd().setValue(txtExpressionTemp[0].getTextWidget().getText());
            	r.getRateOrAdd().setValue(txtExpressionTemp[1].getTextWidget().getText());
                r.getFixedOrAdd().setValue(txtExpressionTemp[2].getTextWidget().getText());
                r.getStartup().setComment(txtInfo[0].getText());
                r.getRate().setComment(txtInfo[1].getText());
                r.getFixed().setComment(txtInfo[2].getText());
            } else {
            	r.getInitOrAdd().setValue(txtExpressionTemp[INIT_R].getTextWidget().getText());
                r.getIncrOrAdd().setValue(txtExpressionTemp[INCR_R].getTextWidget().getText());
                r.getFinalOrAdd().setValue(txtExpressionTemp[FINAL_R].getTextWidget().getText());
                r.getInit().setComment(txtInfo[INIT_R].getText());
                r.getIncr().setComment(txtInfo[INCR_R].getText());
                r.getFinal().setComment(txtInfo[FINAL_R].getText());
            }
        }

        super.okPressed();
    }

    /**
     * Applies the half-cycle correction to the initial and final rewards,
     * based on the incremental reward.
     */
    private final class HalfCycleCorrect {

        /**
         * Regional forms of 0, 1 and 0.5 let the checks recognise values typed in the tree's
         * number format; if formatRegional(0.5) gives "0.5", halfS2 starts as "0.5*(" and halfS as
         * "0.5 * ( ".
         */
        private final String zero = prefs.formatRegional(0.0);
        private final String one = prefs.formatRegional(1.0);
        private final String halfS3 = prefs.formatRegional(0.5);
        private String halfS2 = halfS3 + "*(";
        private String halfS = halfS3 + " * ( ";

        /**
         * When false, doHalf writes the correction; when true it only checks the initial reward
         * and returns false on a mismatch. The toolbar always passes false.
         */
        private final boolean chkNPrompt;

        private HalfCycleCorrect(final boolean ck) {
            this.chkNPrompt = ck;
        }
        
        boolean doHalf() {
            final StyledText initial = getTxtExpression()[0].getTextWidget();
            final StyledText incr = getTxtExpression()[1].getTextWidget();
            final StyledText fin = getTxtExpression()[2].getTextWidget();

            final String str1 = initial.getText();
            final String str2 = incr.getText();
            
            // Zero and one are recognised in plain, regional and trailing-separator forms such as
            // "0," or "1."; a value recognised as zero is never also treated as one.
            final boolean str2Zero = str2.equals("0") || str2.equals(zero) || str2.equals("0,") || str2.equals("0.");
            final boolean str2One = !str2Zero && (str2.equals("1") || str2.equals(one) ||
                    str2.equals("1,") || str2.equals("1."));
            final boolean str1Zero = str1.equals("0") || str1.equals(zero) || str1.equals("0,") || str1.equals("0.");
            // At most one of the four initial-text flags is set, tested in order: zero, exactly
            // the half value, starting with the compact prefix, then starting with the spaced
            // prefix.
            final boolean str1Half = !str1Zero && str1.equals(halfS3);
            final boolean str1InsertedParen = !str1Zero && !str1Half && str1.indexOf(halfS2) == 0;
            final boolean str1NoParen = !str1Zero && !str1Half && !str1InsertedParen && str1.indexOf(halfS) == 0;

            // With chkNPrompt false this branch is always taken.
            if (!chkNPrompt || (str1NoParen || str1InsertedParen || str1Half || str1Zero)) {
                // The prefix spelling found at the start of the initial text is copied into both
                // forms, so the result keeps the user's spacing.
                if (str1NoParen) {
                    halfS2 = halfS;
                } else if (str1InsertedParen) {
                    halfS = halfS2;
                }
                // Taking formatRegional(0.5) as "0.5": an incremental "c" with initial "0" makes
                // halfS "0.5 * ( c )", which becomes both the initial and the final text.
                halfS += str2 + " )";
                halfS2 += str2 + ")";

                if (!chkNPrompt) {
                    // A compact initial text keeps the compact result; otherwise an incremental of
                    // 1 gives just the half value, an incremental of 0 gives the incremental text
                    // itself, and anything else the spaced form; incremental "1" with initial "0"
                    // sets both to "0.5".
                    String value = halfS;
                    if (str1InsertedParen) {
                        value = halfS2;
                    } else if (str2One) {
                        value = halfS3;
                    } else if (str2Zero) {
                        value = str2;
                    }
                    // Only the initial and final fields change; the incremental field stays as
                    // typed.
                    initial.setText(value);
                    fin.setText(value);
                } else {
                    // prompting, to see if formula is correct
                    if ((str1NoParen && !str1.equals(halfS))
                            || (str1InsertedParen && !str1.equals(halfS2))
                            || (str1Half && !str1.equals(halfS3))
                            || ( str2One && !str1Half && !str1InsertedParen && !str1NoParen )
                            || ( str2Zero && !str1Zero && !str1InsertedParen && !str1NoParen )) {
                        // The initial reward matches none of the corrected forms expected for this
                        // incremental value.
                        return false;
                    }
                }
            }
            // Reached after a write, when no mismatch was found, or in checking mode when the
            // initial text matches none of the four recognised forms.
            return true;
        }
    }
}
