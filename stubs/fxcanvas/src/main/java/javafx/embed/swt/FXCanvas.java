/*
 * Stand-in for javafx.embed.swt.FXCanvas (OpenJFX's SWT embedding, not published to Maven Central):
 * an SWT canvas that shows a JavaFX scene through the embedding interfaces of the served javafx-graphics
 * (com.sun.javafx.embed, com.sun.javafx.stage.EmbeddedWindow). JavaFX runs on the SWT display thread,
 * which serves as its application thread (javafx.embed.isEventThread) and shares SWT's GTK event
 * handler; the scene is rendered off screen and its pixels painted on the canvas; mouse input is
 * handed on to the scene.
 */
package javafx.embed.swt;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import javafx.scene.Scene;

import com.sun.javafx.application.PlatformImpl;
import com.sun.javafx.cursor.CursorFrame;
import com.sun.javafx.embed.AbstractEvents;
import com.sun.javafx.embed.EmbeddedSceneInterface;
import com.sun.javafx.embed.EmbeddedStageInterface;
import com.sun.javafx.embed.HostInterface;
import com.sun.javafx.stage.EmbeddedWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * An SWT control that shows a JavaFX scene.
 */
public class FXCanvas extends Canvas {

	private static boolean started;

	private Scene scene;
	private EmbeddedWindow stage;
	private volatile EmbeddedSceneInterface scenePeer;
	private volatile EmbeddedStageInterface stagePeer;
	private Point preferred = new Point(SWT.DEFAULT, SWT.DEFAULT);
	private int buttons;

	public FXCanvas(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND);
		startJavaFX(getDisplay());
		addListener(SWT.Paint, this::paint);
		addListener(SWT.Resize, e -> sizeChanged());
		addListener(SWT.Move, e -> sizeChanged());
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseMove, SWT.MouseEnter, SWT.MouseExit,
				SWT.MouseVerticalWheel }) {
			addListener(type, this::mouse);
		}
		addListener(SWT.FocusIn, e -> focus(true));
		addListener(SWT.FocusOut, e -> focus(false));
		addListener(SWT.Dispose, e -> {
			if (stage != null)
				stage.hide();
		});
	}

	/**
	 * Starts JavaFX once, on the display thread, which becomes its application thread; JavaFX's GTK
	 * events go through SWT's event handler.
	 */
	private static void startJavaFX(Display display) {
		if (started)
			return;
		started = true;
		System.setProperty("javafx.embed.isEventThread", "true");
		try {
			Field eventProc = Display.class.getDeclaredField("eventProc");
			eventProc.setAccessible(true);
			System.setProperty("javafx.embed.eventProc", String.valueOf(eventProc.getLong(display)));
		} catch (ReflectiveOperationException e) {
			// not SWT on GTK: JavaFX keeps its own handler
		}
		try {
			PlatformImpl.startup(() -> {
			});
		} catch (IllegalStateException e) {
			// already started
		}
	}

	public Scene getScene() {
		checkWidget();
		return scene;
	}

	/**
	 * Shows the scene (on this thread, JavaFX's application thread).
	 */
	public void setScene(Scene newScene) {
		checkWidget();
		if (stage == null && newScene != null) {
			stage = new EmbeddedWindow(new Host());
			stage.show();
		}
		scene = newScene;
		if (stage != null)
			stage.setScene(newScene);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT && preferred.x != SWT.DEFAULT)
			return new Point(preferred.x, preferred.y);
		return super.computeSize(wHint, hHint, changed);
	}

	private void sizeChanged() {
		Point size = getSize();
		Point location = toDisplay(0, 0);
		if (stagePeer != null) {
			stagePeer.setSize(size.x, size.y);
			stagePeer.setLocation(location.x, location.y);
		}
		if (scenePeer != null)
			scenePeer.setSize(size.x, size.y);
		redraw();
	}

	private void focus(boolean in) {
		if (stagePeer != null)
			stagePeer.setFocused(in, in ? AbstractEvents.FOCUSEVENT_ACTIVATED : AbstractEvents.FOCUSEVENT_DEACTIVATED);
	}

	/** Paints the scene's last rendered pixels. */
	private void paint(Event e) {
		Point size = getSize();
		EmbeddedSceneInterface peer = scenePeer;
		if (peer == null || size.x <= 0 || size.y <= 0)
			return;
		IntBuffer pixels = IntBuffer.allocate(size.x * size.y);
		if (!peer.getPixels(pixels, size.x, size.y))
			return;
		ImageData data = new ImageData(size.x, size.y, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[size.x];
		for (int y = 0; y < size.y; y++) {
			pixels.get(y * size.x, row);
			data.setPixels(0, y, size.x, row, 0);
		}
		Image image = new Image(getDisplay(), data);
		GC gc = e.gc;
		gc.drawImage(image, 0, 0);
		image.dispose();
	}

	private void mouse(Event e) {
		EmbeddedSceneInterface peer = scenePeer;
		if (peer == null)
			return;
		int button = switch (e.button) {
			case 1 -> AbstractEvents.MOUSEEVENT_PRIMARY_BUTTON;
			case 2 -> AbstractEvents.MOUSEEVENT_MIDDLE_BUTTON;
			case 3 -> AbstractEvents.MOUSEEVENT_SECONDARY_BUTTON;
			default -> AbstractEvents.MOUSEEVENT_NONE_BUTTON;
		};
		int type;
		switch (e.type) {
			case SWT.MouseDown -> {
				type = AbstractEvents.MOUSEEVENT_PRESSED;
				buttons |= button;
				setFocus();
			}
			case SWT.MouseUp -> {
				type = AbstractEvents.MOUSEEVENT_RELEASED;
				buttons &= ~button;
			}
			case SWT.MouseEnter -> type = AbstractEvents.MOUSEEVENT_ENTERED;
			case SWT.MouseExit -> type = AbstractEvents.MOUSEEVENT_EXITED;
			case SWT.MouseVerticalWheel -> type = AbstractEvents.MOUSEEVENT_VERTICAL_WHEEL;
			default -> type = buttons != 0 ? AbstractEvents.MOUSEEVENT_DRAGGED : AbstractEvents.MOUSEEVENT_MOVED;
		}
		Point screen = toDisplay(e.x, e.y);
		boolean shift = (e.stateMask & SWT.SHIFT) != 0, ctrl = (e.stateMask & SWT.CTRL) != 0,
				alt = (e.stateMask & SWT.ALT) != 0;
		if (type == AbstractEvents.MOUSEEVENT_VERTICAL_WHEEL) {
			peer.scrollEvent(AbstractEvents.MOUSEEVENT_VERTICAL_WHEEL, 0, -e.count, 0, 0, 40, 40, e.x, e.y, screen.x, screen.y,
					shift, ctrl, alt, false, false);
			return;
		}
		peer.mouseEvent(type, button, (buttons & AbstractEvents.MOUSEEVENT_PRIMARY_BUTTON) != 0,
				(buttons & AbstractEvents.MOUSEEVENT_MIDDLE_BUTTON) != 0,
				(buttons & AbstractEvents.MOUSEEVENT_SECONDARY_BUTTON) != 0, false, false, e.x, e.y, screen.x, screen.y,
				shift, ctrl, alt, false, type == AbstractEvents.MOUSEEVENT_PRESSED && e.button == 3);
	}

	/** The embedding's side of this canvas: JavaFX hands it the stage and scene peers and asks it to repaint. */
	private final class Host implements HostInterface {
		private final Display display = getDisplay();

		@Override
		public void setEmbeddedStage(EmbeddedStageInterface peer) {
			stagePeer = peer;
			if (peer != null && !isDisposed())
				sizeChanged();
		}

		@Override
		public void setEmbeddedScene(EmbeddedSceneInterface peer) {
			scenePeer = peer;
			if (peer != null && !isDisposed()) {
				peer.setPixelScaleFactors(1, 1);
				sizeChanged();
			}
		}

		@Override
		public boolean requestFocus() {
			return !isDisposed() && forceFocus();
		}

		@Override
		public boolean traverseFocusOut(boolean forward) {
			return true;
		}

		@Override
		public void repaint() {
			display.asyncExec(() -> {
				if (!isDisposed())
					redraw();
			});
		}

		@Override
		public void setPreferredSize(int width, int height) {
			preferred = new Point(width, height);
		}

		@Override
		public void setEnabled(boolean enabled) {
			if (!isDisposed())
				FXCanvas.this.setEnabled(enabled);
		}

		@Override
		public void setCursor(CursorFrame cursor) {
			// the canvas keeps the system cursor
		}

		@Override
		public boolean grabFocus() {
			return true;
		}

		@Override
		public void ungrabFocus() {
			// nothing grabbed
		}
	}
}
