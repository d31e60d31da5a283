package com.dradalia.treeagepro.ui.editors.diagram.commands;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * This handler toggles the state of the command
 * <code>com.dradalia.treeagepro.ui.diagram.configureModelPreference</code>
 * and the preference <code>wbAskWizard</code> with it.
 * 
 * The command needs a Boolean state registered under the command id with the
 * suffix <code>.state</code>.
 */
public class ConfigureModelHandler extends AbstractHandler implements IElementUpdater, IExecutableExtension {

	/**
	 * Toggles the command state and keeps wbAskWizard in step. Turning it on resets the preference
	 * to its default, and turning it off stores "never".
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		/*
		 * Get the initial state: State#getValue() and negate the value.
		 */
		Boolean isEnabled = !(Boolean) getState().getValue();
		
		/*
		 * Set the new State Value and toggle the preference wbAskWizard
		 */
		setState(isEnabled);

		IPreferenceStore persistencyStore = PlatformUI.getPreferenceStore();
		// The state is set before the preference is written. Elements refreshed inside setState
		// therefore already show the new checked value.
		if (isEnabled) {
			persistencyStore.setToDefault("wbAskWizard");
		} else {
			persistencyStore.setValue("wbAskWizard", "never");
		}

		return null;
	}

	/**
	 * Set the checked state of the menu element from the command state.
	 */
	@Override
	public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
		// The registered state must hold a Boolean. A null value fails here when it is unboxed.
		element.setChecked((Boolean) getState().getValue());
	}

	/**
	 * Set the initial state for the command from the preference wbAskWizard.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		// The state starts true only when wbAskWizard is null or empty. Any stored value,
		// including "never", starts it false.
		String reuseTransient = PlatformUI.getPreferenceStore().getString("wbAskWizard");
		setState(reuseTransient == null || reuseTransient.equals(""));
	}
	

	/**
	 * Returns the workbench {@link ICommandService}.
	 */
	private static ICommandService getCommandService() {
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}

	/**
	 * Get a specific registered {@link State} of the Command.
	 */
	public static State getState() {
		
		// Get the command which is mapped to this Handler class
		Command command = getCommandService().getCommand("com.dradalia.treeagepro.ui.diagram.configureModelPreference");

		// Both ids must match the command registration. If no state is registered under this id,
		// getState returns null and every caller fails when it reads or sets the value.
		State state = command.getState("com.dradalia.treeagepro.ui.diagram.configureModelPreference.state");

		return state;
	}

	/**
	 * Set the registered {@link State} of the Command to a specific value.
	 * 
	 * @param value
	 */
	public static void setState(Boolean value) {
		// Get the State and set new Value
		getState().setValue(value);

		/*
		 * Documentation from class {@link ICommandService}.
		 * 
		 * Refreshes the elements that match the given filter. This method will allow the
		 * system to get new command elements according to the current context. The
		 * filter is an instance of <code>IEvaluationContext</code> that specifies a
		 * subset of the command elements to actually refresh. If this is
		 * <code>null</code>, then all of the command elements are refreshed.
		 */
		getCommandService().refreshElements("com.dradalia.treeagepro.ui.diagram.configureModelPreference", null);
	}
}
