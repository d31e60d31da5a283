/*
 * Supplies icons and labels for the template choices of NewDiagramDialog. Its elements mix plain
 * string keys ("blankDiagram", "basicTemplates", "custom", "user"), template URLs, workspace
 * files, folders and projects, and NewFileProvider extensions. getImage chooses between a fixed
 * tree-document icon, a provider's own icon and the workbench folder or file icon, and asks the
 * dialog whether an element counts as a folder. getText maps the string keys to localized messages
 * and builds names from paths, removing the template extension.
 */
package com.dradalia.treeagepro.ui.dialogs.newdiagram;

import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ext.NewFileProvider;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class TemplatesLabelProvider extends LabelProvider {
	/**
	 * Owning dialog; it is used only for its isFolder test when choosing icons.
	 */
	private final NewDiagramDialog dialog;

	public TemplatesLabelProvider(NewDiagramDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Image getImage(Object element) {
		// Starts from the workbench's shared file icon. This id and descriptor stay in effect
		// unless a later branch replaces them.
		String id = "IMG_OBJ_FILE";
		ImageDescriptor descriptor = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(id);
		boolean useDefaultIcon = false;
		if (element instanceof NewFileProvider) {
			// The provider's name becomes the id passed to getImageFromRegistry along with the
			// provider's descriptor.
			id = ((NewFileProvider) element).getName();
			descriptor = (ImageDescriptor) ((NewFileProvider) element).getImageDescriptor();
			if (descriptor == null) {
				useDefaultIcon = true;
			}
		}
		
		// The blank entry, template URLs and workspace template files all get the same
		// tree-document icon from the Activator.
		if (element.equals("blankDiagram")) {
			useDefaultIcon = true;
		}
		if (element instanceof URL) {
			useDefaultIcon = true;
		}
		if (element instanceof IFile) {
			useDefaultIcon = true;
		}
		final Image image;
		if (useDefaultIcon) {
			image = Activator.getDefault().getImage("platform:/plugin/com.dradalia.model.tree.edit/icons/full/obj16/TreeDocument.png");
		} else {
			// Elements the dialog treats as folders, the "custom" and "user" keys, projects, and
			// anything left without a descriptor get the shared folder icon. Any other element
			// keeps the file icon or the provider's own icon.
			if (dialog.isFolder(element) ||
					element.equals("custom") ||
					element instanceof IProject ||
					element.equals("user") ||
					descriptor==null) {
				id = "IMG_OBJ_FOLDER";
				descriptor = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(id);
			}
			image = DradaLiaIconProvider.getImageFromRegistry(descriptor, id);
		}
		return image;
	}

	@Override
	public final String getText(Object element) {
		if (element.equals("blankDiagram")) {
			// The blank entry's label starts with a space, and the URL branch below builds the
			// same string, so both read alike.
			return " " + Messages.dlg_TemplatesLabelProvider_BlankTreeDiagram;
		}
		else if (element.equals("basicTemplates")) {
			return Messages.dlg_TemplatesLabelProvider_InstalledTemplates;
		} 
		else if (element.equals("custom")) {
			return Messages.TemplatesLabelProvider_customTemplate;
		}
		 else if (element.equals("user")) {
			return Messages.TreeDiagramEditor_MyTemplates;
		}
		else if (element instanceof URL) {
			try {
				String filename = new Path(((URL) element).toURI().getPath()).lastSegment();
				// The prefix test ignores case, so a template file named, for example,
				// "emptytree_basic" is labelled as the blank diagram rather than by its file name.
				if (filename.toLowerCase().startsWith("EmptyTree".toLowerCase())) {
					return " " + Messages.dlg_TemplatesLabelProvider_BlankTreeDiagram;	
				} else {
					return cutTemplateExtension(filename);
				}
			} catch (URISyntaxException e) {
				return null;
			}
		} 
		else if (element instanceof IFile) {
			return cutTemplateExtension(((IFile) element).getFullPath().lastSegment());
		}
		else if (element instanceof IFolder) {
			return ((IFolder) element).getFullPath().lastSegment();
		} 
		else if (element instanceof IProject) {
			return ((IProject) element).getName();
		} 
		else if (element instanceof NewFileProvider) {
			return ((NewFileProvider) element).getName();
		}
		// Any other element type has no label.
		return null;
	}

	/**
	 * Strips one trailing "." plus the template extension, and the match is case-sensitive. For
	 * example, "Cohort." + TRETEMPLATE_EXTENSION gives "Cohort", while a name with a different or
	 * upper-cased extension comes back unchanged.
	 */
	private String cutTemplateExtension(String filename) {
		String returnString = filename;
		int length = returnString.length();
		if (returnString.endsWith("." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION)) {
			returnString =  returnString.substring(0, length - ("." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION).length());
		}
		return returnString;
	}

}
