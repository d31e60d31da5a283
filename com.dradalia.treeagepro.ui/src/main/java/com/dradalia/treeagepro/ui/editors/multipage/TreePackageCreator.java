/*
 * Writes a tree diagram and the external files it references into one zip package. Inside an
 * undoable transactional command, collectEntries gathers the files to copy and rewrites the
 * subtree paths and the spreadsheet preference to paths inside the archive. The model is then
 * saved as the tree.trex entry with those rewritten paths, followed by each gathered file. A
 * finally block undoes the command and discards its redo history, so the open model returns to its
 * original paths and is marked unmodified.
 */
package com.dradalia.treeagepro.ui.editors.multipage;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreePackager;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Diagram;

public final class TreePackageCreator {
    private final Diagram diagram;

    public TreePackageCreator(Diagram diagram) {
        this.diagram = diagram;
    }

    public void createPackage(String fullFilePath) throws Exception {
        final Map<String, File> zipEntries = new HashMap<>();

        AbstractTransactionalCommand command = new AbstractTransactionalCommand(
                TransactionUtil.getEditingDomain(diagram.getElement()), Messages.dlg_TreePackageCreator_FixDocumentLinks,
                Collections.emptyList()) {
            @Override
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
                // The model edits run inside this command so they join the editing domain's
                // transaction and can be undone afterwards.
                zipEntries.putAll(collectEntries((TreeDocument) diagram.getElement()));
                return CommandResult.newOKCommandResult();
            }
        };

        OperationHistoryFactory.getOperationHistory().execute(command, null, null);
        try {
            // false truncates any existing file at the path instead of appending to it.
            try (ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(fullFilePath, false))) {
                zipStream.putNextEntry(new ZipEntry("tree.trex"));
                diagram.eResource().save(zipStream, new HashMap<>());
                // Iteration follows HashMap order, so the extra entries come after tree.trex in no
                // fixed order.
                for (Map.Entry<String, File> entry : zipEntries.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setTime(entry.getValue().lastModified());
                    TreePackager.saveZipEntry(zipStream, zipEntry, entry.getValue());
                }
            }
        } finally {
            // Runs even when writing fails, restoring the paths changed by collectEntries.
            // Disposing the contexts with flushRedo set drops the undone command so it cannot be
            // redone.
            OperationHistoryFactory.getOperationHistory().undoOperation(command, null, null);
            for (IUndoContext ctx : command.getContexts()) {
                OperationHistoryFactory.getOperationHistory().dispose(ctx, false, true, false);
            }
            // Clears the dirty flag left by the rewrite and undo, since the model ends as it
            // began.
            diagram.eResource().setModified(false);
        }
    }

    /**
     * Maps each archive path to its source file; a null tree yields an empty, immutable map.
     */
    private static Map<String, File> collectEntries(TreeDocument tree) {
        if (tree == null) {
            return Collections.emptyMap();
        }

        Map<String, File> zipEntries = new HashMap<>();
        int index = 1;
        // fix resolved root subtree
        for (TreeNode root : (List<TreeNode>) (List<?>) tree.getAllNodes()) {
            if (!SemanticUtil.isExternalSubtreeNode(root)) {
                continue;
            }

            URI subtreeURI = SubtreeEditUtil.getSubtreeDocumentURI(root);
            File file = subtreeURI == null ? null : new File(subtreeURI.toFileString());
            if (file == null || !file.exists()) {
                continue;
            }
            // index counts only subtrees whose file exists. With three external subtrees where the
            // second file is missing, the entries are subtree 1.subx and subtree 2.subx.
            String zipEntryPath = "subtrees/subtree ?.subx".replace("?", String.valueOf(index++));
            zipEntries.put(zipEntryPath, file);
            root.setResourcePath(URI.createFileURI(zipEntryPath).toString());
        }

        // The spreadsheet is matched by its lower-cased suffix: /data/Model.XLS becomes
        // spreadsheet.xls. model.xlsx matches neither suffix, so its preference is removed, as it
        // is when the file is missing; the undo in createPackage restores it.
        Preference pref = tree.getActivePreferencesSet().getIgnoreCase("dynamicLinksGeneralFile");
        if (pref != null) {
            String value = pref.getValue();
            if (value != null) {
                value = value.toLowerCase();
                String zipEntryPath = null;
                if (value.endsWith("xls")) {
                    zipEntryPath = "spreadsheet.xls";
                } else if (value.endsWith("ods")) {
                    zipEntryPath = "spreadsheet.ods";
                }
                File file = new File(pref.getValue());
                if (zipEntryPath != null && file.exists()) {
                    zipEntries.put(zipEntryPath, file);
                    pref.setValue(zipEntryPath);
                } else {
                    tree.getActivePreferencesSet().removeIgnoreCase(pref.getName());
                }
            }
        }
        return zipEntries;
    }
}
