package com.dradalia.treeagepro.ui.editors.diagram.util;

import org.eclipse.gmf.runtime.emf.clipboard.core.CopyOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.OverrideCopyOperation;

/**
 * The copy operation the tree diagram's clipboard support puts in place of the default one: it
 * copies what the operation it overrides would copy.
 */
public class CopyOperationEx extends OverrideCopyOperation {

	public CopyOperationEx(CopyOperation copyOperation) {
		super(copyOperation);
	}

	@Override
	public String copy() throws Exception {
		return getOverriddenCopyOperation().copy();
	}
}
