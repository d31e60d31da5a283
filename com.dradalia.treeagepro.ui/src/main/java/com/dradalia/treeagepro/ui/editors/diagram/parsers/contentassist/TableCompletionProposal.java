/*
 * Offers a table from the tree model as a completion and describes its name, column and row
 * counts, comment and data provider in the hover text.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;

/**
 * Completion proposal for {@link Table}.
 *
 */
public class TableCompletionProposal extends TreeElementCompletionProposal {

	private final Table table;

	/**
	 * Constructor.
	 *
	 * @param table the table
	 * @param replacementDisplayString the display string
	 * @param replacementOffset the offset
	 */
	public TableCompletionProposal(Table table, String replacementDisplayString, int replacementOffset) {
		super(table, IMAGE_TABLE, replacementDisplayString, replacementOffset);
		this.table = table;
	}

	@Override
	public String getAdditionalProposalInfo() {
		// The arguments fill placeholders {0} through {4} of the localized pattern, in that order.
		return MessageFormat.format(Messages.assist_TableCompletionProposal_proposalInfo,
			table.getNameID(), table.getColumnsCount(), table.getRows().size(), table.getComment(), table.getDataProvider());
	}

	@Override
	public String getDisplayString() {
		return table.getNameID();
	}

	@Override
	public String getReplacementString() {
		// Adds "[]" after the inherited replacement text, so accepting the proposal inserts the
		// table name followed by brackets.
		return super.getReplacementString() + "[]";
	}
}
