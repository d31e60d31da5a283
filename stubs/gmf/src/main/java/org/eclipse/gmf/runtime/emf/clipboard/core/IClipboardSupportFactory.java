// Stand-in for GMF's IClipboardSupportFactory: makes the clipboard support of a model package
package org.eclipse.gmf.runtime.emf.clipboard.core;

import org.eclipse.emf.ecore.EPackage;

public interface IClipboardSupportFactory {

	IClipboardSupport newClipboardSupport(EPackage ePackage);
}
