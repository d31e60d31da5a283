/*
 * Abstract diagram layer that screens requests against the subclass's isSupportedType before the
 * usual GMF compartment handling sees them. Its targeting, command and feedback methods first
 * match the request to a filter by request class. That filter passes the request through, rejects
 * it as null, or builds a copy that holds only the supported items. A differing result is cached
 * per original request and refreshed from the source on later calls. The layer's figure paints
 * each child clipped to the child's own paint area, and deactivation drops the figure so a later
 * getFigure builds a new one.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.requests.PasteViewRequestEx;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.AlignmentRequest;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.CompartmentEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ContainerEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ContainerNodeEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CreationEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.DiagramDragDropEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.figures.BorderItemsAwareFreeFormLayer;
import org.eclipse.gmf.runtime.diagram.ui.figures.IExpandableFigure;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ISurfaceEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.ArrangeRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateConnectionViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.GroupRequestViaKeyboard;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.gef.ui.internal.requests.RotateShapeRequest;
import org.eclipse.gmf.runtime.notation.View;

public abstract class LayerEditPart extends CompartmentEditPart implements ISurfaceEditPart {
	/**
	 * Turns a request into the form this layer handles: the same request, a narrowed copy, or null
	 * when nothing in it is supported.
	 */
	private interface IRequestFilter<T extends Request>{
		T prepare(T request);
	}
	
	/**
	 * Accepts or rejects a whole request on one semantic hint; nothing is narrowed, so the result
	 * is either the input request or null.
	 */
	private abstract class SimpleRequestFilter<T extends Request> implements IRequestFilter<T> {
		
		protected abstract String getSemanticHint(T request);
		
		@Override
		public T prepare(T request) {
			return isSupportedType(this.getSemanticHint(request)) ? request : null;
		}
	}
	
	/**
	 * Handles requests that carry a list of items and keeps only those whose hint isSupportedType
	 * accepts. Subclasses supply the item list, each item's hint, and how to rebuild a request
	 * around a narrowed list. needPrepare and prepareContent let an item be converted before it is
	 * tested.
	 */
	private abstract class ComplexRequestFilter<T extends Request, E> implements IRequestFilter<T> {
		
		
		protected abstract T createRequest(T request, List<E> content);
		
		
		protected abstract String getSemanticHint(E item);
		
		protected abstract List<?> getContent(T request);
		
		protected boolean needPrepare(E item) {return false;}
		
		protected E prepareContent(E item) {return item;}

		@SuppressWarnings("unchecked")
		@Override
		public T prepare(T request) {
			// A request with no item list is passed through unchanged, while an empty list reaches
			// the gain == 0 case below and is rejected.
			List content = this.getContent(request);
			if (content == null) return request;
			
			boolean prepared = false;
			int gain = 0;
			Iterator i = content.iterator();
			// This pass only counts supported items, and it stops at the first item that needs
			// converting, because that item's hint can't be judged until prepareContent runs.
			while (i.hasNext()) {
				E e = (E)i.next();
				if (needPrepare(e)) {
					prepared = true;
					break;
				}
				if (isSupportedType(getSemanticHint(e))) gain++;
			}
			
			// Without conversions the original request can be reused: 3 of 3 supported returns it
			// as is, 0 of 3 returns null, and 2 of 3 falls through to build a copy holding those
			// 2.
			if (!prepared) {
				if (gain == 0) return null;
				if (gain == content.size()) return request;
			}

			
			// gain is only an initial capacity here; after an early break it may undercount the
			// items kept.
			List list  = new ArrayList(gain);
			i = content.iterator();
			while (i.hasNext()) {
				E e = (E)i.next();
				// Conversion happens before the type test, so the converted item's hint decides
				// whether it is kept.
				if (needPrepare(e)) e = this.prepareContent(e);
				if (isSupportedType(getSemanticHint(e))) list.add(e);
			}
			
			return createRequest(request, (List<E>) list);
		}
		
	}
	
	private class ReconnectRequestFilter extends SimpleRequestFilter<ReconnectRequest> {

		@Override
		protected String getSemanticHint(ReconnectRequest request) {
			// A connection whose model is not a View yields a null hint, so acceptance then
			// depends on how isSupportedType treats null.
			Object model = request.getConnectionEditPart().getModel();
			return model instanceof View ? ((View)model).getType() : null;
		}
		
	}
	
	private class PasteRequestFilter extends ComplexRequestFilter<PasteViewRequest, View> {

		@Override
		protected PasteViewRequest createRequest(PasteViewRequest request, List<View> content) {
			// The copy keeps the original clipboard data and extended data. The narrowed views go
			// under their own key, written after putAll so they replace any value copied from the
			// source.
			PasteViewRequestEx newRequest = new PasteViewRequestEx(request.getData());
			newRequest.setType(request.getType());
			newRequest.getExtendedData().putAll(request.getExtendedData());
			
			newRequest.getExtendedData().put("treeagepro.param.pasteViews", content);
			
			return newRequest;
		}

		@Override
		protected List<View> getContent(PasteViewRequest request) {
			return TreeEditUtil.getPasteViews(request);
		}

		@Override
		protected String getSemanticHint(View item) {
			return item.getType();
		}
		
	}
	
	private class GroupRequestFilter extends ComplexRequestFilter<GroupRequest, EditPart>{

		@Override
		protected GroupRequest createRequest(GroupRequest request, List<EditPart> items) {
			GroupRequest result = null;
			
			try {
				// The copy is made reflectively from the source's runtime class, so its subtype
				// stays the same. That class needs an accessible no-argument constructor;
				// otherwise the failure is wrapped and thrown.
				result = request.getClass().newInstance();
			} catch (Exception e) {
				throw ErrorHandler.wrap(e);
			}
			
			// Only the fields of these listed subtypes are carried over; extra state of any other
			// GroupRequest subclass stays at its defaults.
			if (request instanceof ChangeBoundsRequest) {
				copyChangeBoundsRequest((ChangeBoundsRequest)result, (ChangeBoundsRequest)request);
			} else if ((Object)request instanceof DuplicateRequest) {
				((DuplicateRequest)(Object)result).setOffset(((DuplicateRequest)(Object)request).getOffset());
			} else if (request instanceof GroupRequestViaKeyboard) {
				((GroupRequestViaKeyboard)result).setShowInformationDialog(((GroupRequestViaKeyboard)request).isShowInformationDialog());
			} 
			
			result.setType(request.getType());
			result.setEditParts(items);
			result.getExtendedData().putAll(request.getExtendedData());
			
			return result;
		}
		
		/**
		 * refreshPreparedRequest also uses this to copy live drag values onto a cached copy, so
		 * both paths copy the same set of fields.
		 */
		private void copyChangeBoundsRequest(ChangeBoundsRequest target, ChangeBoundsRequest source) {
			target.setCenteredResize(source.isCenteredResize());
			target.setConstrainedMove(source.isConstrainedMove());
			target.setConstrainedResize(source.isConstrainedResize());
			target.setMoveDelta(source.getMoveDelta());
			target.setResizeDirection(source.getResizeDirection());
			target.setLocation(source.getLocation());
			target.setSizeDelta(source.getSizeDelta());
			
			if (source instanceof AlignmentRequest) {
				AlignmentRequest sourceRequest = (AlignmentRequest)source;
				AlignmentRequest targetRequest = (AlignmentRequest)target;
				
				targetRequest.setAlignment(sourceRequest.getAlignment());
				targetRequest.setAlignmentRectangle(sourceRequest.getAlignmentRectangle());
			} else if (source instanceof RotateShapeRequest) {
				((RotateShapeRequest)target).setRotate(((RotateShapeRequest)source).shouldRotate());
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected List getContent(GroupRequest request) {
			return request.getEditParts();
		}

		@Override
		protected String getSemanticHint(EditPart item) {
			// Assumes every item's model is a View; any other model throws ClassCastException
			// here.
			return ((View)item.getModel()).getType();
		}
		
	}
	
	private class CreateRequestFilter extends ComplexRequestFilter<CreateViewRequest, CreateViewRequest.ViewDescriptor> {

		@Override
		protected CreateViewRequest createRequest(CreateViewRequest request, List<CreateViewRequest.ViewDescriptor> content) {
			CreateViewRequest newRequest = new CreateViewRequest(content);
			newRequest.setType(request.getType());
			newRequest.setLocation(request.getLocation());
			newRequest.setSize(request.getSize());
			newRequest.getExtendedData().putAll(request.getExtendedData());
			             
			return newRequest;
		}

		@Override
		protected List<?> getContent(CreateViewRequest request) {
			return request.getViewDescriptors();
		}


		@Override
		protected String getSemanticHint(CreateViewRequest.ViewDescriptor item) {
			return item.getSemanticHint();
		}
		
	}
	
	private class CreateConnectionRequestFilter extends SimpleRequestFilter<CreateConnectionViewRequest> {

		@Override
		protected String getSemanticHint(CreateConnectionViewRequest request) {
			return request.getConnectionViewDescriptor().getSemanticHint();
		}
		
	}
	
	/**
	 * Keyed weakly on the original request, so an entry can be dropped once the request it came
	 * from is no longer referenced.
	 */
	private final Map<Request, Request> preparedRequestCache = new WeakHashMap<Request, Request>();
	/**
	 * Order matters: getRequestFilter returns the first entry whose class accepts the request, and
	 * re-installing an existing key replaces the filter but keeps its place.
	 */
	private final Map<Class, IRequestFilter> requestFilters = new LinkedHashMap<Class, IRequestFilter>();
	private boolean supportingViewActions;
	
	public LayerEditPart(View view) {
		super(view);
		// This runs during construction, so an override in a subclass executes before that
		// subclass's own field initializers.
		this.createDefaultRequestFilters();
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Request> void installRequestFilter(Class<T> requestType, IRequestFilter<T> filter) {
		this.requestFilters.put(requestType, filter);
	}
	
	protected void removeRequestFilter(Class<? extends Request> requestType) {
		this.requestFilters.remove(requestType);
	}
	
	protected void createDefaultRequestFilters(){
		installRequestFilter(CreateViewRequest.class, new CreateRequestFilter());
		installRequestFilter(CreateConnectionViewRequest.class, new CreateConnectionRequestFilter());
		installRequestFilter(ReconnectRequest.class, new ReconnectRequestFilter());
		// Matching uses isInstance, so ChangeBoundsRequest and the other GroupRequest subclasses
		// all reach GroupRequestFilter through this one entry.
		installRequestFilter(GroupRequest.class, new GroupRequestFilter());
		installRequestFilter(PasteViewRequest.class, new PasteRequestFilter());
		// Arrange requests carry no item list, so the whole request is judged on the fixed hint
		// returned below.
		installRequestFilter(ArrangeRequest.class, new SimpleRequestFilter<ArrangeRequest>(){

			@Override
			protected String getSemanticHint(ArrangeRequest request) {
				return "";
			}
			
		});
	}
	
	/**
	 * Adds the standard GMF creation, XY layout, container, node and drag-and-drop policies, so
	 * requests that survive filtering can produce commands.
	 */
	protected void createDefaultEditPolicies() {
		super.createDefaultEditPolicies();

		installEditPolicy("CreationPolicy",
				new CreationEditPolicy());
		installEditPolicy("LayoutEditPolicy", new XYLayoutEditPolicy());
		installEditPolicy("ContainerEditPolicy",
				new ContainerEditPolicy());
		installEditPolicy("GraphicalNodeEditPolicy",
				new ContainerNodeEditPolicy());
		installEditPolicy("DragDropPolicy",
				new DiagramDragDropEditPolicy());
	}
	
	@Override
	protected final IFigure createFigure() {
		// createFigure is final, so subclasses change layout only through createLayoutManager.
		IFigure figure = new LayerEdipPartFigure();
		((Layer)figure).setLayoutManager(createLayoutManager());
		return figure;
	}
	
	private static class LayerEdipPartFigure extends BorderItemsAwareFreeFormLayer {
		

		/**
		 * Returns the area a child may paint into. For a TreeNodeFigure it is the union of its
		 * children's bounds, so those children may draw outside the node's own bounds; expandable
		 * figures use their extended bounds.
		 */
		private Rectangle getClip(IFigure child) {
			
			if (child instanceof TreeNodeFigure) {
				Rectangle bounds = new Rectangle();
				for (IFigure grandChild : (List<IFigure>)child.getChildren()) {
					bounds.union(grandChild.getBounds());
				}
				return bounds;
			}
			
			if (child instanceof IExpandableFigure) {
				return ((IExpandableFigure)child).getExtendedBounds();
			}
			
			return child.getBounds();
		}

		/**
		 * Overrides the Layer implementation to not paint the graphics that are out of the bounds.
		 */
		@Override
		protected void paintChildren(Graphics g) {
			// Children whose paint area misses the current clip are skipped, so no paint call is
			// made for them.
			for (IFigure child : (List<IFigure>)getChildren()) {
				if (!child.isVisible()) continue;
				
				Rectangle childBounds = getClip(child);
				if (!childBounds.intersects(g.getClip(Rectangle.SINGLETON))) continue;
				
				// restoreState afterwards undoes this child's clip, so it doesn't narrow the area
				// left for the next child.
				g.clipRect(childBounds);
				child.paint(g);
				g.restoreState();
			}
		}
		
	}
	
	protected LayoutManager createLayoutManager() {
		return new FreeformLayout();
	}
	
	@Override
	public boolean isSelectable() {
		return false;
	}
	
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Returning no snap helper turns off snapping for drags on this layer.
		if(adapter == SnapToHelper.class) {
			return null;
		}
		return super.getAdapter(adapter);
	}

	
	@Override
	public List getPrimaryEditParts() {
		// The result holds every child plus each child's outgoing connections; each child must be
		// an IGraphicalEditPart or the cast fails.
		List children = getChildren();
		List primaryEditParts = new ArrayList(children);
		Iterator i = children.iterator();
		while (i.hasNext()) {
			IGraphicalEditPart child = (IGraphicalEditPart) i.next();
			primaryEditParts.addAll(child.getSourceConnections());
		}
		return primaryEditParts;
	}
	
	 public boolean isSupportingViewActions() {
		 return supportingViewActions;
	 }
	 
	 public void setIsSupportingViewActions(boolean isSupportingViewActions) {
		 supportingViewActions = isSupportingViewActions; 
	 }

	/**
	 * Decides whether this layer accepts a semantic hint or view type; every filter above makes
	 * its decision through this method.
	 */
	public abstract boolean isSupportedType(String type);
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		Request preparedRequest = this.getPreparedRequest(request);
		// A null prepared request means the filter rejected the request, so this layer declines to
		// be the target.
		return preparedRequest == null ? null : super.getTargetEditPart(preparedRequest);
	}
	
	@Override
	public boolean understandsRequest(Request request) {
		Request preparedRequest = getPreparedRequest(request);
		if (preparedRequest != null) {
			if (super.understandsRequest(preparedRequest)) return true;
		}
		return false;
	}
	
	@Override
	public Command getCommand(Request request) {
		// Commands are built from the narrowed copy, so only supported items reach the command.
		Request preparedRequest = this.getPreparedRequest(request);
		return preparedRequest == null ? null : super.getCommand(preparedRequest);
	}
	
	@Override
	public void showSourceFeedback(Request request){
		// All four feedback methods go through getPreparedRequest, so show and erase for one
		// request work on the same cached copy.
		Request preparedRequest = this.getPreparedRequest(request);
		if (preparedRequest != null) super.showSourceFeedback(preparedRequest);
	}
	
	@Override
	public void showTargetFeedback(Request request) {
		Request preparedRequest = this.getPreparedRequest(request);
		if (preparedRequest != null) super.showTargetFeedback(preparedRequest);
	}
	
	@Override
	public void eraseSourceFeedback(Request request) {
		Request preparedRequest = this.getPreparedRequest(request);
		if (preparedRequest != null) super.eraseSourceFeedback(preparedRequest);
	}
	
	@Override
	public void eraseTargetFeedback(Request request) {
		Request preparedRequest = this.getPreparedRequest(request);
		if (preparedRequest != null) super.eraseTargetFeedback(preparedRequest);
	}
	
	private Request getPreparedRequest(Request request) {
		// A cached copy is refreshed first because the source request's location, deltas and
		// extended data can change between calls.
		Request result = preparedRequestCache.get(request);
		if (result != null) {
			refreshPreparedRequest(request, result);
			return result;
		}
		
		result = prepareRequest(request);
		// Only differing results are stored, and a pass-through is not cached. A stored null reads
		// back as a miss, so a rejected request is filtered again on each call.
		if (result != request) preparedRequestCache.put(request, result);
		
		return result;
	}
	
	private void refreshPreparedRequest(Request source, Request target) {
		// Only the type, extended data and bounds or location fields are copied; the item list
		// chosen when the copy was built stays as it was.
		target.setType(source.getType());
		target.getExtendedData().putAll(source.getExtendedData());
		if (source instanceof ChangeBoundsRequest && target instanceof ChangeBoundsRequest) {
			// A new GroupRequestFilter is made here only to reuse its field copying.
			new GroupRequestFilter().copyChangeBoundsRequest((ChangeBoundsRequest)target, (ChangeBoundsRequest)source);
		} else if (source instanceof CreateViewRequest && target instanceof CreateViewRequest) {
			((CreateViewRequest)target).setLocation(((CreateViewRequest)source).getLocation());
			((CreateViewRequest)target).setSize(((CreateViewRequest)source).getSize());
		}
	}
	
	private Request prepareRequest(Request request) {
		IRequestFilter filter = this.getRequestFilter(request);
		
		// A request whose class has no filter is returned unchanged.
		return filter == null ? request : filter.prepare(request);
	}
	
	private IRequestFilter getRequestFilter(Request request) {
		Iterator i = Collections.unmodifiableCollection(requestFilters.entrySet()).iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			if (((Class)entry.getKey()).isInstance(request)) {
				return (IRequestFilter)entry.getValue();
			}
		}
		return null;
	}
	
	
	
	@Override
	public void deactivate() {
		super.deactivate();
		unregisterVisuals();
	}
	
	
	/**
	 * Removing the figure's children and setting figure to null makes the next getFigure call
	 * build a new figure through createFigure.
	 */
	protected void unregisterVisuals() {
		super.unregisterVisuals();
		((BorderItemsAwareFreeFormLayer) getFigure()).removeAll();
		getFigure().getLayoutManager().invalidate();
		figure = null;
	}

	@Override
	public void addNotify() {
		// Registers the part again, reinstalls its edit policies and refreshes it.
		register();
		createEditPolicies();
		this.refresh();
	}
	
}
