/*
 * Checks the installation path panel's folder-name rule against resources loaded from a freshly
 * compiled installer jar. A helper thread closes the panel's Swing message dialogs and records
 * their texts. This lets validation run with no user present, and lets the test assert both the
 * result and the message shown.
 */
package com.dradalia.treeagepro.installer.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dradalia.treeagepro.installer.InstallerBuild;
import com.izforge.izpack.api.data.LocaleDatabase;
import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.core.container.DefaultContainer;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.core.factory.DefaultObjectFactory;
import com.izforge.izpack.core.handler.AutomatedPrompt;
import com.izforge.izpack.core.resource.ResourceManager;
import com.izforge.izpack.core.rules.ConditionContainer;
import com.izforge.izpack.core.rules.RulesEngineImpl;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.util.Platform;
import com.izforge.izpack.util.PlatformModelMatcher;
import com.izforge.izpack.util.Platforms;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The install folder rule of the installation path panel, with the panel built from the compiled installer's
 * resources (user input spec, messages).
 */
class InstallationPathPanelTest {

	/**
	 * Not static, so each test gets its own folder and compiles its own installer there.
	 */
	@TempDir
	Path work;

	private ResourceManager resources;

	@Test
	void refusesAFolderWhoseNameDoesNotBeginWithDradaLia() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the panel and its message are Swing");
		Files.createDirectories(work.resolve("program/configuration"));
		Files.createDirectories(work.resolve("program/plugins"));
		Path installer = InstallerBuild.build(work.resolve("program"), work.resolve("installer.jar"));
		// The class loader has a null parent, so resource lookups find the installer jar's
		// resources rather than the test classpath.
		resources = new ResourceManager(new URLClassLoader(new URL[] { installer.toUri().toURL() }, null));

		List<Object> messages = new ArrayList<>();
		// Polls every 50 ms for a showing JDialog, keeps its JOptionPane message and disposes it,
		// so a modal message cannot hold up validation. The loop ends when the thread is
		// interrupted.
		Thread closer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog dialog && dialog.isShowing()) {
						messages.add(((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
						dialog.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			// The last folder here is "Pro", so the rule rejects it, and the message quotes the
			// whole path.
			assertFalse(validated(work.resolve("dradalia/Pro")));
			assertEquals(List.of("The name of the installation folder must begin with DradaLia: " + work.resolve("dradalia/Pro")), messages);

			// A passing path must show no message, so the count stays at the one from the rejected
			// path.
			assertTrue(validated(work.resolve("opt/DradaLiaPro")));
			assertEquals(1, messages.size());
		} finally {
			// Stops the closer whether or not an assertion failed, so it does not outlive the
			// test.
			closer.interrupt();
		}
	}

	/** Validates the panel as the installer shows it for an install folder already chosen. */
	private boolean validated(Path path) throws Exception {
		Platform platform = new Platforms().getCurrentPlatform();
		// A fresh install data object for each call, so nothing from one validation carries into
		// the next.
		GUIInstallData installData = new GUIInstallData(new DefaultVariables(), platform);
		installData.setMessages(new LocaleDatabase(resources.getInputStream("CustomLangPack.xml_eng"), null));
		installData.setInstallPath(path.toString());
		DefaultContainer container = new DefaultContainer();
		Panel panel = new Panel();
		panel.setClassName(InstallationPathPanel.class.getName());
		panel.setPanelId("InstallationPathPanel");
		// Built with no installer frame; isValidated returns the rule's verdict for the install
		// path set above.
		return new InstallationPathPanel(panel, null, installData, resources,
				new RulesEngineImpl(installData, new ConditionContainer(container), platform),
				new DefaultObjectFactory(container), new PlatformModelMatcher(new Platforms(), platform),
				new AutomatedPrompt()).isValidated();
	}
}
