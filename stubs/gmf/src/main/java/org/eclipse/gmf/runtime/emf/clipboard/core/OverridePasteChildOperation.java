// Stand-in for GMF's OverridePasteChildOperation: a child paste that a model's clipboard support puts in place of the default one
package org.eclipse.gmf.runtime.emf.clipboard.core;

public class OverridePasteChildOperation extends PasteChildOperation {
	private final PasteChildOperation overriddenChildPasteOperation;

	public OverridePasteChildOperation(PasteChildOperation overriddenChildPasteOperation) {
		super(overriddenChildPasteOperation.getParentPasteProcess(), overriddenChildPasteOperation.getChildObjectInfo());
		this.overriddenChildPasteOperation = overriddenChildPasteOperation;
	}

	protected PasteChildOperation getOverriddenPasteChildOperation() {
		return overriddenChildPasteOperation;
	}
}
