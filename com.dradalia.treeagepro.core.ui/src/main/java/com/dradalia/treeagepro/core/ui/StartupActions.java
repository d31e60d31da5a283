package com.dradalia.treeagepro.core.ui;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Manages a queue of actions to take on application startup, ordered by priority.
 * 
 */
public final class StartupActions {
	/**
	 * Entries compare by priority alone, so actions with equal priority come out in no defined
	 * order relative to each other.
	 */
	private static final class StartupAction implements Comparable<StartupAction> {
		final int priority;
		final Runnable action;

		StartupAction(int priority, Runnable action) {
			this.priority = priority;
			this.action = action;
		}

		@Override
		public int compareTo(StartupAction other) {
			return Integer.compare(priority, other.priority);
		}
	}

	/**
	 * PriorityBlockingQueue is thread-safe, so register and poll may be called from different
	 * threads; poll always yields the lowest priority value first.
	 */
	private static final Queue<StartupAction> QUEUE = new PriorityBlockingQueue<>();

	private StartupActions() {
	}

	/**
	 * Registers the given action to the list to be run at startup.
	 *
	 * @param priority
	 *            an integer that represents the priority of the given action - priority
	 *            ranking is from lowest value to highest value (e.g. the lowest value
	 *            would be the highest priority).
	 * @param action
	 *            the action to be run.
	 */
	public static void register(int priority, Runnable action) {
		QUEUE.add(new StartupAction(priority, action));
	}

	/**
	 * Removes and returns the next registered action, the one with the lowest priority
	 * value first.
	 *
	 * @return the Runnable action or {@code null} if there are no actions registered.
	 */
	public static Runnable poll() {
		StartupAction action = QUEUE.poll();
		return (action == null) ? null : action.action;
	}
}
