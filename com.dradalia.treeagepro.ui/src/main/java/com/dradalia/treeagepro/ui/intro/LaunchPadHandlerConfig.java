/*
 * Reads launch pad entries from the "com.dradalia.treeagepro.launchpad.handler" extension point
 * into immutable value objects. findConfigs parses each element's attributes, looks up the
 * command's active key binding, can drop commands listed in the "launchPadBlockedItems"
 * preference, and sorts the result by priority. LaunchPadComposite places each entry by tabId,
 * rowLabel and rowIndex, and builds its button from the other fields.
 */
package com.dradalia.treeagepro.ui.intro;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * One launch pad entry read from the "com.dradalia.treeagepro.launchpad.handler" extension point.
 */
public final class LaunchPadHandlerConfig {

	/**
	 * Values of tabId that the launch pad matches to its Create and Open tabs.
	 */
	public static final String CREATE_TAB_ID = "create"; //NON-NLS
	public static final String OPEN_TAB_ID = "open"; //NON-NLS

	public final String commandId;
	public final String tabId;
	public final String rowLabel;
	public final String label;
	public final String image;
	public final String imagePlugin;
	/**
	 * Null when the binding service reports no active binding for the command at lookup time.
	 */
	public final String keyBinding;
	/**
	 * Falls back to label when the extension gives no preferencesLabel.
	 */
	public final String preferencesLabel;
	public final int rowIndex;
	public final int priority;

	private LaunchPadHandlerConfig(String commandId, int rowIndex, int priority, String tabId, String rowLabel, String label, String image, String imagePlugin, final String keyBinding, String preferencesLabel) {
		this.commandId = commandId;
		this.rowIndex = rowIndex;
		this.priority = priority;
		this.tabId = tabId;
		this.rowLabel = rowLabel;
		this.label = label;
		this.image = image;
		this.imagePlugin = imagePlugin;
		this.keyBinding = keyBinding;
		this.preferencesLabel = preferencesLabel;
	}

	public static List<LaunchPadHandlerConfig> findConfigs(boolean filterBlocked) {

		final var bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.launchpad.handler");

		// The preference is split on commas without trimming, so an id written with surrounding
		// spaces will not match a command id.
		List<String> blockedItems = filterBlocked
			? Arrays.asList(PlatformUI.getPreferenceStore().getString("launchPadBlockedItems").split(","))
			: Collections.emptyList();

		return Arrays.stream(configurationElements)
			.map(configurationElement -> {
				final var commandId = configurationElement.getAttribute("commandId");
				final var keyBinding = bindingService.getBestActiveBindingFormattedFor(commandId);

				// A missing or non-numeric rowIndex or priority throws NumberFormatException,
				// which aborts the whole lookup rather than skipping the one element.
				final var rowIndex = Integer.parseInt(configurationElement.getAttribute("rowIndex"));
				final var priority = Integer.parseInt(configurationElement.getAttribute("priority"));

				final var tab = configurationElement.getAttribute("tabId"); //NON-NLS
				final var rowLabel = configurationElement.getAttribute("rowLabel"); //NON-NLS
				final var label = configurationElement.getAttribute("label"); //NON-NLS
				final var icon = configurationElement.getAttribute("image"); //NON-NLS
				final var imagePlugin = configurationElement.getAttribute("imagePlugin"); //NON-NLS
				final var preferencesLabel = configurationElement.getAttribute("preferencesLabel"); //NON-NLS

				return new LaunchPadHandlerConfig(
						commandId,
						rowIndex,
						priority,
						tab,
						rowLabel,
						label,
						icon,
						imagePlugin,
						keyBinding,
						preferencesLabel == null ? label : preferencesLabel);
			})
			.filter(config -> !blockedItems.contains(config.commandId))
			.sorted(Comparator.comparingInt(config -> config.priority))
			.toList();
	}
}
