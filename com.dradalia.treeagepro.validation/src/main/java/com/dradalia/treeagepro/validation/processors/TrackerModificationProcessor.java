/*
 * Warns about each tracker declared in the document that no active node modifies. validate first
 * gathers the tracker names referenced by modifications on all active nodes into a set. It then
 * compares every declared tracker's name ID against that set, with createWarningStatus building
 * each warning. Success is added only when every tracker is modified somewhere.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.osgi.util.NLS;

/**
 * Ensures that each tracker is modified in at least one node.
 */
public class TrackerModificationProcessor extends ValidationProcessor {

    public TrackerModificationProcessor(final ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(EObject eObject) {
        final TreeDocument doc = (TreeDocument) ((DiagramImpl) eObject).getElement();
        
        final Set<String> modifiedTrackers = new HashSet<String>();
        // The raw cast treats the active-node list as TreeNode elements, and a node returning null
        // for its modifications has none and is skipped.
        for(final TreeNode node: (List<TreeNode>) (List) doc.getActiveNodes()) {
            final List<TrackerModification> modifications = node.getTrackerModificationsOrNull();
            if(modifications == null) {
                continue;
            }
            for(final TrackerModification modification: modifications) {
                // Collecting into a set collapses repeated modifications of the same tracker.
                modifiedTrackers.add(modification.getTracker());
            }
        }

        boolean isSuccess = true;
        for(final Tracker tracker: doc.getTrackers()) {
            final String trackerName = tracker.getNameID();
            // Matching is exact, case-sensitive string equality between the modification's tracker
            // name and the tracker's name ID.
            if(!modifiedTrackers.contains(trackerName)) {
                final ValidationStatus status = createWarningStatus(trackerName);
                addStatus(status);
                isSuccess = false;
            }
        }
        
        if(isSuccess) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     * Creates a validation warning for the specified tracker.
     */
    protected ValidationStatus createWarningStatus(final String trackerName) {
        // NLS.bind inserts the tracker name into the localized message, and the attached context
        // pairs that name with the tracker category.
        final ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING,
            NLS.bind(Messages.TrackerModificationProcessor_trackerIsNeverModified, trackerName), null);
        status.setExtendedData(new ValidationContext(trackerName, ValidationContext.Context.TRACKER));
        return status;
    }
}
