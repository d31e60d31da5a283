// Stand-in for GMF's OverrideCopyOperation: a copy operation that a model's clipboard support puts in place of the default one
package org.eclipse.gmf.runtime.emf.clipboard.core;

public class OverrideCopyOperation extends CopyOperation {
	private final CopyOperation overriddenCopyOperation;

	public OverrideCopyOperation(CopyOperation overriddenCopyOperation) {
		super(overriddenCopyOperation.getProgressMonitor(), overriddenCopyOperation.getClipboardOperationHelper(),
				overriddenCopyOperation.getEObjects(), overriddenCopyOperation.getHintMap());
		this.overriddenCopyOperation = overriddenCopyOperation;
	}

	protected CopyOperation getOverriddenCopyOperation() {
		return overriddenCopyOperation;
	}
}
