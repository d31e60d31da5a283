/*
 * Stand-in for javafx.embed.swt.FXCanvas (OpenJFX's SWT embedding, not published to Maven Central):
 * the canvas is an SWT_AWT host holding the served JavaFX Swing embedding, JFXPanel, which shows
 * the scene. SWT_AWT needs an X11 display on Linux.
 */
package javafx.embed.swt;

import java.awt.BorderLayout;
import java.awt.Frame;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * An SWT control that shows a JavaFX scene.
 */
public class FXCanvas extends Canvas {

	private final JFXPanel panel;
	private volatile Scene scene;

	public FXCanvas(Composite parent, int style) {
		super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
		// Creating the panel starts the JavaFX runtime.
		panel = new JFXPanel();
		Frame frame = SWT_AWT.new_Frame(this);
		frame.setLayout(new BorderLayout());
		frame.add(panel, BorderLayout.CENTER);
		addListener(SWT.Dispose, e -> SwingUtilities.invokeLater(frame::dispose));
	}

	public Scene getScene() {
		checkWidget();
		return scene;
	}

	/**
	 * Shows the scene; it is attached on the JavaFX application thread.
	 */
	public void setScene(Scene newScene) {
		checkWidget();
		scene = newScene;
		if (Platform.isFxApplicationThread())
			panel.setScene(newScene);
		else
			Platform.runLater(() -> panel.setScene(newScene));
	}
}
