/*
 * Shows a slider over a caller-supplied list of doubles: each scale position is an index into that
 * list, and the label shows the label text plus the formatted value at that index. Two buttons
 * play the slider forward or backward on a background thread. That thread only sleeps and queues
 * steps with Display.asyncExec, so all widget and field writes happen on the UI thread. setScale
 * must run after the controls exist and before any update, since getCurrent reads the list it
 * stores. Each refresh first runs the change callback; the start/finish callback is told when an
 * animation begins and ends.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

public final class StepScaleEditor extends ScaleFieldEditor {
	/**
	 * Set by setScale; scale positions 0 to size-1 each pick one entry, and getCurrent and update
	 * read it.
	 */
	private List<Double> valuesList;
	private Label label;
	private Label min;
	private Label max;
	private final NumericFormatting nf;
	private Runnable changeCallback;
	/**
	 * Receives true when a button starts an animation and false when cancel() ends one.
	 */
	private Consumer<Boolean> startFinishCallback;
	/**
	 * Index into valuesList, not the value itself; written only on the UI thread.
	 */
	private int value;
	/**
	 * The running animation or null; written on the UI thread by getAnimator and cancel.
	 */
	private AnimationTask task;

	public StepScaleEditor(String name, String labelText, Composite parent, NumericFormatting nf) {
		super(name, labelText, parent);
		this.nf = nf;

	}

	public void setCallback(Runnable callback) {
		changeCallback = callback;
	}

	public void setStartFinishCallback(Consumer<Boolean> startFinishCallback) {
		this.startFinishCallback = startFinishCallback;
	}

	@Override
	protected void createControl(Composite parent) {
		// The two animate buttons share the first row, the label and scale each span both columns,
		// and the min and max labels sit under the scale's two ends.
		GridLayout layout = new GridLayout(2, false);
		layout.marginBottom = 8;
		parent.setLayout(layout);

		Button btnAnimateRight = DialogUtilities.createButton(parent, "Animate >>");
		// false steps from minimum to maximum; the left button passes true to run from maximum
		// down to minimum.
		btnAnimateRight.addSelectionListener(getAnimator(false));
		btnAnimateRight.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false)
				.hint(100, SWT.DEFAULT).create());

		Button btnAnimateLeft = DialogUtilities.createButton(parent, "<< Animate");
		btnAnimateLeft.addSelectionListener(getAnimator(true));
		btnAnimateLeft.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false)
				.hint(100, SWT.DEFAULT).create());

		label = new Label(parent, SWT.LEFT | SWT.WRAP);
		label.setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(2, 1).create());

		scale = new Scale(parent, SWT.HORIZONTAL);
		scale.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			value = scale.getSelection();
			update();
		}));
		scale.setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());

		min = new Label(parent, SWT.LEFT);
		min.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

		max = new Label(parent, SWT.RIGHT);
		max.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).create());

	}

	private class AnimationTask implements Runnable {
		private volatile boolean canceled = false;
		private final int increment;
		private final int start;
		private final int end;
		private final String txt;
		private final Button button;

		/**
		 * Runs on the UI thread from the button listener, so it may swap the button text to
		 * "Cancel".
		 */
		private AnimationTask(Button button, boolean invert) {
			this.button = button;
			txt = this.button.getText();
			this.button.setText("Cancel");
			start = invert ? getMaximum() : getMinimum();
			end = invert ? getMinimum() : getMaximum();
			increment = invert ? -1 : 1;
		}

		@Override
		public void run() {
			// Spreads the run over a fixed span, e.g. 100 steps gives 10000/100 = 100 ms per step
			// (about 10 s in all), 10 steps gives 5000/10 = 500 ms, and 3 or fewer steps keep 1000
			// ms each.
			int delay = 1000;
			int stepsInTenMinutes = getMaximum() - getMinimum();
			if (stepsInTenMinutes > 20) {
				delay = 10000 / stepsInTenMinutes;
			} else if (stepsInTenMinutes > 3) {
				delay = 5000 / stepsInTenMinutes;
			}

			try {
				int index = start;
				// The loop ends only when canceled is set. That happens on the UI thread
				// when the shown value reaches end, when a button is pressed again, when a
				// refresh throws, or when the dialog is closed.
				while (!canceled) {
					// Only queues the UI work, so the thread may step past end before the UI sees
					// it; queued steps that run after canceled is set return at once.
					change(index);
					Thread.sleep(delay);
					index += increment;
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread without calling cancel.
				LoggingUtil.getLog().error("", e);
			}
		}

		private void change(int index) {
			Display.getDefault().asyncExec(() -> {
				try {
					if (canceled) {
						return;
					}
					// Disposal only sets the flag; cancel() is skipped here because it would touch
					// the button.
					if (scale.isDisposed()) {
						// user closed the dialog
						canceled = true;
						return;
					}
					value = index;

					update();
					// Setting the selection from code sends no selection event in SWT, so the
					// scale listener does not run and update is called explicitly above.
					scale.setSelection(value);

					// E.g. an inverted run over 5 values stops after showing index 0.
					if (value == end) {
						cancel();
					}
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e);
					cancel();
				}
			});
		}

		private void cancel() {
			canceled = true;
			// Clearing task makes the next button press start a new run rather than cancel this
			// one.
			task = null;
			try {
				button.setText(txt);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
			if (startFinishCallback != null) {
				startFinishCallback.accept(false);
			}
		}

	}

	private void update() {
		if (changeCallback != null) {
			changeCallback.run();
		}
		label.setText(getLabelText() + formatDouble(getCurrent()));
		// Re-layout so the wrapping label resizes to its new text.
		label.getParent().layout();
	}

	private SelectionListener getAnimator(boolean invert) {
		return SelectionListener.widgetSelectedAdapter(e -> {
			// Pressing the running button again acts as Cancel; pressing the other button stops
			// the current run and starts one in its direction.
			if (task != null && task.button == e.getSource()) {
				task.cancel();
			} else {
				if (task != null) {
					task.cancel();
				}
				task = new AnimationTask((Button) e.getSource(), invert);
				new Thread(task, "Animate chart").start();
				if (startFinishCallback != null) {
					startFinishCallback.accept(true);
				}
			}
		});
	}

	private String formatDouble(Double val) {
		// Without a formatter Double.toString is used; otherwise the formatter is given the value
		// and 3.
		return nf == null ? val.toString() : nf.formatDouble(val, 3);
	}

	public Double getCurrent() {
		return valuesList.get(value);
	}

	public void setScale(List<Double> values) {
		this.valuesList = values;
		// Both the editor's and the widget's bounds are set because the animation reads getMinimum
		// and getMaximum; e.g. [0.1, 0.2, 0.5] gives positions 0 to 2 and end labels 0.1 and 0.5,
		// while an empty list throws on get(0).
		int min = 0;
		super.setMinimum(min);
		scale.setMinimum(min);
		this.min.setText(formatDouble(valuesList.get(min)));
		int max = this.valuesList.size() - 1;
		super.setMaximum(max);
		scale.setMaximum(max);
		this.max.setText(formatDouble(valuesList.get(max)));
		scale.setIncrement(1);
		scale.setPageIncrement(1);
		update();
	}

}
