// Stand-in for GMF's GlobalActionManager: makes and keeps the global actions of each part and sets them on action bars
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;

public class GlobalActionManager {
	private static final GlobalActionManager INSTANCE = new GlobalActionManager();
	private static final List<String> IDS = List.of(GlobalActionId.UNDO, GlobalActionId.REDO, GlobalActionId.CUT, GlobalActionId.COPY,
			GlobalActionId.PASTE, GlobalActionId.DELETE, GlobalActionId.SELECT_ALL, GlobalActionId.PRINT);

	private final Map<IWorkbenchPart, Map<String, GlobalAction>> actions = new HashMap<>();

	public static GlobalActionManager getInstance() {
		return INSTANCE;
	}

	/** A new global action for the part (initialised: it follows the selection). */
	public GlobalAction createActionHandler(IWorkbenchPart part, String actionId) {
		GlobalAction action = new GlobalAction(part, actionId);
		action.init();
		return action;
	}

	/** The part's global action of that id, made on first use. */
	public synchronized GlobalAction getGlobalActionHandler(IWorkbenchPart part, String actionId) {
		return actions.computeIfAbsent(part, p -> new HashMap<>()).computeIfAbsent(actionId, id -> createActionHandler(part, id));
	}

	public void setGlobalActionHandlers(IActionBars actionBars, IWorkbenchPart part) {
		for (String id : IDS) {
			actionBars.setGlobalActionHandler(id, getGlobalActionHandler(part, id));
		}
		actionBars.updateActionBars();
	}

	public synchronized void unSetGlobalActionHandlers(IActionBars actionBars, IWorkbenchPart part) {
		for (String id : IDS) {
			actionBars.setGlobalActionHandler(id, null);
		}
		Map<String, GlobalAction> partActions = actions.remove(part);
		if (partActions != null) {
			partActions.values().forEach(GlobalAction::dispose);
		}
		actionBars.updateActionBars();
	}
}
