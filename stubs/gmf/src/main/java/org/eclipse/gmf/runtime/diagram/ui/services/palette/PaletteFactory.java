// Stand-in for GMF's PaletteFactory: makes the tools (and drag templates) that palette contributions name by id
package org.eclipse.gmf.runtime.diagram.ui.services.palette;

import org.eclipse.gef.Tool;

public interface PaletteFactory {

	Tool createTool(String toolId);

	Object getTemplate(String templateId);

	/** A factory that makes nothing; subclasses override what they make. */
	class Adapter implements PaletteFactory {
		@Override
		public Tool createTool(String toolId) {
			return null;
		}

		@Override
		public Object getTemplate(String templateId) {
			return null;
		}
	}
}
