/*
 * Adds argument-aware editing on top of the JFace content assistant for a text viewer holding
 * function-call expressions. install registers SWT listeners on the viewer's text widget, and
 * uninstall removes the same listener instances. While the function popup is visible, those
 * listeners make Tab, Shift+Tab and ';' select the next or previous argument. Word-movement keys
 * jump over placeholder arguments, and a short pause of the caret shows a popup with the enclosing
 * function's signature and documentation. When traverseOnEnter is set, Return and Tab move focus
 * out of the widget, but only while no proposal session is open and no argument lies further on
 * that side.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.ui.util.KeyStrokeUtil;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.MovementEvent;
import org.eclipse.swt.custom.MovementListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Custom Content Assistant which uses {@link ParseableContentAssistProcessor}.
 */
public class ParseableContentAssistant extends ContentAssistant {
	private ITextViewer viewer;
	private ParseableContentAssistProcessor processor;
	/**
	 * When true, Return moves focus to the next control and a completion listener pauses that
	 * behaviour during proposal sessions.
	 */
	private final boolean traverseOnEnter;
	private VerifyKeyListener verifyKeyListener;
	private KeyListener keyListener;
	private CaretListener caretListener;
	private FocusListener focusListener;
	private MovementListener movementListener;
	private TraverseListener traverseListener;
	private ICompletionListener completionListener;
	private ControlDecoration controlDecoration;
	/**
	 * Popup with the enclosing function's signature and documentation; it is created lazily and
	 * reset to null when disposed.
	 */
	private DefaultInformationControl funcDocumentation;
	/**
	 * Decides whether the decoration hover also lists the line-break and indent shortcuts; it
	 * defaults to true.
	 */
	boolean formattingAvailable = true;


	public ParseableContentAssistant(boolean traverseOnEnter) {
		super();
		this.traverseOnEnter = traverseOnEnter;
	}

	public ParseableContentAssistant(boolean traverseOnEnter, boolean formattingAvailable) {
		super();
		this.traverseOnEnter = traverseOnEnter;
		this.formattingAvailable = formattingAvailable;
	}

	/**
	 * The listener fields are built here and kept so that uninstall can remove the very same
	 * instances; the widget listeners are added before super.install.
	 */
	@Override
	public void install(ITextViewer textViewer) {
		viewer = textViewer;

		//New control decoration
		controlDecoration = new ControlDecoration(viewer.getTextWidget(), SWT.TOP| SWT.LEFT);
		controlDecoration.setShowHover(true);
		FieldDecoration fieldDecoration1 = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL);
		List<KeyStroke> proposalKeyStrokes = KeyStrokeUtil.getContentAssistProposalKeyStrokes();
		// Joins every configured proposal key stroke, so two strokes give "(A or B)".
		String descriptionText = "Content Assist Available " + proposalKeyStrokes.stream().map(KeyStroke::format).collect(Collectors.joining(" or ", "(", ")"));
		if (formattingAvailable)
			descriptionText += "\nLine Break (" + KeyStrokeUtil.getLineBreakKeyStroke().format()
					+ ")\nIndent (" + KeyStrokeUtil.getIndentKeyStroke().format() + ")";
		controlDecoration.setDescriptionText(descriptionText);
		controlDecoration.setImage(fieldDecoration1.getImage());
		controlDecoration.setShowOnlyOnFocus(true);

		// key stroke
		verifyKeyListener = event -> {
			// Nothing is intercepted unless the function popup is showing, so Tab and ';' keep
			// their normal meaning otherwise.
			if(funcDocumentation == null || !funcDocumentation.isVisible()) return;
			// Shift+Tab also has keyCode TAB, so both kinds of Tab are stopped from inserting a
			// character and only move the selection.
			if (event.keyCode == SWT.TAB) {
				event.doit = false;
			}
			if (isTabPressed(event)) {
				Point selection = findArgumentSelection();
				viewer.setSelectedRange(selection.x, selection.y);
			} else if (isShiftTabPressed(event)) {
				Point selection = findArgumentSelectionLeft();
				viewer.setSelectedRange(selection.x, selection.y);
			} else if (isSemicolonPressed(event)) {
				Point selection = findArgumentSelection();
				// The key is consumed only when a non-empty argument range is found and it passes
				// the placeholder check; otherwise the ';' is typed as usual.
				if (selection.y != 0 && ContentAssistantHelper.isPlaceholderArgument(viewer.getDocument().get().substring(selection.x + selection.y, selection.x))) {
					viewer.setSelectedRange(selection.x, selection.y);
					event.doit = false;
				}
			}
		};

		keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The event is compared without modifier translation so that it matches the key
				// strokes the configured list holds.
				KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport.convertEventToUnmodifiedAccelerator(e));
				if(proposalKeyStrokes.contains(keyStroke)) showPossibleCompletions();
			}
		};

		// caret listener
		caretListener = event -> {
			// letting the caret settle for a moment
			event.display.timerExec(500, () -> {
				// The check is needed because the timer can fire after the viewer has been torn
				// down.
				if (viewer.getDocument() == null) return;	// viewer is disposed
				showContextInformation();
			});
		};

		focusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (funcDocumentation != null) {
					funcDocumentation.setVisible(false);
				}
			}
		};

		// word movement jumps over placeholder arguments
		movementListener = new MovementListener() {
			@Override
			public void getPreviousOffset(MovementEvent event) {
				// For a backward word move that lands inside a placeholder, the caret moves to the
				// placeholder's start (selection.x).
				if(event.movement == SWT.MOVEMENT_WORD_START || event.movement == SWT.MOVEMENT_WORD) {
					Point selection = ContentAssistantHelper.isAtPlaceholderArgument(viewer.getDocument().get(), event.newOffset);
					if (selection != null)
						event.newOffset = selection.x;
				}
			}
			@Override
			public void getNextOffset(MovementEvent event) {
				// For a forward word move, the caret moves to the placeholder's end (selection.y),
				// so the placeholder is passed in one step.
				if(event.movement == SWT.MOVEMENT_WORD_END || event.movement == SWT.MOVEMENT_WORD) {
					Point selection = ContentAssistantHelper.isAtPlaceholderArgument(viewer.getDocument().get(), event.newOffset);
					if (selection != null)
						event.newOffset = selection.y;
				}
			}
		};

		// completion proposal listener
		completionListener = new ICompletionListener() {
			@Override
			public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
				// not used
			}

			@Override
			public void assistSessionStarted(ContentAssistEvent event) {
				removeTextTraverseListener();
			}

			@Override
			public void assistSessionEnded(ContentAssistEvent event) {
				addTextTraverseListener();
			}
		};

		if (traverseOnEnter) {
			addTextTraverseListener();
			addCompletionListener(completionListener);
		}

		viewer.getTextWidget().addVerifyKeyListener(verifyKeyListener);
		viewer.getTextWidget().addKeyListener(keyListener);
		viewer.getTextWidget().addCaretListener(caretListener);
		viewer.getTextWidget().addFocusListener(focusListener);
		viewer.getTextWidget().addWordMovementListener(movementListener);

		super.install(textViewer);
	}

	/**
	 * The listener is created once and reused, so removeTextTraverseListener can detach the same
	 * instance.
	 */
	protected void addTextTraverseListener() {
		StyledText textWidget = viewer.getTextWidget();
		if(textWidget == null || textWidget.isDisposed()) return;

		if(traverseListener == null) {
			traverseListener = e -> {
				switch (e.detail) {
				// Return becomes a move to the next control, except with Ctrl held, where doit is
				// false and the key stays in the text.
				case SWT.TRAVERSE_RETURN:
					e.detail = SWT.TRAVERSE_TAB_NEXT;
					e.doit = (e.stateMask & SWT.CTRL) == 0; // ctrl+enter will actually insert a new line
					break;
				// Tab traversal out of the widget is allowed only when no argument remains on that
				// side of the caret; otherwise the verify listener moves between arguments.
				case SWT.TRAVERSE_TAB_PREVIOUS:
					e.doit = ContentAssistantHelper.noMoreArgumentsOnTheLeft(this.viewer.getDocument().get(), viewer.getTextWidget().getCaretOffset());
					break;
				case SWT.TRAVERSE_TAB_NEXT:
					e.doit = ContentAssistantHelper.noMoreArgumentsOnTheRight(this.viewer.getDocument().get(), viewer.getTextWidget().getCaretOffset());
					break;
				default:
					break;
				}
			};
		}
		textWidget.addTraverseListener(traverseListener);
	}

	protected void removeTextTraverseListener() {
		if (viewer != null && traverseListener != null)
			viewer.getTextWidget().removeTraverseListener(traverseListener);
	}

	/**
	 * Searches from the right end of the selection; for offset 5 and length 3 it searches from 8.
	 */
	private Point findArgumentSelection() {
		Point selection = viewer.getSelectedRange();
		String text = viewer.getDocument().get();
		return ContentAssistantHelper.findArgumentSelection(text, Math.max(selection.x, selection.x + selection.y));
	}

	/**
	 * Searches from the left end of the selection; for offset 5 and length 3 it searches from 5.
	 */
	private Point findArgumentSelectionLeft() {
		Point selection = viewer.getSelectedRange();
		String text = viewer.getDocument().get();
		return ContentAssistantHelper.findArgumentSelectionLeft(text, Math.min(selection.x, selection.x + selection.y));
	}

	private static boolean isTabPressed(KeyEvent e) {
		if (e.keyCode == SWT.TAB && (e.stateMask & SWT.MODIFIER_MASK) == 0) {
			return true;
		}
		return false;
	}

	private static boolean isShiftTabPressed(KeyEvent e) {
		// stateMask must equal SHIFT exactly, so Shift combined with any other modifier is not
		// matched.
		if (e.keyCode == SWT.TAB && e.stateMask == SWT.SHIFT) {
			return true;
		}
		return false;
	}

	private static boolean isSemicolonPressed(KeyEvent e) {
		if (e.keyCode == ';' && (e.stateMask & SWT.MODIFIER_MASK) == 0) {
			return true;
		}
		return false;
	}




	/**
	 * Only a ParseableContentAssistProcessor is kept, and showContextInformation looks up
	 * functions through it, so one must be registered before the popup is used.
	 */
	@Override
	public void setContentAssistProcessor(IContentAssistProcessor processor, String partition) {
		super.setContentAssistProcessor(processor, partition);
		if (processor instanceof ParseableContentAssistProcessor) {
			this.processor = (ParseableContentAssistProcessor) processor;
		}
	}

	/**
	 * Shows or hides the popup rather than returning a message, and always returns null.
	 */
	public String showContextInformation() {
		if(funcDocumentation == null) createContextInfoPopup();

		int caretOffset = viewer.getSelectedRange().x;

		String text = viewer.getDocument().get();
		String functionIdentifier = ContentAssistantHelper.getCurrentFunctionName(text, caretOffset);
		if (functionIdentifier != null) {
			Optional<Operation> op = processor.getFunction(functionIdentifier);
			String info;
			List possibleArgumentLists;
			boolean isFlexibleNumberOfArguments;
			// An unknown name still gets a popup, with one empty, fixed-length argument list so
			// that highlightArg has something to render.
			if(op.isEmpty()) {
				info = "Unknown function.";
				possibleArgumentLists = List.of(List.of());
				isFlexibleNumberOfArguments = false;
			} else {
				info = op.get().getDocumentation();
				possibleArgumentLists = op.get().getArguments();
				// An empty argument count marks a function that takes a flexible number of
				// arguments.
				isFlexibleNumberOfArguments = op.get().getNumberOfArguments().isEmpty();
			}
			String argSignature = ContentAssistantHelper.highlightArg(text, caretOffset, possibleArgumentLists, isFlexibleNumberOfArguments);
			// The popup text is HTML: a known function shows name(args) above its documentation,
			// and an unknown one shows the message above the argument text.
			if(op.isPresent())
				info = op.get().getName() + "(" + argSignature + ")<br><br>" + info;
			else
				info += "<br><br>" + argSignature;
			funcDocumentation.setInformation(info);
			// The popup is anchored at the opening parenthesis of the call, not at the caret.
			computeContextPopupBounds(ContentAssistantHelper.getParStart(text, caretOffset));
			funcDocumentation.setVisible(true);
		} else {
			funcDocumentation.setVisible(false);
		}

		return null;
	}

	/**
	 * The function popup is not part of the base assistant's UI, so it has to be hidden here as
	 * well.
	 */
	@Override
	protected void hide() {
		super.hide();
		if (funcDocumentation != null) {
			funcDocumentation.setVisible(false);
		}
	}

	private void createContextInfoPopup() {
		StyledText textWidget = viewer.getTextWidget();
		// documentation info
		funcDocumentation = new DefaultInformationControl(textWidget.getShell(), false);
		funcDocumentation.setSizeConstraints(400, 350);
		// When the popup is disposed the field is cleared, and the next showContextInformation
		// creates a new one.
		funcDocumentation.addDisposeListener(e -> funcDocumentation = null);
	}

	/**
	 * Moves the popup left if it would pass the screen edge. With display x=0 and width=1920,
	 * legalWidth is 1910, so a 400-wide popup at 1700 moves to max(1510, 10)=1510.
	 */
	private void computeContextPopupBounds(int parStart) {
		StyledText textWidget = viewer.getTextWidget();
		Point editorLocation = textWidget.toDisplay(0, 0);

		Point location = textWidget.getLocationAtOffset(parStart);
		Point preferredDocumentationSize = funcDocumentation.computeSizeHint();

		Rectangle bounds = textWidget.getDisplay().getBounds();

		int locationX = location.x + editorLocation.x;
		int rightBorder = 10;		// avoid popup to go over the edge of the screen
		int legalWidth = bounds.width + bounds.x - rightBorder;
		if (locationX + preferredDocumentationSize.x > legalWidth) {
			locationX = Math.max(legalWidth - preferredDocumentationSize.x, rightBorder);
		}
		funcDocumentation.setSize(preferredDocumentationSize.x, preferredDocumentationSize.y);
		// The popup is placed 2.5 line heights below the parenthesis's line, so it does not cover
		// the function name.
		int locationY = editorLocation.y + location.y + (int) (textWidget.getLineHeight() * 2.5); // not under the function name
		funcDocumentation.setLocation(new Point(locationX, locationY));
	}

	@Override
	public void uninstall() {
		// The widget may already be gone when the viewer is disposed, and in that case only the
		// non-widget cleanup runs.
		if(viewer.getTextWidget() != null) {
			viewer.getTextWidget().removeVerifyKeyListener(verifyKeyListener);
			viewer.getTextWidget().removeKeyListener(keyListener);
			viewer.getTextWidget().removeCaretListener(caretListener);
			viewer.getTextWidget().removeFocusListener(focusListener);
			viewer.getTextWidget().removeWordMovementListener(movementListener);
			removeTextTraverseListener();
		}
		removeCompletionListener(completionListener);

		if (funcDocumentation != null) {
			funcDocumentation.dispose();
			funcDocumentation = null;
		}

		controlDecoration.hide();

		super.uninstall();
	}
}
