package com.dradalia.treeagepro.ui.editors.diagram.widgets;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor with no visible control. Each activation flips a boolean and applies it at once. A
 * hidden Text only exists to receive focus and traverse events for keyboard activation.
 */
public class CheckboxCustomCellEditor extends CellEditor {
	protected Text textDummy;
	boolean value = false;

	/**
	 * The default style: <code>SWT.NONE</code>.
	 */
	private static final int defaultStyle = SWT.NONE;

	/**
	 * Creates a new <code>CheckboxCustomCellEditor</code> with the default style
	 * and no parent.
	 */
	public CheckboxCustomCellEditor() {
		setStyle(defaultStyle);
	}

	/**
	 * Creates a new <code>CheckboxCustomCellEditor</code> with default style.
	 *
	 * @param parent the parent control
	 */
	public CheckboxCustomCellEditor(Composite parent) {
		this(parent, defaultStyle);
	}

	/**
	 * Creates a new <code>CheckboxCustomCellEditor</code> with the given style.
	 *
	 * @param parent the parent control
	 * @param style  the style bits
	 * @see SWT
	 */
	public CheckboxCustomCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The <code>CheckboxCustomCellEditor</code> implementation of this
	 * <code>CellEditor</code> framework method toggles the state of this editor's
	 * checkbox.
	 */
	@Override
	public void activate() {
		// There is no editing session. Every activation toggles the value and applies it
		// immediately, so two activations restore the original value.
		this.value = !this.value;
		this.fireApplyEditorValue();
	}

	/**
	 * The <code>CheckboxCustomCellEditor</code> implementation of this
	 * <code>CellEditor</code> framework method returns the checkbox
	 * selection value (<code>Boolean.TRUE</code> or <code>Boolean.FALSE</code>)
	 */
	@Override
	protected Object doGetValue() {
		return (value) ? (Boolean.TRUE) : (Boolean.FALSE);
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	@Override
	protected void doSetFocus() {
		// doNothing
	}

	/**
	 * The <code>CheckboxCustomCellEditor</code> implementation of this
	 * <code>CellEditor</code> framework method sets the checkbox state from a
	 * <code>Boolean</code>.
	 */
	@Override
	protected void doSetValue(Object newValue) {
		// Precondition: the value must be a Boolean. Null or any other type fails the assertion.
		Assert.isTrue(newValue instanceof Boolean);
		this.value = (Boolean) newValue;
	}

	/**
	 * Activation events of type 5 are routed through the dummy text instead of
	 * the default activation.
	 */
	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		if (activationEvent.eventType != 5) {
			// Every event type other than 5 uses the default CellEditor activation.
			super.activate(activationEvent);
		} else {
			// A null key event is allowed here, and keyReleaseOccured checks for it before
			// touching doit.
			this.keyReleaseOccured(null);
		}
	}

	/**
	 * Sends a keyboard activation traverse event through the dummy text.
	 */
	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Does nothing before createControl has run or after the dummy text is disposed.
		if (textDummy != null && !textDummy.isDisposed()) {
			final Event createEvent = new Event();
			createEvent.data = textDummy;
			createEvent.detail = ColumnViewerEditor.KEYBOARD_ACTIVATION;
			textDummy.notifyListeners(SWT.Traverse, createEvent);
			if (keyEvent != null) {
				keyEvent.doit = false;
			}
		}

	}

	@Override
	public Control getControl() {
		// Returns null even though createControl builds the hidden text, so callers asking for the
		// control see none.
		return null;
	}

	@Override
	protected Control createControl(final Composite parent) {
		textDummy = new Text(parent, getStyle());
		textDummy.setVisible(false);
		textDummy.setEditable(false);

		/*
		 * Gaining focus on the dummy text triggers the keyboard activation.
		 */
		textDummy.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				// Focus reaching the hidden text turns into the same traverse event as a keyboard
				// activation.
				keyReleaseOccured(null);
			}
		});

		/*
		 * Suppress traversal on the escape and return keys.
		 */
		textDummy.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent traverseEvent) {
				if (traverseEvent.detail == SWT.TRAVERSE_ESCAPE
						|| traverseEvent.detail == SWT.TRAVERSE_RETURN) {
					// Cancelling these traversals keeps Escape and Return from moving focus away
					// from the hidden text.
					traverseEvent.doit = false;
				}

			}
		});
		setValueValid(true);

		return textDummy;
	}

}
