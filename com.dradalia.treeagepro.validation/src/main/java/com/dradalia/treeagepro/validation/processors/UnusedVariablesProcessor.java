/*
 * Warns about tree variables that are never referenced. validate builds a variables report for the
 * document and reads one info entry per variable. Each entry flagged as unused adds a warning
 * carrying that variable's name. If no entry is flagged, a single success status is added instead.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.reports.model.internal.VariablesReportDataManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.osgi.util.NLS;

public class UnusedVariablesProcessor extends ValidationProcessor {

	public UnusedVariablesProcessor(ValidationConfig config) {
		super(config);
	}

	@Override
	protected void validate(EObject obj) {
		boolean validated = true;
		DiagramImpl diag = (DiagramImpl) obj;
		TreeDocument doc = (TreeDocument) diag.getElement();
		try {
			// A new report manager is built for each call, and the unused flag is computed inside
			// it rather than in this class.
			VariablesReportDataManager dataManager = new VariablesReportDataManager(
					doc);
			List<VariablesReportDataManager.TreeVariableReportInfo> varInfo = dataManager.getVariableInfo();
			for (VariablesReportDataManager.TreeVariableReportInfo varInfo1 : varInfo) {
				// Only entries whose unused flag is set produce warnings; the others are skipped
				// without any status.
				if (varInfo1.getUnused()) {
                    addStatus(createWarningStatus(varInfo1.getName()));
					validated = false;
				}
			}
		} catch (Exception e) {
            LoggingUtil.getLog().error("", e);
		}

		// Any single warning keeps the success status from being added.
		if (validated) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }

	}
	
	protected ValidationStatus createWarningStatus(String
			variableName) {
		// The variable name fills the localized message, and the context tags the name with the
		// variable category.
		ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING,
				NLS.bind(Messages.UnusedVariablesProcessor_variableNotReferenced, variableName), null);
		status.setExtendedData(new ValidationContext(
				variableName, ValidationContext.Context.VARIABLE));
		return status;
	}
}
