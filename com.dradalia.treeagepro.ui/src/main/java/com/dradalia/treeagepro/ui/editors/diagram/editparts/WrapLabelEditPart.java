/*
 * Renders a diagram label with a wrapping figure, resolves its font from the view's font style or
 * from tree preferences through static caches shared by all instances, and runs in-place editing
 * of the label text. refreshFont chooses the FontData and, as a side effect, sets the underline
 * and strike fields that refreshUnderline and refreshStrikeThrough push to the label delegate, so
 * those values are current only after a font refresh. Editing goes through a lazily built manager:
 * a formula editor when a parser and completion processor exist, otherwise a plain text editor
 * that strips tabs and trims. Bringing either editor down clears the cached manager, so the next
 * edit builds a new one. A custom drag tracker turns a left-button press and release into an open
 * or direct-edit request.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.diagram.util.FormulaDirectEditManager;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gef.tools.SelectEditPartTracker;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart;
import org.eclipse.gmf.runtime.diagram.ui.label.ILabelDelegate;
import org.eclipse.gmf.runtime.diagram.ui.tools.TextDirectEditManager;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Wrap text edit part
 *
 */
public class WrapLabelEditPart extends TextCompartmentEditPart {

	/**
	 * Construct a new WrapLabelEditPart object
	 *
	 * @param view
	 *            the notation view
	 */
	public WrapLabelEditPart(View view) {
		super(view);
	}

	/**
	 * Supplies the preference accessor used when the view has no font style; subclasses can return
	 * a different accessor.
	 */
	protected Function<TreePreferences, String> getFontPrefKey() {
		return TreePreferences::getDefaultFontData;
	}

	/**
	 * Set as a side effect of checkLibrary or getPreferencesFontData and read by refreshUnderline.
	 */
	private boolean underline = false;
	/**
	 * Set alongside underline and read by refreshStrikeThrough.
	 */
	private boolean strike = false;
	/**
	 * Static and shared by every instance: font names in first-seen order, where a name's index
	 * plus one is the name part of a cache key.
	 */
	private static final List<String> fontNames = new ArrayList<>();
	/**
	 * FontData cache keyed by the packed integer built in checkLibrary.
	 */
	private static final Map<Integer, FontData> fontDataLibrary = new HashMap<>();
	/**
	 * FontDataEx cache keyed either by a preference string or by a FontData.
	 */
	private static final Map<Object, FontDataEx> fontDataExLibrary = new HashMap<>();
	/**
	 * Keys whose FontData was created with strike-through, so a later cache hit can restore the
	 * strike flag.
	 */
	private static final List<Object> strikeOutKeys = new ArrayList<>();
	private static final List<Object> underlineKeys = new ArrayList<>();

	/**
	 * Packs the style into name id + color*1000000 + height*10000 + 1000*(bold 8, italic 4, strike
	 * 2, underline 1). For example, the second name seen (id 2) with color 0, height 10, bold and
	 * underline gives 2 + 100000 + 9000 = 109002. The FontData is created and cached only on the
	 * first request for that key.
	 */
	protected FontData checkLibrary(FontStyle node) {
		FontData d = null;
		// indexOf gives -1 for an unknown name, so the id is 0 exactly when the name is new; a new
		// name gets the list size after it is added, so ids start at 1.
		int fontNameId = fontNames.indexOf(node.getFontName()) + 1;
		if (fontNameId == 0) {
			fontNames.add(node.getFontName());
			fontNameId = fontNames.size();
		}
		int key = fontNameId + node.getFontColor() * 1000000 + node.getFontHeight() * 10000 + 1000
				* ((node.isBold() ? 8 : 0) + (node.isItalic() ? 4 : 0) + (node.isStrikeThrough() ? 2 : 0) + (node.isUnderline() ? 1 : 0));

		if (fontNameId >= 0) {
			d = fontDataLibrary.get(key);
		}
		if (d == null) {
			// FontData carries only bold and italic here; strike and underline are recorded in the
			// key lists and, only where FontDataEx.isWinStyleSupported, also set on the FontData.
			d = new FontData(node.getFontName(), node.getFontHeight(), (node.isBold() ? SWT.BOLD : SWT.NORMAL) | (node.isItalic() ? SWT.ITALIC : SWT.NORMAL));
			if (node.isStrikeThrough()) {
				strike = true;
				strikeOutKeys.add(key);
				if (FontDataEx.isWinStyleSupported()) {
					FontDataEx.setStrikeOut(d, (byte) 1);
				}
			}
			if (node.isUnderline()) {
				underline = true;
				underlineKeys.add(key);
				if (FontDataEx.isWinStyleSupported()) {
					FontDataEx.setUnderline(d, (byte) 1);
				}
			}
			fontDataLibrary.put(key, d);
		}
		else {
			// On a cache hit the flags come from the key lists, because the style flags on the
			// node were only inspected when the entry was built.
			strike = strikeOutKeys.contains(key);
			underline = underlineKeys.contains(key);
		}
		return d;
	}

	@Override
	protected void refreshFont() {
		FontStyle fontStyle = (FontStyle) getNotationView().getStyle(NotationPackage.eINSTANCE.getFontStyle());
		FontData fontData = null;
		// Both flags are cleared first so that a style without strike or underline leaves them
		// off.
		underline = strike = false;

		if (null != fontStyle) {
			fontData = checkLibrary(fontStyle);
		}
		else {
			// No font style on the view, so the font comes from preferences.
			fontData = getPreferencesFontData(getFontPrefKey()).getFontData();
		}
		setFont(fontData);
	}

	/**
	 * Reads the preference string through prefKey; when it is null, the "Appearance.defaultFont"
	 * entry of the diagram preference store is used instead. Either value serves as the cache key
	 * in fontDataExLibrary. The flags are overwritten only where Win styles are supported;
	 * otherwise they keep their prior values, which refreshFont has just cleared.
	 */
	protected FontDataEx getPreferencesFontData(Function<TreePreferences, String> prefKey) {
		FontDataEx f;
		String name = prefKey.apply(EditorsUtil.getTreePreferences(this));
		if (name != null) {
			f = fontDataExLibrary.get(name);
			if (f == null) {
				f = new FontDataEx(name);
				fontDataExLibrary.put(name, f);
			}
		}
		else {
			FontData fd = PreferenceConverter.getFontData((IPreferenceStore) getDiagramPreferencesHint().getPreferenceStore(), "Appearance.defaultFont");
			f = fontDataExLibrary.get(fd);
			if (f == null) {
				f = new FontDataEx(fd);
				fontDataExLibrary.put(fd, f);
			}
		}
		if (FontDataEx.isWinStyleSupported()) {
			strike = f.isStrike();
			underline = f.isUnderline();
		}
		return f;
	}

	@Override
	protected void refreshStrikeThrough() {
		// Passes the flag computed during the last font refresh.
		getLabelDelegate().setTextStrikeThrough(strike);
	}

	@Override
	protected void refreshUnderline() {
		getLabelDelegate().setTextUnderline(underline);
	}

	/**
	 * Left empty, so this part never applies a font color to its figure.
	 */
	@Override
	protected void refreshFontColor() {
	}

	@Override
	protected void createDefaultEditPolicies() {
		// Without LicenseModeUtil.canEdit no edit policies are installed at all, including the
		// superclass defaults.
		if (LicenseModeUtil.canEdit()) {
			super.createDefaultEditPolicies();
			// Makes this part the target of selection requests and shows an I-beam cursor over it;
			// erasing feedback always resets the cursor to null.
			installEditPolicy("PrimaryDrag Policy", new GraphicalEditPolicy() {

				@Override
				public EditPart getTargetEditPart(Request request) {
					if (RequestConstants.REQ_SELECTION.equals(request.getType())) {
						return getHost();
					}
					return null;
				}

				@Override
				public void showTargetFeedback(Request request) {
					// Tests only the local editable field, not isEditable(), so superclass
					// editability and view visibility do not affect the cursor.
					if (editable && RequestConstants.REQ_SELECTION.equals(request.getType())) {
						getHostFigure().setCursor(Cursors.IBEAM);
					}
				}

				@Override
				public void eraseTargetFeedback(Request request) {
					getHostFigure().setCursor(null);
				}
			});
		}
	}

	/**
	 * Highlight the specified text. Refreshes the figure to display the
	 * changes.
	 *
	 * @param segments
	 *            List of int arrays specifying the segments in the text that
	 *            should be highlighted.
	 */
	public void highlightText(List<int[]> segments) {
		IFigure figure = getFigure();
		// Only a WrappingLabelEx figure can highlight; any other figure ignores the call.
		if (figure instanceof WrappingLabelEx) {
			((WrappingLabelEx) figure).highlightText(segments);
			figure.repaint();
		}
	}

	/**
	 * Defaults to true; changed by setEditable and combined in isEditable with superclass
	 * editability and view visibility.
	 */
	private boolean editable = true;

	@Override
	public DragTracker getDragTracker(Request request) {
		// The license lookup result selects the stock GEF tracker or the custom tracker below.
		if ((Boolean) LicenseManager.get(107055336, new Object[0])) {
			return super.getDragTracker(request);
		}
		else {
			return new SelectEditPartTracker(this) {

				@Override
				protected boolean handleButtonDown(int button) {
					// Left button: flag 128 is set only when isModKeyDown(-1) is false, and only
					// that flag lets the release start direct editing; in both cases the tracker
					// enters the drag state.
					if (button == 1) {
						if (!getCurrentInput().isModKeyDown(-1)) {
							this.setFlag(128, true);
						}
						this.stateTransition(STATE_INITIAL, STATE_DRAG);
					}
					else {
						// Button 3 ends the tracker, any other button makes it invalid; true is
						// returned so the press counts as handled.
						this.setState(button == 3 ? STATE_TERMINAL : STATE_INVALID);
						handleInvalidInput();
					}
					return true;
				}

				@Override
				protected boolean handleButtonUp(int button) {
					// A release outside the drag state is reported as unhandled.
					if (isInState(STATE_DRAG)) {
						if (getFlag(128)) {
							this.performDirectEdit();
						}
						this.setState(STATE_TERMINAL);
						return true;
					}
					else {
						return false;
					}
				}

				@Override
				protected void performDirectEdit() {
					// Editability is checked on every release, so setEditable(false) takes effect
					// at once.
					if (!WrapLabelEditPart.this.isEditable()) {
						return;
					}
					// If the source part gives an executable open command, the tracker's own
					// direct edit runs; otherwise a DirectEditRequest at the mouse location goes
					// to the source part, and any failure is logged rather than thrown out of the
					// tracker.
					if (canOpen()) {
						super.performDirectEdit();
					}
					else {
						DirectEditRequest directReq = new DirectEditRequest();
						directReq.setLocation(getCurrentInput().getMouseLocation());
						try {
							getSourceEditPart().performRequest(directReq);
						}
						catch (Exception ex) {
							LoggingUtil.getLog().error("", ex);
						}
					}
				}

				private boolean canOpen() {
					// True only when the source part returns a non-null command for REQ_OPEN that
					// can execute.
					SelectionRequest openReq = new SelectionRequest();
					openReq.setType(RequestConstants.REQ_OPEN);
					Command openCmd = getSourceEditPart().getCommand(openReq);
					if (openCmd != null && openCmd.canExecute()) {
						return true;
					}
					return false;
				}
			};
		}
	}

	/**
	 * Return true if the label will be wrappable.
	 * 
	 * @return whether or not the label figure should wrap text
	 */
	protected boolean isWrappable() {
		return true;
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart#createFigure()
	 */
	@Override
	protected IFigure createFigure() {
		// createLabelDelegate casts the figure to WrappingLabelEx whenever isWrappable is true, so
		// overrides must keep both methods in step.
		if (!isWrappable()) {
			return super.createFigure();
		}
		return new WrappingLabelEx(useWrapping());
	}

	/**
	 * Returns true as default
	 * 
	 * @return true by default
	 */
	protected boolean useWrapping() {
		return true;
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart#createLabelDelegate()
	 */
	@Override
	protected ILabelDelegate createLabelDelegate() {
		if (!isWrappable()) {
			return super.createLabelDelegate();
		}
		WrappingLabelEx wrappingLabel = (WrappingLabelEx) getFigure();
		ILabelDelegate delegate = new WrappingLabelEx.WrappingLabelExDelegate(wrappingLabel);
		// Text is centered horizontally and placed at the top.
		delegate.setTextJustification(PositionConstants.CENTER);
		delegate.setAlignment(PositionConstants.CENTER);
		delegate.setTextAlignment(PositionConstants.TOP);
		return delegate;
	}

	/**
	 * Called from both managers' bringDown so that getManager builds a fresh manager for the next
	 * edit.
	 */
	private void unsetManager() {
		manager = null;
	}

	protected DirectEditManager getManager() {
		if (manager == null) {
			// A formula editor is used only when both a parser and a completion processor are
			// present.
			if (getParser() != null && getCompletionProcessor() != null) {
				manager = new FormulaDirectEditManager(this) {

					@Override
					protected void commit() {
						// A detached part gets its dirty flag cleared, so the base commit finds no
						// change to apply.
						if (getEditPart().getParent() == null) {
							setDirty(false);
						}
						try {
							super.commit();
						}
						catch (SWTException e) {
							// The SWT error is not rethrown; the edit is dropped by clearing the
							// dirty flag.
							setDirty(false);
						}
					}

					@Override
					protected void bringDown() {
						super.bringDown();
						WrapLabelEditPart.this.unsetManager();
					}

					@Override
					protected CellEditor createCellEditorOn(final Composite composite) {
						// The context is PROBABILITY only for views of type
						// "TreeNode_Probability", otherwise UNKNOWN.
						FormulaEditor.FormulaEditorContext context = FormulaEditor.FormulaEditorContext.UNKNOWN;
						if ("TreeNode_Probability".equals(((View) WrapLabelEditPart.this.getModel()).getType())) {
							context = FormulaEditor.FormulaEditorContext.PROBABILITY;
						}
						// The wrap style follows the label delegate, and the parent must be a
						// TreeNodeEditPart for the cast. Deactivation calls the directEditFinished
						// hook.
						return new FormulaCellEditor(composite, getLabelDelegate().isTextWrapOn() ? SWT.WRAP : SWT.NONE, ((TreeNodeEditPart) getEditPart().getParent()).getSemanticNode(), context) {

							@Override
							public void deactivate() {
								WrapLabelEditPart.this.directEditFinished();
							}
						};
					}
				};
			}
			else {
				// On the SWT cocoa platform a NodeTextCellEditorLocator sizes the editor;
				// elsewhere the stock GMF locator does.
				final boolean fixMacBox = SWT.getPlatform().equals("cocoa");
				manager = new TextDirectEditManager(this, null, fixMacBox ? new NodeTextCellEditorLocator((WrappingLabelEx) getFigure()) : TextDirectEditManager.getTextCellEditorLocator(this)) {

					@Override
					protected void handleValueChanged() {
						// Every value change strips tab characters before base handling and then
						// calls the switchOnTab hook.
						if (fixTab(getCellEditor())) {
							switchOnTab(getCellEditor());
						}
						super.handleValueChanged();
					}

					@Override
					protected void commit() {
						// Trimming is skipped when the part is detached or its control is
						// disposed, and the dirty flag is cleared instead.
						if (getEditPart().getParent() == null || getCellEditor().getControl().isDisposed()) {
							setDirty(false);
						}
						else {
							trim(getCellEditor());
						}
						try {
							super.commit();
						}
						catch (Exception e) {
							LoggingUtil.getLog().error("", e);
							setDirty(false);
						}
					}

					@Override
					protected void bringDown() {
						try {
							super.bringDown();
							// On cocoa the cell editor is also deactivated, disposed and cleared;
							// errors are logged, and unsetManager runs in every case.
							if (fixMacBox && getCellEditor() != null) {
								getCellEditor().deactivate();
								getCellEditor().dispose();
								setCellEditor(null);
							}
						}
						catch (Exception e) {
							LoggingUtil.getLog().error("", e);
						}
						unsetManager();
					}

					/*
					 * @see org.eclipse.gef.tools.DirectEditManager#show()
					 */
					@Override
					public void show(Point p) {
						// Shows the editor, captures the mouse, and then posts a synthetic
						// left-button press and release through asyncExec.
						show();
						if (getCellEditor() != null) {
							getCellEditor().getControl().setCapture(true);
							Display.getCurrent().asyncExec(() -> {
								Event event = new Event();
								event.type = SWT.MouseDown;
								event.button = 1;
								event.x = p.x;
								event.y = p.y;
								Display.getCurrent().post(event);
								// The same Event is reused, so only its type changes between the
								// two posts.
								event.type = SWT.MouseUp;
								Display.getCurrent().post(event);
							});
						}
					}
				};
			}
			setManager(manager);
		}
		return manager;
	}

	/**
	 * Removes every tab and reports whether any was found; "a\tb" becomes "ab" and returns true.
	 */
	private static boolean fixTab(CellEditor cellEditor) {
		String txt = (String) cellEditor.getValue();
		if (txt.contains("\t")) { // tab typed
			cellEditor.setValue(txt.replace("\t", ""));
			return true;
		}
		return false;
	}

	private static void trim(CellEditor cellEditor) {
		cellEditor.setValue(((String) cellEditor.getValue()).trim());
	}

	/**
	 * Empty hook called after tabs are removed; subclasses can override it.
	 */
	public void switchOnTab(@SuppressWarnings("unused") CellEditor cellEditor) {}

	/**
	 * Places the cocoa text control at the label's text bounds in absolute coordinates, shifted 5
	 * pixels left and sized from font metrics.
	 */
	private static final class NodeTextCellEditorLocator implements CellEditorLocator {
		private final WrappingLabelEx wrapLabel;

		private NodeTextCellEditorLocator(WrappingLabelEx wrapLabel) {
			this.wrapLabel = wrapLabel;
		}

		@Override
		public void relocate(CellEditor celleditor) {
			if (celleditor == null) {
				return;
			}
			Text control = (Text) celleditor.getControl();
			Rectangle rect = wrapLabel.getTextBounds().getCopy();

			wrapLabel.translateToAbsolute(rect);
			rect.translate(-5, 0);
			// Text of zero or one character takes the control's preferred size. With wrapping on,
			// a right-justified label shifts left by the full width and a centered one by half, so
			// a 40-pixel editor moves 20 pixels left.
			if (wrapLabel.getText().length() <= 1) {// For empty or one-character text with no strictly defined position
				Dimension d = new Dimension(control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				rect.setSize(d);
				if (wrapLabel.isTextWrapOn()) {
					if (wrapLabel.getTextJustification() == PositionConstants.RIGHT) {
						rect.translate(-rect.width, 0);
					}
					else if (wrapLabel.getTextJustification() == PositionConstants.CENTER) {
						rect.translate(-rect.width / 2, 0);
					}
				}
			}

			// The metric-based sizing is skipped when the control's font is disposed.
			if (!control.getFont().isDisposed()) {
				FontMetrics fontMetrics = FigureUtilities.getFontMetrics(control.getFont());
				int avg = fontMetrics.getAverageCharWidth();
				if (wrapLabel.isTextWrapOn()) {
					int h1 = fontMetrics.getHeight();
					// resize adds to the size: the width grows by four average characters for text
					// up to 10 characters, otherwise by two. The height grows by the descent times
					// the whole lines in the rectangle; height 45 with line height 15 and descent
					// 3 adds 9.
					rect.resize((wrapLabel.getText().length() <= 10) ? avg * 4 : avg * 2, fontMetrics.getDescent() * ((int) ((double) rect.height / (double) h1)));
				}
				else {
					Dimension d1 = new Dimension(control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					rect.setSize(d1);
					d1 = new Dimension(control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					// Without wrapping, the editor gets its preferred size widened by two average
					// characters.
					d1 = d1.expand(avg * 2, 0);
					rect.setSize(d1);
				}
			}

			// computeTrim turns the client area into outer bounds, which are applied only when
			// they differ from the current ones.
			org.eclipse.swt.graphics.Rectangle trim = control.computeTrim(rect.x, rect.y, rect.width, rect.height);
			if (!trim.equals(control.getBounds())) {
				control.setBounds(trim.x, trim.y, trim.width, trim.height);
			}
		}
	}

	/**
	 * Perform direct edit at the point provided
	 *
	 * @param pt
	 *            the draw2d point
	 */
	protected void performDirectEdit(org.eclipse.draw2d.geometry.Point pt) {
		// Only the two manager kinds built in getManager can be shown at a point; any other
		// manager raises UnsupportedOperationException.
		DirectEditManager m = getManager();
		org.eclipse.swt.graphics.Point swt = pt.getSWTPoint();
		if (m instanceof TextDirectEditManager) {
			((TextDirectEditManager) m).show(swt);
		}
		else if (m instanceof FormulaDirectEditManager) {
			((FormulaDirectEditManager) m).show(swt);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Overridable method
	 */
	protected void directEditFinished() {
	}

	/**
	 * Null until getManager builds one, and again after that manager's bringDown.
	 */
	private DirectEditManager manager;

	@Override
	public boolean isEditable() {
		// All three conditions must hold: the local flag, the superclass check and a visible
		// notation view.
		if (editable && super.isEditable() && getNotationView().isVisible()) {
			return true;
		}
		return false;
	}

	public void setEditable(boolean e) {
		// Affects isEditable, the tracker's direct edit and the I-beam feedback.
		editable = e;
	}
}
