/*
 * Presents one JFace action that mirrors whichever of several child actions is current: every
 * getter, run and runWithEvent reads or calls currentAction. The current child is the last enabled
 * one, recomputed whenever a child reports an "enabled" change. Child listeners are attached only
 * while this action has listeners of its own, and switching children fires an event for each
 * displayed property that differs, so menus and toolbars redraw. init and dispose pass through to
 * children that implement IDisposableAction.
 */
package com.dradalia.treeagepro.ui.util;

import java.util.Objects;

import org.eclipse.gmf.runtime.common.ui.action.IDisposableAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Event;

/**
 * An action that displays, and forwards requests to, another action. This
 * implementation allows the displayed action to be changed at any time.
 * 
 */
public class MultiAction extends Action implements IDisposableAction {

	/**
	 * The actions among which this action can choose.
	 */
	private final IAction[] actions;

	/**
	 * The action displayed and to which requests are forwarded.
	 */
	private IAction currentAction;

	/** Whether or not this action has been disposed. */
	private boolean disposed;

	/**
	 * Shared by all children: any enabled change recomputes the current child, and the event is
	 * forwarded only if its source is the current child after that recompute, so changes on hidden
	 * children stay silent.
	 */
	private final IPropertyChangeListener actionStateListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("enabled".equals(event.getProperty())) {
				updateCurrentAction();
			}
			if (event.getSource() == currentAction) {
				firePropertyChange(event.getProperty(), event.getOldValue(),
						event.getNewValue());
			}
		}
	};

	/**
	 * Creates a new <code>MultiAction</code> which delegates to the given
	 * actions. Each action will be polled in its order in the array. The last
	 * one that is enabled will be delegated to; if none is enabled, the first
	 * action is used.
	 * 
	 * @param actions
	 */
	public MultiAction(IAction[] actions) {
		// These run only with assertions enabled; otherwise a null array fails at actions[0] with
		// NullPointerException and an empty one with ArrayIndexOutOfBoundsException.
		assert actions != null : "Null actions";
		assert actions.length > 0 : "Empty actions";
		this.actions = actions;
		// Seeds the fallback, so the first child stays current when no child is enabled.
		currentAction = actions[0];

		// choose the action to be displayed
		updateCurrentAction();
	}

	/**
	 * Keeps the last enabled child: with A, B, C where A and C are enabled, C wins, though A is
	 * set first and its differences fire as well. If none is enabled, the current child is left
	 * unchanged.
	 */
	protected void updateCurrentAction() {
		for (IAction action : actions) {
			if (action.isEnabled()) {
				setCurrentAction(action);
			}
		}
	}

	protected void setCurrentAction(IAction newCurrent) {
		if (newCurrent != currentAction) {
			IAction oldCurrent = currentAction;
			currentAction = newCurrent;
			if (oldCurrent != null) {
				fireDifferences(oldCurrent, newCurrent);
			}
		}
	}

	/**
	 * Compares each displayed property of the old and new child and fires an event only where the
	 * values differ.
	 */
	protected void fireDifferences(IAction oldAction, IAction newAction) {
		fireDiff("text", oldAction.getText(), newAction.getText());
		fireDiff("enabled", oldAction.isEnabled(), newAction.isEnabled());
		fireDiff("image", oldAction.getImageDescriptor(),
				newAction.getImageDescriptor());
		fireDiff("image", oldAction.getDisabledImageDescriptor(),
				newAction.getDisabledImageDescriptor());
		fireDiff("image", oldAction.getHoverImageDescriptor(),
				newAction.getHoverImageDescriptor());
		fireDiff("toolTipText", oldAction.getToolTipText(),
				newAction.getToolTipText());
		fireDiff("description", oldAction.getDescription(),
				newAction.getDescription());
		fireDiff("checked", oldAction.isChecked(), newAction.isChecked());
		fireDiff("handled", oldAction.isHandled(), newAction.isHandled());
	}

	protected void fireDiff(String property, Object oldValue, Object newValue) {
		if (!Objects.equals(oldValue, newValue)) {
			firePropertyChange(property, oldValue, newValue);
		}
	}

	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		// isListenerAttached is checked before the super call, so the shared listener is hooked
		// onto the children when the first outside listener arrives.
		if (!isListenerAttached()) {
			for (IAction action : actions) {
				action.addPropertyChangeListener(actionStateListener);
			}
		}
		super.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		super.removePropertyChangeListener(listener);
		// Checked after removal: once the last outside listener is gone, the children drop
		// actionStateListener and so stop calling back into this action.
		if (!isListenerAttached()) {
			for (IAction action : actions) {
				action.removePropertyChangeListener(actionStateListener);
			}
		}
	}

	@Override
	public String getDescription() {
		return currentAction.getDescription();
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return currentAction.getDisabledImageDescriptor();
	}

	@Override
	public HelpListener getHelpListener() {
		return currentAction.getHelpListener();
	}

	@Override
	public ImageDescriptor getHoverImageDescriptor() {
		return currentAction.getHoverImageDescriptor();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return currentAction.getImageDescriptor();
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return currentAction.getMenuCreator();
	}

	@Override
	public int getStyle() {
		return currentAction.getStyle();
	}

	@Override
	public String getText() {
		return currentAction.getText();
	}

	@Override
	public String getToolTipText() {
		return currentAction.getToolTipText();
	}

	@Override
	public boolean isChecked() {
		return currentAction.isChecked();
	}

	@Override
	public boolean isEnabled() {
		return currentAction.isEnabled();
	}

	@Override
	public boolean isHandled() {
		return currentAction.isHandled();
	}

	@Override
	public void run() {
		currentAction.run();
	}

	@Override
	public void runWithEvent(Event event) {
		currentAction.runWithEvent(event);
	}

	@Override
	public void init() {
		disposed = false;
		for (IAction action : actions) {
			if (action instanceof IDisposableAction) {
				((IDisposableAction) action).init();
			}
		}
	}

	@Override
	public void dispose() {
		for (IAction action : actions) {
			if (action instanceof IDisposableAction) {
				((IDisposableAction) action).dispose();
			}
		}
		// Set only after the children are disposed; init clears it again, so the action can be
		// initialized once more.
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}
}
