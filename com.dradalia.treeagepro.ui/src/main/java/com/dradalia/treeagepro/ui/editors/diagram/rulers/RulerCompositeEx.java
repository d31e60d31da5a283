package com.dradalia.treeagepro.ui.editors.diagram.rulers;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.lang.reflect.Field;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.swt.widgets.Composite;

/**
 * The diagram's ruler composite: its ruler viewers build their parts with RulerEditPartFactoryEx,
 * so the rulers take no selection or drags and the guides are the tree diagram's own. GEF creates
 * the ruler viewers itself (in private members) each time a ruler is shown; the factory is swapped
 * in on the layout that follows.
 */
public class RulerCompositeEx extends RulerComposite {

	private GraphicalViewer diagramViewer;

	public RulerCompositeEx(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setGraphicalViewer(ScrollingGraphicalViewer primaryViewer) {
		diagramViewer = primaryViewer;
		super.setGraphicalViewer(primaryViewer);
	}

	@Override
	public void layout(boolean change) {
		useExFactory("top"); //$NON-NLS-1$
		useExFactory("left"); //$NON-NLS-1$
		super.layout(change);
	}

	private void useExFactory(String rulerFieldName) {
		if (diagramViewer == null) {
			return;
		}
		try {
			Field field = RulerComposite.class.getDeclaredField(rulerFieldName);
			field.setAccessible(true);
			GraphicalViewer ruler = (GraphicalViewer) field.get(this);
			if (ruler == null || ruler.getEditPartFactory() instanceof RulerEditPartFactoryEx) {
				return;
			}
			ruler.setEditPartFactory(new RulerEditPartFactoryEx(diagramViewer));
			EditPart contents = ruler.getContents();
			if (contents != null) {
				ruler.setContents(contents.getModel());
			}
		} catch (ReflectiveOperationException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
}
