/*
 * Lets an open report editor offer a Combine action that merges its chart with charts from other
 * open report editors. combine takes the active editor and keeps the other editors whose report
 * ids fall in the same compatibility group and that the implementation accepts. The user then
 * picks among them in a dialog. The active editor's info goes first, followed by each picked
 * editor's, and the list is passed to the implementation's combine action, which runs at once.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.report.dialogs.CombinedGraphDialog;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public interface ICombinable {

	static final String METADATA_SOURCE_MODEL 	= "metadataSourceModel";
	static final String METADATA_SERIES_NAMES	= "metadataSeriesNames";
	static final String METADATA_TABLE_NAME	= "metadataTableName";

	public String getCombinableID();
	public CombinableInfo createCombinableInfo();
	public IAction createCombineAction(IWorkbenchPage page, IReportContextEditorInput<?> input, List<CombinableInfo> list);

	/**
	 * Packaged report files are wrapped in a PackagedReportEditorInput so that a report id is
	 * available; any other input is cast, and throws ClassCastException if it is not a report
	 * context input.
	 */
	default IReportContextEditorInput<?> getContextReportEditorInput(IEditorReference editorReference) {
		IEditorInput editorInput = editorReference.getEditor(true).getEditorInput();
		
		if (editorInput instanceof IFileEditorInput) {
			// packed report hasn't reportID in RptxEditorInput and extract it into PackagedReportEditorInput
			IFileEditorInput fileInput = (IFileEditorInput) editorInput;
			return new PackagedReportEditorInput(fileInput);
		}
		return (IReportContextEditorInput<?>) editorInput;		
	}
	
	/**
	 * Restores the editor and casts it to ReportEditor, so any other editor type throws
	 * ClassCastException.
	 */
	static ICombinable getCombinable(IEditorReference editorReference) {
		ReportEditor reEditor = (ReportEditor) editorReference.getEditor(true);
		return (ICombinable) reEditor.getAdapter(ICombinable.class);
	}
	
	/**
	 * Returns an empty string when no report id is found, and that matches no group in accepts.
	 * The rptx test ignores case and tolerates a file with no extension.
	 */
	private static String getReportId(IEditorInput editorInput) {
		if (editorInput instanceof IReportContextEditorInput) {
			return ((IReportContextEditorInput) editorInput).getReportId();
		} else if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) editorInput;
			String extension = fileInput.getFile().getFileExtension();
			if (Optional.ofNullable(extension).filter(SaveFormat.RPTX.name()::equalsIgnoreCase).isPresent()) {
				return new PackagedReportEditorInput(fileInput).getReportId();
			}
		}
		return "";
	}
	
	public default boolean accepts(IEditorReference editorReference) {
		return true;
	}
	
	/**
	 * An editor whose input equals the given one is rejected. Otherwise the result is true only
	 * when both report ids share a group; e.g. partsa-survival accepts markov-partsa-survival but
	 * not partsa-hazard. An id in no group, or a failure to read the input, gives false.
	 */
	public static boolean accepts(IEditorInput input, IEditorReference editorReference) {
		
		// groups of report ids whose charts can be combined with each other
		final List<List<String>> acceptedList = List.of(
			List.of("markov-graph-survival"),
			List.of("partsa-hazard"),
			List.of("partsa-survival", "markov-partsa-survival"),
			List.of("markov-graph-state-probability", "markov-graph-state-probability-wcc"),
			List.of("probdist"),
			List.of("sensitivity-1way-CE-ICE-chart", "sensitivity-1way-CE-ICE-combined"),
			List.of("sensitivity-1way-INMB-chart", "sensitivity-1way-INMB-combined"));
		
		try {
			IEditorInput reEditorInput = editorReference.getEditorInput();
			if (input.equals(reEditorInput)) {
				return false;
			}
			String reportID = getReportId(input);
			for (List<String> reportIDs : acceptedList) {
				if (reportIDs.contains(reportID)) {
					return reportIDs.contains(getReportId(reEditorInput));
				}
			}
		} catch (PartInitException e) {
			LoggingUtil.getLog().error("", e);
		}
		return false;
	}
	
	public default void combine() {
		IWorkbenchPage page = CommonEditorsUtil.getActivePage();
		IEditorReference selectedEditorReference = (IEditorReference) page.getActivePartReference();
		ICombinable c = ICombinable.getCombinable(selectedEditorReference);
		IReportContextEditorInput editorInput = getContextReportEditorInput(selectedEditorReference);
		// The active editor drops out here because its input equals editorInput; a candidate must
		// pass both the group check and the active editor's own accepts.
		List<IEditorReference> filteredEditors = Arrays.stream(page.getEditorReferences())
				.filter(e -> accepts(editorInput, e))
				.filter(e -> c.accepts(e))
				.toList();

		CombinedGraphDialog combineDialog = new CombinedGraphDialog(filteredEditors);
		if ( combineDialog.open() == IDialogConstants.OK_ID) {
			try {

				// The active editor is placed first so its info leads the list; any failure while
				// building or running the action is logged rather than thrown.
				List<CombinableInfo> selectedCombinableList = Stream.concat(Stream.of(selectedEditorReference), combineDialog.getSelectedEditors().stream())
						.map(ICombinable::getCombinable)
						.map(ICombinable::createCombinableInfo)
						.toList();
				
				final IAction combineAction = createCombineAction(page, getContextReportEditorInput(selectedEditorReference), selectedCombinableList);
				combineAction.run();
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
	}

	public default IAction getCombineAction() {
		return new Action("Combine") {
			@Override
			public void run() {
				ICombinable.this.combine();
			}
		};

	}

}
