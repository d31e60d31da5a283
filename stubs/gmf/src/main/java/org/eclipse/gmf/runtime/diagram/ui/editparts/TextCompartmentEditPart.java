// Stand-in for GMF's TextCompartmentEditPart: a label whose text comes from the parser the parser service gives for the view
// (hint: the view's type, element: the model element and the primary view); edited in place, the parser's command is run on the diagram command stack
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserOptions;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserService;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.label.ILabelDelegate;
import org.eclipse.gmf.runtime.diagram.ui.label.WrappingLabelDelegate;
import org.eclipse.gmf.runtime.diagram.ui.tools.TextDirectEditManager;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;

public class TextCompartmentEditPart extends CompartmentEditPart implements ITextAwareEditPart {
	protected IParser parser;
	private ILabelDelegate labelDelegate;
	private DirectEditManager manager;

	public TextCompartmentEditPart(EObject model) {
		super(model);
	}

	@Override
	protected IFigure createFigure() {
		WrappingLabel label = new WrappingLabel();
		label.setTextWrap(true);
		return label;
	}

	protected ILabelDelegate createLabelDelegate() {
		return new WrappingLabelDelegate((WrappingLabel) getFigure());
	}

	public ILabelDelegate getLabelDelegate() {
		if (labelDelegate == null) {
			labelDelegate = createLabelDelegate();
		}
		return labelDelegate;
	}

	@Override
	protected void createDefaultEditPolicies() {
		super.createDefaultEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new DirectEditPolicy() {
			@Override
			protected Command getDirectEditCommand(DirectEditRequest request) {
				String text = request.getCellEditor() == null ? null : (String) request.getCellEditor().getValue();
				ICommand cmd = text == null || getParser() == null ? null : getParser().getParseCommand(getParserElement(), text, getParserOptions().intValue());
				return cmd == null ? null : new ICommandProxy(cmd);
			}

			@Override
			protected void showCurrentEditValue(DirectEditRequest request) {
				// the cell editor shows the value
			}
		});
	}

	/** The hint handed to the parser service: the view's type as String, the primary view as EObject and View. */
	protected IAdaptable getParserHint() {
		final View view = getNotationView();
		final View primary = getPrimaryView();
		return new IAdaptable() {
			@Override
			public <T> T getAdapter(Class<T> adapter) {
				if (adapter == String.class) {
					return adapter.cast(view == null ? null : view.getType());
				}
				if (primary != null && adapter.isInstance(primary)) {
					return adapter.cast(primary);
				}
				return null;
			}
		};
	}

	@Override
	public IParser getParser() {
		if (parser == null) {
			parser = ParserService.getInstance().getParser(getParserHint());
		}
		return parser;
	}

	/** What the parser reads and writes: the model element (an EObjectAdapter of it); asked for a View, the primary view. */
	protected IAdaptable getParserElement() {
		final View primary = getPrimaryView();
		return new EObjectAdapter(resolveSemanticElement()) {
			@Override
			public <T> T getAdapter(Class<T> adapter) {
				if (adapter == View.class && !(getRealObject() instanceof View)) {
					return adapter.cast(primary);
				}
				return super.getAdapter(adapter);
			}
		};
	}

	public ParserOptions getParserOptions() {
		return ParserOptions.NONE;
	}

	protected String getLabelText() {
		IParser p = getParser();
		return p == null ? "" : p.getPrintString(getParserElement(), getParserOptions().intValue());
	}

	@Override
	public String getEditText() {
		IParser p = getParser();
		return p == null ? "" : p.getEditString(getParserElement(), getParserOptions().intValue());
	}

	@Override
	public void setLabelText(String text) {
		getLabelDelegate().setText(text);
	}

	@Override
	public ICellEditorValidator getEditTextValidator() {
		return value -> {
			IParser p = getParser();
			if (p == null) {
				return null;
			}
			IParserEditStatus status = p.isValidEditString(getParserElement(), (String) value);
			return status == null || status.getCode() == IParserEditStatus.EDITABLE ? null : status.getMessage();
		};
	}

	@Override
	public IContentAssistProcessor getCompletionProcessor() {
		IParser p = getParser();
		return p == null ? null : p.getCompletionProcessor(getParserElement());
	}

	protected void refreshLabel() {
		setLabelText(getLabelText());
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		refreshLabel();
		refreshUnderline();
		refreshStrikeThrough();
	}

	/**
	 * Empty in this stub, so the underline of the font style is never shown; GMF sets the wrapping
	 * label's underline from that style.
	 */
	protected void refreshUnderline() {
	}

	/**
	 * Empty in this stub, so the strike-through of the font style is never shown; GMF sets it on
	 * the wrapping label from that style.
	 */
	protected void refreshStrikeThrough() {
	}

	@Override
	protected void setFont(FontData fontData) {
		super.setFont(fontData);
	}

	@Override
	protected void setFontColor(Color color) {
		super.setFontColor(color);
	}

	@Override
	protected void handleNotificationEvent(Notification event) {
		IParser p = getParser();
		if (p != null && p.isAffectingEvent(event, getParserOptions().intValue())) {
			refreshLabel();
		}
		super.handleNotificationEvent(event);
	}

	/** The label also follows its primary view (whose styles its parser may read). */
	@Override
	protected void addNotationalListeners() {
		super.addNotationalListeners();
		View primary = getPrimaryView();
		if (primary != null && primary != getNotationView()) {
			addListenerFilter("PrimaryView", this, primary);
		}
	}

	@Override
	protected void removeNotationalListeners() {
		super.removeNotationalListeners();
		removeListenerFilter("PrimaryView");
	}

	@Override
	protected void addSemanticListeners() {
		EObject semantic = resolveSemanticElement();
		if (semantic != null) {
			addListenerFilter("SemanticModel", this, semantic);
		}
	}

	protected boolean isEditable() {
		return getParser() != null;
	}

	protected DirectEditManager getManager() {
		if (manager == null) {
			setManager(new TextDirectEditManager(this));
		}
		return manager;
	}

	protected void setManager(DirectEditManager manager) {
		this.manager = manager;
	}

	protected void performDirectEdit() {
		getManager().show();
	}

	protected void performDirectEditRequest(Request request) {
		// The request is not read here: GMF starts the editor with the first typed character from
		// the request's extended data, or at a direct edit request's location, and this stub
		// passes neither.
		if (isEditable() && isActive()) {
			performDirectEdit();
		}
	}

	@Override
	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT.equals(request.getType())) {
			performDirectEditRequest(request);
		} else {
			super.performRequest(request);
		}
	}

	@Override
	public boolean isSelectable() {
		return getFigure().isShowing();
	}
}
