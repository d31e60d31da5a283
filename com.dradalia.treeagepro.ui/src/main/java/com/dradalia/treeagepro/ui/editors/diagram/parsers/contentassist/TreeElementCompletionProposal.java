/*
 * Turns any tree element into a content-assist proposal: choosing it inserts the element's name
 * ID, while its label and comment feed the list entry and info popup; image, prefix and position
 * go to the base proposal.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.Image;

public class TreeElementCompletionProposal extends AbstractCompletionProposal
{
    public TreeElementCompletionProposal(TreeElement element, Image image, String prefix, int position)
    {
        super(image, prefix, position);

        this.element = element;
    }

    private final TreeElement element;

    @Override
    public String getReplacementString()
    {
        return element.getNameID();
    }

    @Override
    public String getAdditionalProposalInfo()
    {
        return MessageFormat.format(Messages.assist_TreeElementCompletionProposal_proposalInfo, element.getNameID(),
            element.getLabel(),
            element.getComment());
    }

    @Override
    public String getDisplayString()
    {
        // An element with a null or empty label is listed by name ID alone, so no empty label slot
        // appears in the formatted string.
        return Strings.isNullOrEmpty(element.getLabel()) ? element.getNameID()
            : MessageFormat.format(Messages.assist_TreeElementCompletionProposal_displayString, element.getNameID(),
                element.getLabel());
    }
}
