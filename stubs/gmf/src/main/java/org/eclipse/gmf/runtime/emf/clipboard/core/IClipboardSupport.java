// Stand-in for GMF's IClipboardSupport: a model's say in copy and paste (what to copy along, which pastes it does itself)
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public interface IClipboardSupport {

	/** Whether the value of a reference is copied along with the object. */
	boolean isCopyAlways(EObject object, EReference reference, Object value);

	boolean shouldOverrideChildPasteOperation(EObject parentElement, EObject childEObject);

	OverridePasteChildOperation getOverrideChildPasteOperation(PasteChildOperation overriddenChildPasteOperation);

	boolean shouldOverrideCopyOperation(Collection eObjects, Map hintMap);

	OverrideCopyOperation getOverrideCopyOperation(CopyOperation overriddenCopyOperation);
}
