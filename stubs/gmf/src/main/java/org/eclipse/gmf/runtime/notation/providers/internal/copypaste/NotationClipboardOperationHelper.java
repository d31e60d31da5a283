// Stand-in for GMF's NotationClipboardOperationHelper: the clipboard support of notation views: a view's semantic element is copied with
// it, and views are pasted by their own operations
package org.eclipse.gmf.runtime.notation.providers.internal.copypaste;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.runtime.emf.clipboard.core.CopyOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.IClipboardSupport;
import org.eclipse.gmf.runtime.emf.clipboard.core.OverrideCopyOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.OverridePasteChildOperation;
import org.eclipse.gmf.runtime.emf.clipboard.core.PasteChildOperation;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;

public class NotationClipboardOperationHelper implements IClipboardSupport {

	/** The resource an object is in. */
	protected org.eclipse.emf.ecore.resource.Resource getResource(EObject eObject) {
		return eObject == null ? null : eObject.eResource();
	}

	@Override
	public boolean isCopyAlways(EObject object, EReference reference, Object value) {
		return object instanceof View && reference == NotationPackage.eINSTANCE.getView_Element();
	}

	@Override
	public boolean shouldOverrideChildPasteOperation(EObject parentElement, EObject childEObject) {
		return childEObject instanceof View;
	}

	@Override
	public OverridePasteChildOperation getOverrideChildPasteOperation(PasteChildOperation overriddenChildPasteOperation) {
		return null;
	}

	@Override
	public boolean shouldOverrideCopyOperation(Collection eObjects, Map hintMap) {
		return false;
	}

	@Override
	public OverrideCopyOperation getOverrideCopyOperation(CopyOperation overriddenCopyOperation) {
		return null;
	}
}
