/*
 * Warns about each distribution, other than correlation distributions, that nothing in the
 * document refers to. validate asks the document's parseables adapter for the uses of each
 * distribution. It adds a warning through createWarningStatus for each distribution with none.
 * Success is added only when no warning was raised.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.event.TreeDocumentParseablesAdapter;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.osgi.util.NLS;

/**
 * Ensures that each distribution is referenced (i.e. used) by some other element.
 *
 */
public class UnusedDistributionsProcessor extends ValidationProcessor {

    public UnusedDistributionsProcessor(final ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(EObject eObject) {
        final TreeDocument doc = (TreeDocument) ((DiagramImpl) eObject).getElement();
        

        boolean isSuccess = true;

        // Any exception here, including a document that is not a TreeDocumentImpl, is logged and
        // ends the scan. Warnings already added stay, and if none were added the success status is
        // still reported.
        try {
            final TreeDocumentParseablesAdapter documentParseablesAdapter =
                ((TreeDocumentImpl)doc).getDocumentParseablesAdapter();

            for (final DistributionSampler distribution : doc.getDistributions()) {
                // Correlation distributions are never reported as unused.
                if (distribution.getType() == DistributionType.CORRELATION) {
                    continue;
                }

                // An empty result from the adapter means no tree element uses this distribution.
                if (documentParseablesAdapter.findTreeElementUses(distribution, -1).isEmpty()) {
                    addStatus(createWarningStatus(distribution.getNameID()));
                    isSuccess = false;
                }
            }
        } catch (final Exception e) {
            LoggingUtil.getLog().error("", e);
        }

        if (isSuccess) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     *
     * @param distributionName
     *            name of the distribution that is never referenced
     * @return validation status with appropriate details
     */
    protected ValidationStatus createWarningStatus(final String distributionName) {
        // The warning text names the distribution, and its context records that name under the
        // distribution category.
        final ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING, NLS.bind(
            Messages.UnusedDistributionProcessor_distributionIsNeverReferenced, distributionName), null);
        status.setExtendedData(new ValidationContext(distributionName, ValidationContext.Context.DISTRIBUTION));
        return status;
    }
}
