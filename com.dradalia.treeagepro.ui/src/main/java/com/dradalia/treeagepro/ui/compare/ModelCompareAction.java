package com.dradalia.treeagepro.ui.compare;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.FileDialogWrapper;
import com.dradalia.treeagepro.ui.dialogs.IFileDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.TreeDiagramEditorAwareAction;
import com.dradalia.treeagepro.ui.util.DialogFilterGroup;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.internal.ui.actions.CompareAction;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action that compares the current tree with another tree file.
 *
 */
@SuppressWarnings("restriction")
public final class ModelCompareAction extends TreeDiagramEditorAwareAction {

	/**
	 * The XSLT file used to simplify the model file before compare.
	 */
	private static final String XSLT =
		"<xsl:stylesheet version=\"1.0\"  xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"  xmlns:xmi=\"http://www.omg.org/XMI\"  xmlns:tree=\"http://www.dradalia.com/modeldefs/tree\">"
	+ "  <xsl:template match=\"@xmi:id\" />"
	+ "  <xsl:template match=\"@element\" />"
	+ "  <xsl:template match=\"@key\" />"
	+ "  <xsl:template match=\"@*|node()\">"
	+ "    <xsl:copy>"
	+ "      <xsl:apply-templates select=\"@*|node()\"/>"
	+ "    </xsl:copy>"
	+ "  </xsl:template>"
	+ "  <xsl:strip-space elements=\"*\"/></xsl:stylesheet>";

	/**
	 * Creates a new action instance.
	 * @param aWorkbenchPage the active workbench page
	 */
	public ModelCompareAction(final IWorkbenchPage aWorkbenchPage) {
		super(aWorkbenchPage);
		setText("Compare With Another Tree");
	}

	@Override
	public boolean isEnabled() {
		// doRun casts the part to TreeDiagramEditor, so the action stays enabled only for that
		// editor.
		return getWorkbenchPart() instanceof TreeDiagramEditor;
	}

	@Override
	public void refresh() {
	}

	protected void doRun(final IProgressMonitor aProgressMonitor) {
		try {
			final TreeDiagramEditor part = (TreeDiagramEditor) getWorkbenchPart();
			// This assumes the editor was opened on a workspace file.
			final IFileEditorInput input = (IFileEditorInput) part.getEditorInput();
			final IFile currentFile = input.getFile();
			// Display.getCurrent() is null off the UI thread, so this must run on it.
			final Shell shell = Display.getCurrent().getActiveShell();
			// Save the model if it is dirty
			if (part.isDirty()) {
				if (MessageDialog.openConfirm(shell, "Model Is Not Saved",
						"The model must be saved before running this operation. Do you want to save it?")) {
					// The compare reads the saved file on disk, not the editor's model in memory,
					// so unsaved edits would not be compared.
					part.doSave(aProgressMonitor);
				} else {
					return;
				}
			}

			// Select the model file to compare with the current model
			final IFileDialog dialog = new FileDialogWrapper(shell, SWT.OPEN);
			dialog.setFilterPath(FileDialogs.getSavePath(currentFile, false).toOSString());
			final DialogFilterGroup filterGroup =
				FileDialogs.createFilterGroup("Tree Files", new String[] { "com.dradalia.tree",
						"com.dradalia.treeCompressed" });
			FileDialogs.setFilters(dialog, false, null, new DialogFilterGroup[] { filterGroup });

			// Any result other than 0 leaves without comparing.
			if (dialog.open() != 0) {
				return;
			}
			final File externalFile = new File(dialog.getFilePath());
			if (!externalFile.isFile()) {
				throw new RuntimeException("The file " + externalFile + " doesn't exist or is not a file");
			}

			final File currentModelFile = currentFile.getLocation().toFile();
			// Comparing a model with itself is allowed only after confirmation.
			if (currentModelFile.equals(externalFile) && !MessageDialog.openConfirm(shell, "Warning",
					"Do you want to compare the model " + currentModelFile + " with itself?")) {
				return;
			}

			// Both sides are simplified into temporary files, so the compare shows only the
			// stripped content. The current model is the first resource and the chosen file is the
			// second.
			final IResource[] resources = new IResource[] { createSimplifiedFile(aProgressMonitor, currentModelFile),
				createSimplifiedFile(aProgressMonitor, externalFile) };
			// The compare runs on these two temporary files instead of the workbench selection.
			new CompareAction() {

				// This override only calls super. Redeclaring the protected method in this package
				// is what lets the call below reach it.
				@Override
				protected void execute(IAction action) throws InvocationTargetException, InterruptedException {
					super.execute(action);
				}

				protected IResource[] getSelectedResources() {
					return resources;
				}
			}.execute(this);

		} catch (CoreException | IOException | TransformerException | InvocationTargetException
				| InterruptedException e) {
			// Checked failures are rethrown unchecked, and no compare is shown.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates a simplified version of the given model file.
	 * @param aProgressMonitor the progress monitor
	 * @param aModelFile the model file to simplify
	 * @return the temporary file
	 * @throws IOException in case of exception
	 * @throws CoreException in case of exception
	 * @throws TransformerException in case of exception
	 */
	private static IFile createSimplifiedFile(final IProgressMonitor aProgressMonitor, final File aModelFile)
			throws CoreException, IOException, TransformerException {
		// The temporary file takes the model's file name with an empty extension.
		final IFile currentSimplifiedFile =
			ResourcesManager.getInstance().createRandomTempFile(aModelFile.getName(), "", aProgressMonitor);
		simplifyModelFile(aModelFile, currentSimplifiedFile.getLocation().toFile());
		currentSimplifiedFile.setCharset(StandardCharsets.UTF_8.name(), aProgressMonitor);
		return currentSimplifiedFile;
	}

	/**
	 * Simplifies the content of a model file.
	 * @param aModelFile the model file
	 * @param aSimplifiedFile the simplified file
	 * @throws TransformerException in case of exception
	 * @throws IOException in case of exception
	 */
	private static void simplifyModelFile(final File aModelFile, final File aSimplifiedFile)
			throws IOException, TransformerException {
		final TransformerFactory factory = TransformerFactory.newInstance();
		// Do not resolve external DTDs or entities of the model file
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		// The stylesheet drops the xmi:id, element and key attributes and copies everything else.
		// Differences in those attributes alone never show in the compare.
		final StreamSource stylesheetSource = new StreamSource(new StringReader(XSLT));
		// This must be set on the factory before newTransformer. A factory that does not recognise
		// the attribute throws IllegalArgumentException.
		factory.setAttribute("indent-number", Integer.valueOf(2));
		final Transformer transformer = factory.newTransformer(stylesheetSource);
		// One element per indented line gives the text compare aligned, line-by-line differences.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Without the declaration, differences in the XML header never appear in the compare.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		try (InputStream in = Files.newInputStream(aModelFile.toPath())) {
			// Files ending in ".trez" are zip archives. Every other name is read as plain XML.
			if (aModelFile.getName().endsWith(".trez")) {
				try (ZipInputStream zin = new ZipInputStream(in)) {
					// The model is read from the first zip entry.
					zin.getNextEntry();
					transform(zin, transformer, aSimplifiedFile);
				}
			} else {
				transform(in, transformer, aSimplifiedFile);
			}
		}
	}

	/**
	 * Transforms the XML content with the passed {@link Transformer}.
	 * @param aIs the input stream representing the content to transform
	 * @param aTransformer the {@link Transformer} object used to transform the input stream
	 * @param aOutputFile the output file to transform. 
	 * @throws IOException in case of exception
	 * @throws TransformerException in case of exception
	 */
	private static void transform(InputStream aIs, final Transformer aTransformer, final File aOutputFile)
			throws IOException, TransformerException {
		final javax.xml.transform.Source source = new StreamSource(aIs);
		try (OutputStreamWriter out =
				new OutputStreamWriter(Files.newOutputStream(aOutputFile.toPath()), StandardCharsets.UTF_8)) {
			aTransformer.transform(source, new StreamResult(out));
		}
	}

}
