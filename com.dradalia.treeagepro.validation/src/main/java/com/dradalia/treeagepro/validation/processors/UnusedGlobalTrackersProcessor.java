/*
 * Warns about each global tracker in a tree document that nothing refers to. validate gets the
 * tree document behind the diagram and asks the document's parseables adapter where each global
 * tracker is used. It adds one warning for each tracker with no uses, or a single success status
 * when every tracker is used. createWarningStatus builds each warning and attaches the tracker's
 * name and category to it.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.Tracker;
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

public class UnusedGlobalTrackersProcessor extends ValidationProcessor {

    public UnusedGlobalTrackersProcessor(ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(EObject obj) {
        boolean validated = true;
        // The incoming object must be a diagram whose element is a tree document; these casts sit
        // outside the try block, so a mismatch throws to the caller instead of being logged.
        DiagramImpl diag = (DiagramImpl) obj;
        TreeDocument doc = (TreeDocument) diag.getElement();
        try {
            // The parseables adapter is reached only through the implementation class, so the
            // document must also be a TreeDocumentImpl.
            TreeDocumentImpl docimpl = (TreeDocumentImpl) doc;
            TreeDocumentParseablesAdapter docparseables = docimpl.getDocumentParseablesAdapter();
            EList<Tracker> globalTrackers = doc.getGlobals();
            for (Iterator<Tracker> iterator = globalTrackers.iterator(); iterator
                    .hasNext();) {
                Tracker globalTracker = iterator.next();
				// An empty list of uses marks the tracker as unreferenced, and each such tracker
				// gets its own warning.
				if (docparseables.findTreeElementUses(globalTracker, -1).isEmpty()) {
                    addStatus(createWarningStatus(globalTracker.getNameID()));
					validated = false;
				}
			}
		} catch (Exception e) {
            LoggingUtil.getLog().error("", e);
		}

		// The flag turns false as soon as one warning is added, so this processor never reports
		// success and warnings in the same run.
		if (validated) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }

	}
	
	/**
	 * The tracker name is bound into the localized message, and the context tags the name as a
	 * global tracker.
	 */
	protected ValidationStatus createWarningStatus(String
			GlobalTrackerName) {
		ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING,
				NLS.bind(Messages.UnusedGlobalTrackerProcessor_globalTrackerIsNeverReferenced, GlobalTrackerName), null);
		status.setExtendedData(new ValidationContext(
				GlobalTrackerName, ValidationContext.Context.GLOBAL_TRACKER));
		return status;
	}
}
