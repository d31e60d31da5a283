package com.dradalia.treeagepro.d3js;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Point2D;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

/**
 * A web view for the JavaScript charts. It loads its first page (createInitialBrowserContent) at
 * once and runs onLoad when that page has loaded. The web view lives on the JavaFX application
 * thread: this may be built on another thread, and then waits for the view to be made there;
 * executeScriptSync likewise runs its script there and waits for the result.
 */
public class JSBrowser extends StackPane {

	private static final String BRIDGE = "javaBridge";

	private final WebView webView;
	private JSBridge bridge;

	public JSBrowser(Runnable onLoad) {
		webView = onFxThread(WebView::new);
		getChildren().add(webView);
		String initialContent = createInitialBrowserContent();
		Platform.runLater(() -> {
			WebEngine engine = webView.getEngine();
			engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
				if (newState == Worker.State.SUCCEEDED) {
					// a page loaded later needs the bridge again
					if (bridge != null)
						installBridge();
				}
			});
			Runnable[] first = { onLoad };
			engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
				if (newState == Worker.State.SUCCEEDED && first[0] != null) {
					Runnable run = first[0];
					first[0] = null;
					run.run();
				}
			});
			engine.loadContent(initialContent);
		});
	}

	/**
	 * The page shown first; an empty page unless a subclass gives another.
	 */
	protected String createInitialBrowserContent() {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body></body></html>";
	}

	public WebView getWebView() {
		return webView;
	}

	public void load(String url) {
		runLater(() -> webView.getEngine().load(url));
	}

	public void setUrl(String url) {
		load(url);
	}

	public void loadContent(String html) {
		runLater(() -> webView.getEngine().loadContent(html));
	}

	/**
	 * Puts the bridge into the page as window.javaBridge, now and after each later page load.
	 */
	public void setBridge(JSBridge bridge) {
		this.bridge = bridge;
		bridge.toScreen = point -> {
			Point2D screen = webView.localToScreen(point[0], point[1]);
			return screen == null ? point : new double[] { screen.getX(), screen.getY() };
		};
		runLater(this::installBridge);
	}

	private void installBridge() {
		JSObject window = (JSObject) webView.getEngine().executeScript("window");
		window.setMember(BRIDGE, bridge);
	}

	/**
	 * Runs the script and gives its result, waiting for it when called off the JavaFX thread.
	 */
	public Object executeScriptSync(String script) {
		return onFxThread(() -> webView.getEngine().executeScript(script));
	}

	/**
	 * Runs the script later on the JavaFX thread, without its result.
	 */
	public void executeScriptAsync(String script) {
		Platform.runLater(() -> webView.getEngine().executeScript(script));
	}

	public void runLater(Runnable runnable) {
		if (Platform.isFxApplicationThread())
			runnable.run();
		else
			Platform.runLater(runnable);
	}

	private static <T> T onFxThread(java.util.function.Supplier<T> supplier) {
		if (Platform.isFxApplicationThread())
			return supplier.get();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(supplier.get());
			} catch (RuntimeException | Error e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException runtime)
				throw runtime;
			throw new IllegalStateException(e.getCause());
		}
	}
}
