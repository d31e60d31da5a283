// Stand-in for GMF's GraphicalEditPart: a GEF edit part whose model is a notation view; follows the view's changes through the
// diagram event broker, shows its visible children, and takes fonts and colours from the view's styles
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.listener.NotificationListener;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.SemanticEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditDomain;
import org.eclipse.gmf.runtime.diagram.ui.util.FontCache;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapModeHolder;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.FillStyle;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.LineStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public abstract class GraphicalEditPart extends AbstractGraphicalEditPart implements IGraphicalEditPart, NotificationListener {
	private final Map<String, Object[]> listenerFilters = new HashMap<>();
	private boolean editModeEnabled = true;
	private String registeredElementId;

	public GraphicalEditPart(EObject model) {
		setModel(model);
	}

	@Override
	public View getNotationView() {
		Object model = getModel();
		return model instanceof View ? (View) model : null;
	}

	/**
	 * Unlike GMF, which returns null when no ancestor is a primary part and asks a primary part
	 * that is not graphical for its View adapter, this stub skips such parts and falls back to
	 * this part's own view, so it gives null only when this part's model is not a View.
	 */
	public View getPrimaryView() {
		for (EditPart p = this; p != null; p = p.getParent()) {
			if (p instanceof IPrimaryEditPart && p instanceof IGraphicalEditPart g) {
				return g.getNotationView();
			}
		}
		return getNotationView();
	}

	/** The diagram of the part's view, or, once the view is deleted, the diagram the viewer shows. */
	public Diagram getDiagramView() {
		View view = getNotationView();
		Diagram diagram = view == null ? null : view.getDiagram();
		if (diagram == null && getViewer() != null && getViewer().getContents() != null
				&& getViewer().getContents().getModel() instanceof Diagram shown) {
			return shown;
		}
		return diagram;
	}

	@Override
	public EObject resolveSemanticElement() {
		View view = getNotationView();
		return view == null ? null : view.getElement();
	}

	public EObject getSemanticElement() {
		return resolveSemanticElement();
	}

	@Override
	public TransactionalEditingDomain getEditingDomain() {
		View view = getNotationView();
		TransactionalEditingDomain domain = view == null ? null : TransactionUtil.getEditingDomain(view);
		if (domain == null && getParent() instanceof IGraphicalEditPart parent) {
			domain = parent.getEditingDomain();
		}
		return domain;
	}

	public IDiagramEditDomain getDiagramEditDomain() {
		return getViewer() == null ? null : (IDiagramEditDomain) getViewer().getEditDomain();
	}

	protected DiagramEventBroker getDiagramEventBroker() {
		TransactionalEditingDomain domain = getEditingDomain();
		return domain == null ? null : DiagramEventBroker.getInstance(domain);
	}

	@Override
	public IGraphicalEditPart getChildBySemanticHint(String semanticHint) {
		for (Object child : getChildren()) {
			if (child instanceof IGraphicalEditPart g && g.getNotationView() != null
					&& semanticHint.equals(g.getNotationView().getType())) {
				return g;
			}
		}
		return null;
	}

	public EditPart getPrimaryChildEditPart() {
		return getChildren().isEmpty() ? null : (EditPart) getChildren().get(0);
	}

	public TopGraphicEditPart getTopGraphicEditPart() {
		for (EditPart p = this; p != null; p = p.getParent()) {
			if (p instanceof TopGraphicEditPart top) {
				return top;
			}
		}
		return null;
	}

	public PreferencesHint getDiagramPreferencesHint() {
		RootEditPart root = getRoot();
		if (root instanceof IDiagramPreferenceSupport support && support.getPreferencesHint() != null) {
			return support.getPreferencesHint();
		}
		return PreferencesHint.USE_DEFAULTS;
	}

	public IMapMode getMapMode() {
		RootEditPart root = getRoot();
		if (root instanceof IMapModeHolder holder) {
			return holder.getMapMode();
		}
		return MapModeUtil.getMapMode(figure);
	}

	@Override
	protected List getModelChildren() {
		View view = getNotationView();
		return view == null ? new ArrayList<>() : new ArrayList<>(view.getVisibleChildren());
	}

	@Override
	protected List getModelSourceConnections() {
		View view = getNotationView();
		return view == null ? new ArrayList<>() : visible(view.getSourceEdges());
	}

	@Override
	protected List getModelTargetConnections() {
		View view = getNotationView();
		return view == null ? new ArrayList<>() : visible(view.getTargetEdges());
	}

	private static List visible(List edges) {
		List result = new ArrayList<>();
		for (Object e : edges) {
			if (((View) e).isVisible()) {
				result.add(e);
			}
		}
		return result;
	}

	@Override
	protected void createEditPolicies() {
		createDefaultEditPolicies();
	}

	protected void createDefaultEditPolicies() {
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new SemanticEditPolicy());
		installEditPolicy(EditPolicyRoles.PROPERTY_HANDLER_ROLE, new org.eclipse.gmf.runtime.diagram.ui.editpolicies.PropertyHandlerEditPolicy());
	}

	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		addNotationalListeners();
		EObject semantic = resolveSemanticElement();
		if (semantic != null) {
			addSemanticListeners();
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		removeNotationalListeners();
		removeSemanticListeners();
		for (String id : new ArrayList<>(listenerFilters.keySet())) {
			removeListenerFilter(id);
		}
		super.deactivate();
	}

	protected void addNotationalListeners() {
		View view = getNotationView();
		if (view != null) {
			addListenerFilter("View", this, view);
		}
	}

	protected void removeNotationalListeners() {
		removeListenerFilter("View");
	}

	protected void addSemanticListeners() {
		addListenerFilter("SemanticModel", this, resolveSemanticElement());
	}

	protected void removeSemanticListeners() {
		removeListenerFilter("SemanticModel");
	}

	protected void addListenerFilter(String filterId, NotificationListener listener, EObject element) {
		addListenerFilter(filterId, listener, element, null);
	}

	protected void addListenerFilter(String filterId, NotificationListener listener, EObject element, EStructuralFeature feature) {
		DiagramEventBroker broker = getDiagramEventBroker();
		if (element == null || broker == null) {
			return;
		}
		removeListenerFilter(filterId);
		broker.addNotificationListener(element, feature, listener);
		listenerFilters.put(filterId, new Object[] { element, feature, listener, broker });
	}

	protected void removeListenerFilter(String filterId) {
		Object[] f = listenerFilters.remove(filterId);
		if (f != null) {
			((DiagramEventBroker) f[3]).removeNotificationListener((EObject) f[0], (EStructuralFeature) f[1], (NotificationListener) f[2]);
		}
	}

	@Override
	public void notifyChanged(Notification notification) {
		if (isActive()) {
			handleNotificationEvent(notification);
		}
	}

	/** Structural changes of the view refresh the part; style changes refresh its visuals. */
	protected void handleNotificationEvent(Notification notification) {
		Object feature = notification.getFeature();
		NotationPackage p = NotationPackage.eINSTANCE;
		if (feature == p.getView_PersistedChildren() || feature == p.getView_TransientChildren()) {
			refreshChildren();
		} else if (feature == p.getView_Visible()) {
			if (notification.getNotifier() == getNotationView()) {
				refreshVisibility();
			} else {
				refreshChildren();
			}
		} else if (feature == p.getView_SourceEdges()) {
			refreshSourceConnections();
		} else if (feature == p.getView_TargetEdges()) {
			refreshTargetConnections();
		} else if (feature == p.getView_Element()) {
			refresh();
		} else {
			refreshVisuals();
		}
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		refreshVisibility();
		refreshFont();
		refreshFontColor();
		refreshForegroundColor();
		refreshBackgroundColor();
	}

	protected void refreshVisibility() {
		View view = getNotationView();
		if (view != null && getFigure().isVisible() != view.isVisible()) {
			setVisibility(view.isVisible());
		}
	}

	protected void setVisibility(boolean visibility) {
		if (!visibility && getSelected() != SELECTED_NONE && getViewer() != null) {
			getViewer().deselect(this);
		}
		getFigure().setVisible(visibility);
		getFigure().revalidate();
	}

	protected void refreshFont() {
		FontStyle style = (FontStyle) getFontStyleOwnerView().getStyle(NotationPackage.Literals.FONT_STYLE);
		if (style != null) {
			int s = (style.isBold() ? SWT.BOLD : SWT.NORMAL) | (style.isItalic() ? SWT.ITALIC : SWT.NORMAL);
			setFont(new FontData(style.getFontName(), style.getFontHeight(), s));
		}
	}

	protected void refreshFontColor() {
		FontStyle style = (FontStyle) getFontStyleOwnerView().getStyle(NotationPackage.Literals.FONT_STYLE);
		if (style != null) {
			setFontColor(ColorRegistry.getInstance().getColor(style.getFontColor()));
		}
	}

	protected void refreshForegroundColor() {
		View view = getNotationView();
		LineStyle style = view == null ? null : (LineStyle) view.getStyle(NotationPackage.Literals.LINE_STYLE);
		if (style != null) {
			setForegroundColor(ColorRegistry.getInstance().getColor(style.getLineColor()));
		}
	}

	protected void refreshBackgroundColor() {
		View view = getNotationView();
		FillStyle style = view == null ? null : (FillStyle) view.getStyle(NotationPackage.Literals.FILL_STYLE);
		if (style != null) {
			setBackgroundColor(ColorRegistry.getInstance().getColor(style.getFillColor()));
		}
	}

	/** The view whose font style applies: this part's, else its primary view's. */
	protected View getFontStyleOwnerView() {
		View view = getNotationView();
		if (view != null && view.getStyle(NotationPackage.Literals.FONT_STYLE) != null) {
			return view;
		}
		View primary = getPrimaryView();
		return primary != null ? primary : view;
	}

	protected void setFont(FontData fontData) {
		Font font = FontCache.getFont(fontData);
		if (font != null && !font.equals(getFigure().getFont())) {
			getFigure().setFont(font);
			getFigure().revalidate();
		}
	}

	/**
	 * In GMF this base method does nothing and text parts apply the font colour themselves; here
	 * it sets the figure's foreground, so in refreshVisuals the line colour set right after
	 * replaces it whenever the view has a line style.
	 */
	protected void setFontColor(Color color) {
		getFigure().setForegroundColor(color);
	}

	protected void setForegroundColor(Color color) {
		getFigure().setForegroundColor(color);
	}

	protected void setBackgroundColor(Color color) {
		getFigure().setBackgroundColor(color);
	}

	public Object getStructuralFeatureValue(EStructuralFeature feature) {
		View view = getNotationView();
		return view == null ? null : view.eGet(feature);
	}

	public void enableEditMode() {
		editModeEnabled = true;
	}

	public void disableEditMode() {
		editModeEnabled = false;
	}

	public boolean isEditModeEnabled() {
		return editModeEnabled;
	}

	@Override
	public boolean isSelectable() {
		return getFigure().isShowing();
	}

	@Override
	public Command getCommand(Request request) {
		return isEditModeEnabled() ? super.getCommand(request) : null;
	}

	@Override
	protected void registerModel() {
		super.registerModel();
		EObject element = resolveSemanticElement();
		if (element != null && getViewer() instanceof org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer v) {
			registeredElementId = org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer.getElementId(element);
			v.registerEditPartForElement(registeredElementId, this);
		}
	}

	@Override
	protected void unregisterModel() {
		super.unregisterModel();
		if (registeredElementId != null && getViewer() instanceof org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer v) {
			v.unregisterEditPartForElement(registeredElementId, this);
			registeredElementId = null;
		}
	}

	/**
	 * Opening a part runs the command its open policy gives; another request its policies understand runs their command on
	 * the diagram's command stack (once the model change under way, if any, has closed).
	 */
	@Override
	public void performRequest(Request request) {
		if (org.eclipse.gef.RequestConstants.REQ_OPEN.equals(request.getType())) {
			Command command = getCommand(request);
			if (command != null && command.canExecute()) {
				command.execute();
			}
		} else if (understandsRequest(request)) {
			if (getEditingDomain() instanceof org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain d && d.getActiveTransaction() != null) {
				org.eclipse.swt.widgets.Display.getCurrent().asyncExec(() -> performRequest(request));
				return;
			}
			Command command = getCommand(request);
			if (command != null && command.canExecute()) {
				getDiagramEditDomain().getDiagramCommandStack().execute(command);
			}
		} else {
			super.performRequest(request);
		}
	}

	@Override
	public Object getAdapter(Class key) {
		Object model = getModel();
		if (key.isInstance(model)) {
			return model;
		}
		EObject semantic = resolveSemanticElement();
		if (semantic != null && key.isInstance(semantic)) {
			return semantic;
		}
		return super.getAdapter(key);
	}

	/** Refreshes one child part. */
	protected void refreshChild(GraphicalEditPart child) {
		child.refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		for (Object policy : getEditPolicyIterable()) {
			if (policy instanceof org.eclipse.gmf.runtime.diagram.ui.editpolicies.CanonicalEditPolicy canonical) {
				canonical.refresh();
			}
		}
	}

	private List<EditPolicy> getEditPolicyIterable() {
		List<EditPolicy> list = new ArrayList<>();
		org.eclipse.gef.editparts.AbstractEditPart.EditPolicyIterator it = getEditPolicyIterator();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	@Override
	public String toString() {
		View view = getNotationView();
		return getClass().getSimpleName() + "(" + (view == null ? null : view.getType()) + ")";
	}
}
