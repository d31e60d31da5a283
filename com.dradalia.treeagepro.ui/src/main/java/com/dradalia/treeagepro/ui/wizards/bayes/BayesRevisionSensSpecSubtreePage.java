/*
 * A wizard page that lets the user say which branches of a two-level subtree are the positive test
 * result and which mean presence, for a Bayes sensitivity and specificity revision. The
 * constructor reads the labels of the node's two children and of each child's two children. It
 * stores guessed 0/1 indices into the shared data object. createControl then shows three radio
 * pairs preselected from those indices. updateData copies the user's choices back and can only run
 * after createControl, since the buttons are created there.
 */
package com.dradalia.treeagepro.ui.wizards.bayes;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BayesRevisionSensSpecSubtreePage extends WizardPage {
	public static final String PAGE_NAME = "bayesRevisionSensSpecSubtreePage";
	private Composite topSection;
	/**
	 * One composite for the positive-result question, then one presence question per result
	 * branch.
	 */
	private final Composite[] sections = new Composite[3];
	private final BayesRevisionData.BayesRevisionSensSpecData bayes;
	/**
	 * T1 and T2 are the child labels; Cij is the label of the j-th child of child i.
	 */
	private final String T1, T2, C11, C12, C21, C22;
	private Button radio_T1;
	private Button radio_T2;
	private Button radio_C11;
	private Button radio_C12;
	private Button radio_C21;
	private Button radio_C22;
	
	public BayesRevisionSensSpecSubtreePage(BayesRevisionData.BayesRevisionSensSpecData bayes) {
		super(PAGE_NAME);
		this.bayes = bayes;
		// Needs two children, each with at least two children; otherwise get throws
		// IndexOutOfBoundsException.
		TreeNode semanticNode = bayes.basic.node.getSemanticNode();
		T1 = 	semanticNode.getChildren().get(0)					.getLabelTrimmed();
		T2 = 	semanticNode.getChildren().get(1)					.getLabelTrimmed();
		final String T1l = T1.toLowerCase();
		final String T2l = T2.toLowerCase();
		C11 = 	semanticNode.getChildren().get(0).getChildren().get(0)	.getLabelTrimmed();
		C12 = 	semanticNode.getChildren().get(0).getChildren().get(1)	.getLabelTrimmed();
		C21 = 	semanticNode.getChildren().get(1).getChildren().get(0)	.getLabelTrimmed();
		C22 = 	semanticNode.getChildren().get(1).getChildren().get(1)	.getLabelTrimmed();
		// guess the default node roles from the node labels
		{
			// Index 1 only when just the second label mentions "pos" and just the first mentions
			// "neg". For example, "Neg" then "Pos" gives 1, while "Positive" then "Negative" gives
			// 0.
			if(			T1l.contains("neg") && !T2l.contains("neg") &&  	//$NON-NLS-1$ //$NON-NLS-2$
						T2l.contains("pos") && !T1l.contains("pos")) {		//$NON-NLS-1$ //$NON-NLS-2$
						bayes.positive = 1;
			} else {
						bayes.positive = 0;
			}
			{
				final String C11l = C11.toLowerCase();
				final String C12l = C12.toLowerCase();
				// For example, "No disease" then "Disease" gives 1, so the second branch is
				// preselected as presence.
				if(			C11l.contains("no") && !C12l.contains("no")) { //$NON-NLS-1$ //$NON-NLS-2$
							bayes.presencePos = 1;
				} else {
							bayes.presencePos = 0;
				}
			}
			{
				final String C21l = C21.toLowerCase();
				final String C22l = C22.toLowerCase();
				if(			C21l.contains("no") && !C22l.contains("no")) { //$NON-NLS-1$ //$NON-NLS-2$
							bayes.presenceNeg = 1;
				} else {
							bayes.presenceNeg = 0;
				}					
			}
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		setTitle("Bayes Sensitivity & Specificity"); //$NON-NLS-1$
		setMessage("Specify the roles of tree nodes."); //$NON-NLS-1$
		
		topSection = DialogUtilities.createComposite(parent);
		((GridLayout)topSection.getLayout()).marginLeft = 10;

		sections[0] = DialogUtilities.createComposite(topSection);

		Label label0 = new Label(sections[0], SWT.NONE);
		label0.setText(Messages.dlg_BayesRevisionSensSpecSubtreePage_selectNodeRepresentsPositive);
		Composite radios_0xx = DialogUtilities.createComposite(sections[0], 1);
		// The index is 0 or 1, so exactly one button of each pair starts selected; pairs share a
		// parent composite, so SWT keeps them exclusive.
		radio_T1 = DialogUtilities.createRadioButton(radios_0xx, T1, bayes.positive == 0, 1);
		radio_T2 = DialogUtilities.createRadioButton(radios_0xx, T2, bayes.positive == 1, 1);

		sections[1] = DialogUtilities.createComposite(topSection);

		Label label1 = new Label(sections[1], SWT.NONE);
		// The presence question names the branch it refers to by inserting that branch's label.
		label1.setText(MessageFormat.format(Messages.dlg_BayesRevisionSensSpecSubtreePage_selectNodeRepresentsPresence, T1));
		Composite radios_1xx = DialogUtilities.createComposite(sections[1], 1);
		radio_C11 = DialogUtilities.createRadioButton(radios_1xx, C11, bayes.presencePos == 0, 1);
		radio_C12 = DialogUtilities.createRadioButton(radios_1xx, C12, bayes.presencePos == 1, 1);

		sections[2] = DialogUtilities.createComposite(topSection);

		Label label2 = new Label(sections[2], SWT.NONE);
		label2.setText(MessageFormat.format(Messages.dlg_BayesRevisionSensSpecSubtreePage_selectNodeRepresentsPresence, T2));
		Composite radios_2xx = DialogUtilities.createComposite(sections[2], 1);
		radio_C21 = DialogUtilities.createRadioButton(radios_2xx, C21, bayes.presenceNeg == 0, 1);
		radio_C22 = DialogUtilities.createRadioButton(radios_2xx, C22, bayes.presenceNeg == 1, 1);
		
		setControl(topSection);
	}
	
	public void updateData() {
		// Only the first button of each pair is read; when it is unselected the index becomes 1.
		bayes.positive = radio_T1.getSelection() ? 0 : 1;
		bayes.presencePos = radio_C11.getSelection() ? 0 : 1;
		bayes.presenceNeg = radio_C21.getSelection() ? 0 : 1;
	}

}
