/*
 * Runs the static workspace folder check on three paths made in a fresh temporary folder. It
 * asserts the error message returned for each rejected path, and null for the accepted one.
 */
package com.dradalia.treeagepro.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The workspace location check that the start-up and the workspace switch run on a chosen folder. */
class PickWorkspaceDialogTest {

	@TempDir
	Path dir;

	@Test
	void workspaceCheckAcceptsOnlyFoldersMarkedAsWorkspaces() throws IOException {
		// An existing but empty directory is rejected. The passing case below differs from it only
		// by the marker file named by WS_IDENTIFIER.
		Path plain = Files.createDirectory(dir.resolve("plain"));
		assertEquals("The selected directory is not a workspace directory",
				PickWorkspaceDialog.checkWorkspaceDirectory(null, plain.toFile(), true, false));

		// A regular file gets its own message, not the workspace one.
		Path file = Files.writeString(dir.resolve("notes.txt"), "x");
		assertEquals("The selected path is not a directory",
				PickWorkspaceDialog.checkWorkspaceDirectory(null, file.toFile(), true, false));

		Path workspace = Files.createDirectory(dir.resolve("workspace"));
		Files.writeString(workspace.resolve(PickWorkspaceDialog.WS_IDENTIFIER), "version=21.2.0");
		// A null result means the folder was accepted.
		assertNull(PickWorkspaceDialog.checkWorkspaceDirectory(null, workspace.toFile(), true, false));
	}
}
