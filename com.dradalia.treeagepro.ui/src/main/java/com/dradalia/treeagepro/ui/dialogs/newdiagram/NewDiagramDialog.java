/*
 * Shows a resizable dialog where the user picks a template for a new tree diagram from a
 * filterable, sorted tree fed by TemplatesContentProvider. The selection starts on the bundled
 * empty-tree template when one is found, and each selection change updates the message and the OK
 * button through isValid. On OK or a double click, okPressed opens a stream for the chosen file,
 * URL or provider and records whether a file should be created. Callers read getTemplate and
 * doFileCreate after the dialog closes, and the string constants are the marker elements the
 * content provider puts in the tree.
 */
package com.dradalia.treeagepro.ui.dialogs.newdiagram;

import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ext.NewFileProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class NewDiagramDialog extends TitleAreaDialog
{
	private static final int DIALOG_SIZE = 400;

	/**
	 * Viewer input passed to setInput; the content provider answers it with the top-level entries.
	 */
	public static final String TEMPLATES_ROOT = "templatesRoot";
	public static final String INSTALLED_TEMPLATES = "basicTemplates";

	/**
	 * Category markers that isFolder treats as folders, so they can't be confirmed.
	 */
	public static final String CUSTOM = "custom";
	public static final String USER = "user";
	/**
	 * Offered when no bundled empty-tree template is found; confirming it creates a file with no
	 * template stream.
	 */
	public static final String BLANK_DIAGRAM = "blankDiagram";
	public static final String EMPTY_DIAGRAM = "EmptyTree";

	/**
	 * Stream set by okPressed; it is null for a blank diagram or when opening the selection
	 * failed.
	 */
	private InputStream template;
	private FilteredTree tree;
	/**
	 * Raw SWT selection saved on each tree selection event, so it can be restored when the viewer
	 * reports its selection invalid.
	 */
	private TreeItem[] lastSelection;
	private boolean doFileCreate;

	public NewDiagramDialog(Shell parentShell)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.dlg_NewDiagramDialog_New);
		newShell.setSize(DIALOG_SIZE, DIALOG_SIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout());

		Label treeLabel = new Label(container, SWT.NONE);
		treeLabel.setText(Messages.dlg_NewDiagramDialog_Templates + ": ");

		tree = new FilteredTree(container, SWT.BORDER | SWT.SINGLE, new PatternFilter(), true, true)
		{
			//Restores the last selection when the viewer reports the current one as invalid.
			@Override
			protected TreeViewer doCreateTreeViewer(Composite pParent, int pStyle)
			{
				return new TreeViewer(pParent, pStyle)
				{
					@Override
					protected void handleInvalidSelection(ISelection invalidSelection, ISelection newSelection)
					{
						// When the viewer finds its selection invalid, the saved items are
						// selected again. If that throws, the top item is used instead, and
						// updateSelection then passes the change to the viewer's listeners.
						if (lastSelection != null)
						{
							try
							{
								tree.getViewer().getTree().setSelection(lastSelection);
							}
							catch (Exception e)
							{// fall back to the top item
								tree.getViewer().getTree().setSelection(tree.getViewer().getTree().getTopItem());
							}
							updateSelection(invalidSelection);
						}
					}

				};
			}

		};
		tree.getViewer().getTree().addSelectionListener((SimpleSelectionListener) () -> lastSelection = tree.getViewer().getTree().getSelection());
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.getViewer().setComparator(new ViewerComparator());

		tree.getViewer().setLabelProvider(new TemplatesLabelProvider(this));
		TemplatesContentProvider tcp = new TemplatesContentProvider();
		tree.getViewer().setContentProvider(tcp);
		tree.getViewer().setInput(TEMPLATES_ROOT);
		// Level 2 shows the top-level entries and the contents of each category.
		tree.getViewer().expandToLevel(2);
		tree.getViewer().setSelection(getDefaultTemplate(tcp, EMPTY_DIAGRAM + "." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION));

		// OK stays enabled only while isValid holds, so folders, category markers and providers
		// with nested providers can't be confirmed.
		tree.getViewer().addSelectionChangedListener(e -> {
			if (!isValid())
				setMessage(Messages.dlg_NewDiagramDialog_SelectATemplate, IMessageProvider.ERROR);
			else
				setMessage(Messages.dlg_NewDiagramDialog_CreateATreeDiagram, IMessageProvider.NONE);
			getButton(IDialogConstants.OK_ID).setEnabled(isValid());
		});

		// A double click on a folder does nothing, because okPressed returns early when the
		// selection is not valid.
		tree.getViewer().addDoubleClickListener(event -> okPressed());

		setTitle(Messages.dlg_NewDiagramDialog_SelectATemplate);
		setMessage(Messages.dlg_NewDiagramDialog_CreateATreeDiagram);
		return area;
	}

	private static StructuredSelection getDefaultTemplate(TemplatesContentProvider tcp, String def)
	{
		// Matching is case-insensitive and by substring of the URL path. Installed templates are
		// searched before the ui bundle's own templates, and BLANK_DIAGRAM is the fallback.
		def = def.toLowerCase();
		for (var url : tcp.getInstalledTemplates())
		{
			if (url.getPath().toLowerCase().contains(def))
				return new StructuredSelection(url);
		}
		for (var url : TemplatesContentProvider.getTemplatesOptions())
		{
			if (url.getPath().toLowerCase().contains(def))
				return new StructuredSelection(url);
		}
		return new StructuredSelection(BLANK_DIAGRAM);
	}

	private boolean isValid()
	{
		Object o = getSelectedElement();
		return o != null && !isFolder(o) && !hasNestedFileProvider(o);
	}

	private static boolean hasNestedFileProvider(Object o)
	{
		if (o instanceof NewFileProvider)
		{
			// A provider with nested providers acts as a folder for its own children, not as a
			// selectable template.
			List<NewFileProvider> providers = ((NewFileProvider) o).getNestedNewFileProviders();
			return providers != null && !providers.isEmpty();
		}
		return false;
	}

	public boolean isFolder(Object o)
	{
		return o instanceof IFolder || o.equals(INSTALLED_TEMPLATES) || o.equals(USER) || o.equals(CUSTOM);
	}

	@Override
	protected void okPressed()
	{
		if (!isValid())
			return;
		// Each branch below handles one element kind. A failed open sets template to null and
		// reports the error, but the dialog still closes with doFileCreate unchanged.
		Object selected = getSelectedElement();
		if (selected.equals(BLANK_DIAGRAM))
		{
			template = null;
			doFileCreate = true;
		}
		if (selected instanceof IFile)
		{
			try
			{
				template = ((IFile) selected).getContents();
				doFileCreate = true;
			}
			catch (CoreException e)
			{
				template = null;
				ErrorHandler.wrap(e);
			}
		}
		if (selected instanceof URL)
		{
			try
			{
				template = ((URL) selected).openStream();
				doFileCreate = true;
			}
			catch (IOException e)
			{
				template = null;
				ErrorHandler.wrap(e);
			}
		}
		if (selected instanceof NewFileProvider)
		{
			template = ((NewFileProvider) selected).getFileContents();
			// A provider that returns no contents keeps the dialog open, and doFileCreate becomes
			// false.
			doFileCreate = template != null;
			if (template == null)
				return;
		}

		super.okPressed();
	}

	public InputStream getTemplate()
	{
		return template;
	}

	private Object getSelectedElement()
	{
		return ((IStructuredSelection) tree.getViewer().getSelection()).getFirstElement();
	}

	public boolean doFileCreate()
	{
		return doFileCreate;
	}
}
