/*
 * Offers a tree variable as a completion, with hover and display text that change depending on
 * whether a definition was found. When there is one, its expression value and the label of the
 * element that defines it are shown as well, and when there is none, only the variable's own name,
 * label and comment appear.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;
import java.util.Optional;

/**
 * Completion proposal for {@link TreeNodeVariableDefinition} (aka variable).
 *
 */
public class VariableCompletionProposal extends TreeElementCompletionProposal {

	private final Variable element;
	private final Optional<TreeNodeVariableDefinition> variable;

	/**
	 * Constructor.
	 *
	 * @param element the variable
	 * @param variable the variable's definition, if any
	 * @param replacementDisplayString the display string
	 * @param replacementOffset the offset
	 */
	public VariableCompletionProposal(Variable element, Optional<TreeNodeVariableDefinition> variable, String replacementDisplayString,
			int replacementOffset) {
		super(element, IMAGE_VARIABLE, replacementDisplayString, replacementOffset);
		this.element = element;
		this.variable = variable;
	}

	@Override
	public String getAdditionalProposalInfo() {
		// The defined pattern takes five arguments: name, value, location text, label and comment.
		// The undefined one takes three.
		if (variable.isPresent()) {
			TreeNodeVariableDefinition def = variable.get();
			return MessageFormat.format(Messages.assist_VariableCompletionProposal_proposalInfoDefined,
					element.getNameID(), def.getParseable().getValue(),
					"At: " + ((TreeElement) def.getParseable().eContainer()).getLabelTrimmed() + "<br>" + def.getParseable().getComment(),
					element.getLabel(), element.getComment());
		} else {
			return MessageFormat.format(Messages.assist_VariableCompletionProposal_proposalInfo, element.getNameID(),
					element.getLabel(), element.getComment());
		}
	}

	@Override
	public String getDisplayString() {
		// With a definition the list entry shows the name together with the defining value, and
		// without one it shows only the name.
		if (variable.isPresent()) {
			TreeNodeVariableDefinition def = variable.get();
			return MessageFormat.format(Messages.assist_VariableCompletionProposal_displayString, element.getNameID(),
					def.getParseable().getValue());
		} else {
			return element.getNameID();
		}
	}

}
