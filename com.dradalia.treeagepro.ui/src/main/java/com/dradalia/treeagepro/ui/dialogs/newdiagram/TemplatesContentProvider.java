/*
 * Supplies the template tree for the new-diagram dialog. The constructor gathers the template
 * files in accessible workspace projects and one NewFileProvider per registered newfile
 * configuration element that can be instantiated, doing this once per instance. getChildren then
 * maps the dialog's marker strings, workspace folders and providers to their children. Default and
 * installed templates are looked up in plug-in bundles on each call rather than cached, and
 * parents are not tracked, so getParent returns null.
 */
package com.dradalia.treeagepro.ui.dialogs.newdiagram;

import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ext.NewFileProvider;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.osgi.framework.Bundle;

public class TemplatesContentProvider implements ITreeContentProvider
{

	public static final String TUTORIALS_PLUGIN_NAME = "com.dradalia.treeagepro.tutorials";

	public static final String EXTENSION_ID = "com.dradalia.treeagepro.ext.newfile";

	private final ArrayList<IResource> userTemplates = new ArrayList<>();
	private final ArrayList<NewFileProvider> providers;

	public TemplatesContentProvider()
	{
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		for (IProject project : projects)
		{
			if (project.isAccessible())
			{
				try
				{
					project.accept(new IResourceVisitor()
					{
						@Override
						public boolean visit(IResource resource) throws CoreException
						{
							// The visitor returns true for every resource so the whole project is
							// walked; the extension test ignores case.
							if (TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION.equalsIgnoreCase(resource.getFileExtension())) userTemplates
									.add(resource);
							return true;
						}
					});
				}
				catch (CoreException e)
				{
					// A project that fails to be visited is reported, and the scan goes on with
					// the next project.
					ErrorHandler.wrap(e);
				}
			}
		}
		providers = new ArrayList<>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_ID))
		{
			try
			{
				// Elements whose class can't be created are reported and skipped, so providers may
				// hold fewer entries than the registry lists.
				NewFileProvider provider = (NewFileProvider) element.createExecutableExtension("class");
				providers.add(provider);
			}
			catch (CoreException e)
			{
				ErrorHandler.wrap(e);
			}
		}
	}

	public static URL[] getTemplatesOptions()
	{
		return getTemplatesOptions(NewDiagramDialog.EMPTY_DIAGRAM);
	}

	public static URL[] getTemplatesOptions(String name)
	{
		Bundle bundle = Platform.getBundle("com.dradalia.treeagepro.ui");
		if (bundle != null)
		{
			@SuppressWarnings("unchecked")
			Enumeration<URL> entries = bundle.findEntries("/tretemplates", name + "." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION, true);
			if (entries != null)
			{
				List<URL> list = Collections.list(entries);
				return list.toArray(new URL[list.size()]);
			}
		}
		return new URL[0];
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		ArrayList<Object> list = new ArrayList<>();
		if (parentElement.equals(NewDiagramDialog.TEMPLATES_ROOT))
		{
			URL[] defaultOptions = getTemplatesOptions();
			// Without a bundled default, the BLANK_DIAGRAM marker takes its place. The installed
			// category is always listed, while the user and custom categories appear only when
			// they have content.
			if (defaultOptions.length > 0)
				Collections.addAll(list, defaultOptions);
			else
				list.add(NewDiagramDialog.BLANK_DIAGRAM);
			list.add(NewDiagramDialog.INSTALLED_TEMPLATES);
			if (!userTemplates.isEmpty())
			{
				list.add(NewDiagramDialog.USER);
			}
			if (!providers.isEmpty())
			{
				list.add(NewDiagramDialog.CUSTOM);
			}
			return list.toArray();
		}
		if (parentElement instanceof IFolder)
		{
			try
			{
				return ((IFolder) parentElement).members();
			}
			catch (CoreException e)
			{
				// An unreadable folder shows as empty instead of failing the viewer.
				return new Object[0];
			}
		}
		if (parentElement.equals(NewDiagramDialog.USER)) return userTemplates.toArray();
		if (parentElement.equals(NewDiagramDialog.INSTALLED_TEMPLATES)) return getInstalledTemplates().toArray();
		if (parentElement.equals(NewDiagramDialog.CUSTOM)) return providers.toArray();
		if (parentElement instanceof NewFileProvider)
		{
			List<NewFileProvider> nestedProviders = ((NewFileProvider) parentElement).getNestedNewFileProviders();
			if (nestedProviders != null && !nestedProviders.isEmpty()) return nestedProviders.toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element)
	{
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Builds the full child list on every call, so for the installed category this repeats the
		// bundle search.
		if (getChildren(element).length > 0) return true;
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement)
	{
		return getChildren(inputElement);
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	@SuppressWarnings("unchecked")
	ArrayList<URL> getInstalledTemplates()
	{
		ArrayList<URL> list = new ArrayList<>();
		Bundle bundle = Platform.getBundle(TUTORIALS_PLUGIN_NAME);
		if (bundle != null)
		{
			// Non-recursive search of the tutorials bundle's /templates folder; the list stays
			// empty if the bundle or any match is missing.
			Enumeration<URL> entries = bundle.findEntries("/templates", "*." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION, false);
			if (entries != null)
			{
				while (entries.hasMoreElements())
				{
					list.add(entries.nextElement());
				}
			}
		}
		return list;
	}
}
