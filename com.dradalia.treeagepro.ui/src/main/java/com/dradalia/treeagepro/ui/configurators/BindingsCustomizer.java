/*
 * Trims the workbench key-bindings settings down to one key scheme, a fixed set of product command
 * categories and the commands filed under them. customize() stores the binding and command
 * services in fields. It then undefines every scheme except the product one and moves chosen
 * platform commands into product categories. Next it undefines each category not in the kept list,
 * and finally undefines each command whose category is no longer defined, except the ids in
 * HIDDEN_COMMANDS. Commands must be moved into kept categories before categories are undefined,
 * because the last step removes any command still left in an undefined category.
 */
package com.dradalia.treeagepro.ui.configurators;

import com.dradalia.treeagepro.util.ErrorHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.bindings.Scheme;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;

/**
 * 
 * Removes the content that DradaLia Pro doesn't make use of in the bindings user interface.
 */
public class BindingsCustomizer
{
	/**
	 * Commands that has been deactivated by default on the Eclipse platform and the ones used by DradaLia Pro cannot be undefined.
	 * <p>
	 * 
	 * Here is where we are telling the command service that those should not be undefined.
	 */
	public static final List<String> HIDDEN_COMMANDS = List.of("org.eclipse.equinox.p2.ui.sdk.installationDetails",
																		"org.eclipse.equinox.p2.ui.sdk.install",
																		"org.eclipse.equinox.p2.ui.sdk.update",
																		"org.eclipse.jdt.debug.ui.commands.StepIntoSelection");

	/**
	 * Id of the single key scheme that removeUnusedSchemes keeps; every other defined scheme is
	 * undefined.
	 */
	private static final String ACCELERATOR_CONFIGURATIOIN = "com.dradalia.treeagepro.app.defaultAcceleratorConfiguration";

	/**
	 * Here we use the bindings api in order to remove the content the user doesn't need to see in the bindings user interface.
	 */
	public void customize()
	{
		// The later steps read the services from fields set here, so this call must come first.
		initServices();
		removeUnusedSchemes();
		// Runs before categories are pruned, so the reassigned commands sit in kept categories and
		// survive removeUnusedCommands.
		setDradaLiaCategoriesForEclipseCommands();
		removeUnusedCommandCategories(getExploitableCommandCategories());
		removeUnusedCommands();
	}

	/**
	 * Null until initServices runs; both are package-private and shared by every step of
	 * customize().
	 */
	IBindingService bindingsService;
	ICommandService commandService;

	private void initServices()
	{
		bindingsService = PlatformUI.getWorkbench().getService(IBindingService.class);
		commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
	}

	private void removeUnusedSchemes()
	{
		for (final Scheme scheme : bindingsService.getDefinedSchemes())
			if (!scheme.getId().equals(ACCELERATOR_CONFIGURATIOIN))
				scheme.undefine();
	}

	private void removeUnusedCommandCategories(final List<String> exploitableCategories)
	{
		// Any defined category whose id is not in the list is undefined, including platform
		// categories that still hold commands; the next step removes those commands.
		for (final Category category : commandService.getDefinedCategories())
			if (!exploitableCategories.contains(category.getId()))
				category.undefine();
	}

	private void removeUnusedCommands()
	{
		for (final Command command : commandService.getDefinedCommands())
			try
			{
				// A command counts as unused once its category has been undefined, but ids in
				// HIDDEN_COMMANDS are kept even then. getCategory throws NotDefinedException for a
				// command that is itself not defined, and that exception is caught below and
				// passed to ErrorHandler.wrap.
				if (!command.getCategory().isDefined() && !HIDDEN_COMMANDS.contains(command.getId()))
					command.undefine();
			}
			catch (final NotDefinedException e)
			{
				ErrorHandler.wrap(e);
			}
	}

	private void setDradaLiaCategoriesForEclipseCommands()
	{

		//SEARCH
		setCategoryForCommand("org.eclipse.search.ui.openSearchDialog", "search");

		//NAVIGATE
		setCategoryForCommand("org.eclipse.compare.selectNextChange", "navigate");
		setCategoryForCommand("org.eclipse.compare.selectPreviousChange", "navigate");
		// The one-argument form takes the category from the fourth dot-separated segment, so
		// "org.eclipse.ui.navigate.next" lands in "navigate".
		setCategoryForCommand("org.eclipse.ui.navigate.next");
		setCategoryForCommand("org.eclipse.ui.navigate.previous");
		setCategoryForCommand("org.eclipse.ui.navigate.linkWithEditor");
		setCategoryForCommand("org.eclipse.ui.navigate.collapseAll");
		setCategoryForCommand("org.eclipse.ui.navigate.forwardHistory");
		setCategoryForCommand("org.eclipse.ui.navigate.backwardHistory");
		// These ids have only three segments, so the category must be given; the one-argument form
		// would index past the end of the split array.
		setCategoryForCommand("sed.tabletree.collapseAll", "navigate");
		setCategoryForCommand("sed.tabletree.expandAll", "navigate");

		//WINDOW
		setCategoryForCommand("org.eclipse.ui.window.fullscreenmode");
		setCategoryForCommand("org.eclipse.ui.window.nextPerspective");
		setCategoryForCommand("org.eclipse.ui.window.previousPerspective");
		setCategoryForCommand("org.eclipse.ui.window.nextView");
		setCategoryForCommand("org.eclipse.ui.window.previousView");
		setCategoryForCommand("org.eclipse.ui.window.previousEditor");
		setCategoryForCommand("org.eclipse.ui.window.nextEditor");
		setCategoryForCommand("org.eclipse.ui.window.maximizePart");
		setCategoryForCommand("org.eclipse.ui.window.activateEditor");
		setCategoryForCommand("org.eclipse.ui.window.showKeyAssist");
		// The fourth segment of these ids is "perspectives" or "views", which is not a kept
		// category, so "window" is named explicitly.
		setCategoryForCommand("org.eclipse.ui.perspectives.showPerspective", "window");
		setCategoryForCommand("org.eclipse.ui.window.resetPerspective", "window");
		setCategoryForCommand("org.eclipse.ui.window.closePerspective", "window");
		setCategoryForCommand("org.eclipse.ui.window.savePerspective", "window");
		setCategoryForCommand("org.eclipse.ui.views.showView", "window");
		setCategoryForCommand("org.eclipse.ui.views.properties.NewPropertySheetCommand", "window");
		setCategoryForCommand("org.eclipse.ui.window.newEditor");
		setCategoryForCommand("org.eclipse.ui.window.newWindow");
		setCategoryForCommand("org.eclipse.ui.window.preferences");

		//FILE
		setCategoryForCommand("org.eclipse.ui.newWizard", "file");
		setCategoryForCommand("org.eclipse.ui.file.refresh");
		setCategoryForCommand("org.eclipse.ui.file.export");
		setCategoryForCommand("org.eclipse.ui.file.import");
		setCategoryForCommand("org.eclipse.ui.file.print");
		setCategoryForCommand("org.eclipse.ui.file.save");
		setCategoryForCommand("org.eclipse.ui.file.saveAs");
		setCategoryForCommand("org.eclipse.ui.file.exit");
		setCategoryForCommand("org.eclipse.ui.file.saveAll");
		setCategoryForCommand("org.eclipse.ui.file.closeAll");
		setCategoryForCommand("org.eclipse.ui.file.close");
		setCategoryForCommand("org.eclipse.ui.file.properties");

		//EDIT
		setCategoryForCommand("org.eclipse.ui.edit.copy");
		setCategoryForCommand("org.eclipse.ui.edit.paste");
		setCategoryForCommand("org.eclipse.ui.edit.cut");
		setCategoryForCommand("org.eclipse.ui.edit.redo");
		setCategoryForCommand("org.eclipse.ui.edit.undo");
		setCategoryForCommand("org.eclipse.ui.edit.delete");
		setCategoryForCommand("org.eclipse.ui.edit.selectAll");
		setCategoryForCommand("org.eclipse.ui.edit.rename");
		setCategoryForCommand("org.eclipse.ui.edit.move");
		setCategoryForCommand("org.eclipse.ui.edit.text.contentAssist.proposals");

		//HELP
		setCategoryForCommand("org.eclipse.ui.help.quickStartAction");
		setCategoryForCommand("org.eclipse.ui.help.aboutAction");
		setCategoryForCommand("org.eclipse.ui.help.dynamicHelp");
		setCategoryForCommand("org.eclipse.ui.help.helpContents");
		setCategoryForCommand("org.eclipse.ui.cheatsheets.openCheatSheet", "help");

		//DIAGRAM
		setCategoryForCommand("org.eclipse.gef.zoom_out", "diagram");
		setCategoryForCommand("org.eclipse.gef.zoom_in", "diagram");

		//OTHER
		setCategoryForCommand("org.eclipse.wst.sse.ui.format", "other");
		setCategoryForCommand("org.eclipse.wst.sse.ui.generate.xml", "other");
		setCategoryForCommand("org.eclipse.debug.ui.actions.WatchCommand", "other");
		setCategoryForCommand("org.eclipse.debug.ui.commands.console.clear", "other");
		setCategoryForCommand("org.eclipse.team.ui.applyPatch", "other");
		setCategoryForCommand("org.eclipse.compare.compareWithOther", "other");
		setCategoryForCommand("org.eclipse.ui.externalTools.commands.OpenExternalToolsConfigurations", "other");
		setCategoryForCommand("org.eclipse.wst.xml.ui.reload.dependencies", "other");
		setCategoryForCommand("org.eclipse.wst.xml.ui.disable.grammar.constraints", "other");
		setCategoryForCommand("org.eclipse.wst.validation.ValidationCommand", "other");
		setCategoryForCommand("org.eclipse.equinox.p2.ui.sdk.update", "other");
		setCategoryForCommand("org.eclipse.ui.ide.showInSystemExplorer", "other");
		setCategoryForCommand("org.eclipse.pde.ui.importFromRepository", "other");
		setCategoryForCommand("org.eclipse.pde.ui.openManifest", "other");
		setCategoryForCommand("org.eclipse.pde.ui.organizeManifest", "other");
		setCategoryForCommand("org.eclipse.pde.ui.externalizeStrings", "other");
		setCategoryForCommand("org.eclipse.pde.ui.internationalize", "other");
		setCategoryForCommand("org.eclipse.pde.ui.createAntBuildFile", "other");
		setCategoryForCommand("org.eclipse.pde.ui.updateClasspath", "other");
		setCategoryForCommand("org.eclipse.pde.ui.openDependencies", "other");
		setCategoryForCommand("org.eclipse.ui.ide.OpenMarkersView", "other");
		setCategoryForCommand("org.eclipse.ui.ide.configureFilters", "other");
		setCategoryForCommand("org.eclipse.ui.ide.configureColumns", "other");
	}

	/**
	 * Ids with fewer than four segments throw ArrayIndexOutOfBoundsException here. For example,
	 * "org.eclipse.ui.edit.copy" splits into org, eclipse, ui, edit and copy, which gives "edit".
	 */
	private void setCategoryForCommand(final String commandId)
	{
		setCategoryForCommand(commandId, commandId.split("\\.")[3]); //Category is the fourth segment of the command id
	}

	private void setCategoryForCommand(final String commandId, final String categoryName)
	{
		// For example "navigate" gives "com.dradalia.treeagepro.ui.category.navigate". The result
		// must be listed in getExploitableCommandCategories() or the command loses its category
		// later and is undefined.
		final String categoryId = MessageFormat.format("com.dradalia.treeagepro.ui.category.{0}",
			categoryName);

		// getCommand returns a handle even for an id nobody defined. For such a command getName
		// throws NotDefinedException and the catch below skips it, so ids absent from the
		// installation are ignored.
		final Command command = commandService.getCommand(commandId);
		try
		{
			// Redefining keeps the current name, description and parameters and changes only the
			// category; getCategory hands back a category object even when no category with that
			// id has been defined.
			command.define(command.getName(), command.getDescription(), commandService.getCategory(categoryId), command.getParameters());
		}
		catch (final NotDefinedException e)
		{
			//Do nothing
		}
	}

	/**
	 * Categories of commands that won't be removed.
	 */
	private static List<String> getExploitableCommandCategories()
	{
		// A new list is built on every call; the ids must match exactly the ones built in
		// setCategoryForCommand, such as "com.dradalia.treeagepro.ui.category.file".
		final List<String> categedories = new ArrayList<>();
		categedories.add("com.dradalia.treeagepro.ui.category.file");
		categedories.add("com.dradalia.treeagepro.ui.category.edit");
		categedories.add("com.dradalia.treeagepro.ui.category.options");
		categedories.add("com.dradalia.treeagepro.ui.category.help");
		categedories.add("com.dradalia.treeagepro.ui.category.search");
		categedories.add("com.dradalia.treeagepro.ui.category.window");
		categedories.add("com.dradalia.treeagepro.ui.category.diagram");
		categedories.add("com.dradalia.treeagepro.ui.category.analysis");
		categedories.add("com.dradalia.treeagepro.ui.category.navigate");
		categedories.add("com.dradalia.treeagepro.ui.category.license");
		categedories.add("com.dradalia.treeagepro.ui.category.other");

		// The PDE spy category is kept only when the platform runs in development mode, so its
		// commands are removed in a normal run.
		if (Platform.inDevelopmentMode())
			categedories.add("org.eclipse.pde.runtime.spy.commands.category"); //For development purposes
		return categedories;
	}
}
