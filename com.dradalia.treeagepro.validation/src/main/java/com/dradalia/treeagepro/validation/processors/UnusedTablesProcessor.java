/*
 * Warns about each table in a tree document that nothing refers to. It uses the same steps as the
 * global-tracker check: the diagram's tree document gives its table list, and the parseables
 * adapter finds each table's uses. Tables with no uses each get a warning. If every table is used,
 * a single success status is added instead.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.event.TreeDocumentParseablesAdapter;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.osgi.util.NLS;

public class UnusedTablesProcessor extends ValidationProcessor {

	public UnusedTablesProcessor(ValidationConfig config) {
		super(config);
	}

	@Override
	protected void validate(EObject obj) {
		boolean validated = true;
		// Both casts run before the try block, so an object that is not a diagram over a tree
		// document fails here with a ClassCastException.
		DiagramImpl diag = (DiagramImpl) obj;
		TreeDocument doc = (TreeDocument) diag.getElement();
		try {
		 TreeDocumentImpl docimpl = (TreeDocumentImpl) doc;
         // The adapter that searches for uses is only available on the implementation class, so
         // the cast above must succeed for the loop to run.
         TreeDocumentParseablesAdapter docparseables = docimpl.getDocumentParseablesAdapter();
		 EList<Table> tables = doc.getTables();
		 for (Iterator<Table> iterator = tables.iterator(); iterator
                    .hasNext();) {
                Table table = iterator.next();
                // An empty result means no use of the table was found, so the table's name is
                // reported.
                if (docparseables.findTreeElementUses(table, -1).isEmpty()) {
                    addStatus(createWarningStatus(table.getNameID()));
					validated = false;
				}
			}
		} catch (Exception e) {
            LoggingUtil.getLog().error("", e);
		}

		// Success is added only when no table triggered a warning.
		if (validated) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }

	}
	
	protected ValidationStatus createWarningStatus(String
			tableName) {
		// The context records the table name under the table category, so the status can be traced
		// back to that table.
		ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING,
				NLS.bind(Messages.UnusedTablesProcessor_TableIsNeverReferenced, tableName), null);
		status.setExtendedData(new ValidationContext(
				tableName, ValidationContext.Context.TABLE));
		return status;
	}
}
