/*
 * Scans the folder of the file behind the active tree diagram editor for workbooks named with the
 * tree's base name and an underscore, ending in ".xls". Workbooks whose names match a longer
 * sibling tree's name are excluded, and the most recently modified remaining file is chosen; both
 * public methods run this full scan on each call.
 */
package com.dradalia.treeagepro.ui.editors.util.excel;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Finds the model documentation workbook of the active tree: CreateModelDocumentationHandler writes
 * it beside the tree file as "<tree name>_<template>.xls". When several templates were used, the
 * newest workbook is the one returned.
 */
public final class ModelDocumentationUtil {

	private ModelDocumentationUtil() {
	}

	public static boolean hasModelDocumentation() {
		return findModelDocumentation().isPresent();
	}

	/**
	 * @return the file system location of the workbook, or null when the active tree has none
	 */
	public static IPath getModelDocumentationPath() {
		return findModelDocumentation().map(f -> (IPath) new Path(f.getAbsolutePath())).orElse(null);
	}

	private static Optional<File> findModelDocumentation() {
		TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
		if (editor == null) {
			return Optional.empty();
		}
		IEditorInput input = editor.getEditorInput();
		// An editor not backed by a workspace file has no folder to search.
		if (!(input instanceof IFileEditorInput fileInput)) {
			return Optional.empty();
		}
		IFile treeFile = fileInput.getFile();
		IPath location = treeFile.getLocation();
		if (location == null) {
			return Optional.empty();
		}
		String baseName = treeFile.getName();
		// Requiring a dot after position 0 keeps a name like ".hidden" whole instead of reducing
		// it to an empty base name.
		if (baseName.lastIndexOf('.') > 0) {
			baseName = baseName.substring(0, baseName.lastIndexOf('.'));
		}
		String prefix = baseName + "_";
		File folder = location.removeLastSegments(1).toFile();
		File[] workbooks = folder
				.listFiles(f -> f.isFile() && f.getName().startsWith(prefix) && f.getName().endsWith(".xls")
						&& !belongsToLongerTree(f.getName(), prefix, folder, treeFile.getFileExtension()));
		// listFiles returns null when the folder cannot be read or is not a directory.
		if (workbooks == null) {
			return Optional.empty();
		}
		// An empty array yields an empty result, so callers see no documentation.
		return Arrays.stream(workbooks).max(Comparator.comparingLong(File::lastModified));
	}

	private static boolean belongsToLongerTree(String workbookName, String prefix, File folder, String extension) {
		if (extension == null) {
			return false;
		}
		String suffix = "." + extension;
		File[] trees = folder.listFiles(t -> t.isFile() && t.getName().endsWith(suffix));
		if (trees == null) {
			return false;
		}
		for (File tree : trees) {
			String other = tree.getName().substring(0, tree.getName().length() - suffix.length());
			// With trees "cost" and "cost_v2" sharing the extension, prefix "cost_" matches
			// "cost_v2_summary.xls", but that name also starts with "cost_v2_", so the workbook
			// belongs to "cost_v2".
			if (other.startsWith(prefix) && workbookName.startsWith(other + "_")) {
				return true;
			}
		}
		return false;
	}
}
