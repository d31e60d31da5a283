/*
 * Builds content-assist proposals for trackers. It keeps the tree-element proposal's replacement
 * text and image handling, but shows the tracker's default value in both the info popup and the
 * list entry.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.dradalia.model.tree.Tracker;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;

public class TrackerCompletionProposal extends TreeElementCompletionProposal
{
    public TrackerCompletionProposal(Tracker element, String prefix, int offset)
    {
        super(element, IMAGE_TRACKER, prefix, offset);

        // The superclass keeps its element private, so a typed copy is held here to reach the
        // tracker-only default value.
        this.element = element;
    }

    private final Tracker element;

    @Override
    public String getAdditionalProposalInfo()
    {
        return MessageFormat.format(Messages.assist_TrackerCompletionProposal_proposalInfo, element.getNameID(),
            element.getDefaultValue(),
            element.getLabel(),
            element.getComment());
    }

    @Override
    public String getDisplayString()
    {
        return MessageFormat.format(Messages.assist_VariableCompletionProposal_displayString, element.getNameID(),
            element.getDefaultValue());
    }
}
