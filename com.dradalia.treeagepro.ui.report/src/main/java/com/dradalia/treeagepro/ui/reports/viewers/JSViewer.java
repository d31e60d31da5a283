/*
 * Embeds a JavaFX web view (JSBrowser) in an SWT composite through an FXCanvas, and builds a
 * JavaFX context menu each time the page reports a context-mouse event through the JSBridge.
 * Callers register optional consumers with the setters. Each menu build reads whichever consumers
 * are current, so a consumer set to null drops its items from the next menu. Menu items call back
 * into those consumers, while other setters hand their callbacks straight to the bridge. Scripts
 * and page loads are forwarded to the browser, and the bridge is attached only after the page has
 * loaded.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.d3js.JSBridge;
import com.dradalia.treeagepro.d3js.JSBrowser;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swt.FXCanvas;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;

import netscape.javascript.JSObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Composite;

public final class JSViewer {
    /**
     * Ids given to the menu items, which updateContextMenu matches its map keys against;
     * TEXTBOX_EDIT_ID also serves as an action name the page can send and as the first half of the
     * pair given to the text-box consumer.
     */
    public static final String SHOW_AXES_ID = "showAxes";
    public static final String SHOW_GRIDLINES_ID = "showGridLines";
    public static final String SHOW_ZEROCROSSING_ID = "showZeroCrossing";
    public static final String TEXTBOX_EDIT_ID = "editTextBox";
    public static final String TEXTBOX_DELETE_ID = "deleteTextBox";
    public static final String ADD_POINT_ID = "addPoint";
    public static final String EDIT_POINT_ID = "editPoint";
    public static final String REMOVE_POINT_ID = "removePoint";


    /**
     * An empty Optional means no consumer is set, and getCreateMenuItems then adds no item for
     * that feature.
     */
    private Optional<Consumer<Boolean>> showAxesConsumer = Optional.empty();
    private Optional<Consumer<Boolean>> showGridLinesConsumer = Optional.empty();
    private Optional<Consumer<Boolean>> showZeroCrossingConsumer = Optional.empty();
    private Optional<Consumer<Pair<String, String>>> textboxActionConsumer = Optional.empty();
    private Optional<Consumer<String>> onPlotAction = Optional.empty();
    private Optional<Consumer<JSBridge.ContextMouseEvent>> mouseEventConsumer = Optional.empty();
    private Optional<Consumer<Pair<Double, Double>>> addPointConsumer = Optional.empty();
    private Optional<Consumer<String>> removePointConsumer = Optional.empty();
    private Optional<Consumer<String>> editPointConsumer = Optional.empty();
    /**
     * Asked on every context event for at most one extra item; the returned string is both the
     * label and the id of that item.
     */
    private Optional<Function<JSBridge.ContextMouseEvent, Optional<Pair<String, Runnable>>>> regionSpecificActionsSupplier = Optional.empty();

    /** The environment variable that names the signal a WebKit engine collects with, and a real-time signal for JavaFX's. */
    private static final byte[] GC_SIGNAL = "JSC_SIGNAL_FOR_GC\0".getBytes(), JAVAFX_GC_SIGNAL = "40\0".getBytes();

    private final Scene scene;
    /**
     * Created with the viewer, but attached to the browser only once the page has loaded.
     */
    private final JSBridge jsBridge = new JSBridge();
    private final Composite parentComposite;
    private JSBrowser browser;

    /**
     * Made on first use and reused; its items are bound to whichever list menuItems held at the
     * last show.
     */
    private ContextMenu contextMenu;
    /**
     * Replaced by a new list on each menu build, so updateContextMenu only reaches the items of
     * the latest menu.
     */
    private ObservableList<MenuItem> menuItems;

    /**
     * The parent must already have its size, because the scene is created with it. onLoad runs
     * once the page has loaded and the bridge is attached, onRefresh then runs on each resize of
     * the canvas, and initialHtml, when present, replaces the browser's default first page.
     */
    public JSViewer(final Composite parent, final Optional<Runnable> onLoad, Optional<Runnable> onRefresh, Optional<String> initialHtml) {
        // With implicit exit off, the JavaFX runtime keeps running when its last window closes, so
        // more viewers can still be created after one is disposed.
        Platform.setImplicitExit(false);

        this.parentComposite = parent;

        final FXCanvas canvas = new FXCanvas(parent, SWT.NO_SCROLL);
        Runnable onJsLoad = () -> {
            // Skipped when the viewer was disposed before the page finished loading.
            if (canvas.isDisposed())
                return;

            browser.setBridge(jsBridge);
            onLoad.ifPresent(Runnable::run);
            // The resize listener is added only after loading, so no refresh runs before the
            // bridge and onLoad are in place.
            canvas.addListener(SWT.Resize, event -> onRefresh.ifPresent(Runnable::run));
        };
        // JavaFX's web engine and the SWT browser's (WebKitGTK) each stop threads for their garbage collection with a
        // signal, by default the same one: in one process the later engine takes over the other's handler, and the JVM
        // aborts when the other collects. JavaFX's engine starts with the first web view, so that one is made with a
        // signal of its own named in the environment, which is then cleared again for browsers started later.
        boolean ownSignal = "gtk".equals(SWT.getPlatform()) && OS.getenv(GC_SIGNAL) == 0;
        // Set only on GTK and only when the variable is unset, so a value already in the
        // environment is kept and is not cleared below.
        if (ownSignal)
            OS.setenv(GC_SIGNAL, JAVAFX_GC_SIGNAL, 1);
        browser = new JSBrowser(onJsLoad){
            @Override
            protected String createInitialBrowserContent() {
                return initialHtml.orElse(super.createInitialBrowserContent());
            }
        };
        if (ownSignal)
            OS.g_unsetenv(GC_SIGNAL);
        scene = new Scene(browser, parent.getSize().x, parent.getSize().y, true, SceneAntialiasing.BALANCED);

        canvas.setScene(scene);

        // a primary click closes an open context menu
        browser.getWebView().setOnMousePressed(e -> {
            if (e.getButton() == MouseButton.PRIMARY)
                hideContextMenu();
        });
        // The menu is shown first, so the caller's mouse consumer runs while the menu is already
        // showing.
        jsBridge.setMouseEventConsumer(contextMouseEvent ->
        {
            showContextMenu(contextMouseEvent);
            mouseEventConsumer.ifPresent(consumer -> consumer.accept(contextMouseEvent));
        });
    }

    /**
     * Rebuilds the items for this event, then shows the menu at the event's x and y over the web
     * view.
     */
    private void showContextMenu(JSBridge.ContextMouseEvent contextMouseEvent) {
        if (contextMenu == null)
            contextMenu = new ContextMenu();

        // bindContent copies the new list into the menu and keeps following it, which is why the
        // axis items that the next line adds to menuItems still reach the menu.
        Bindings.bindContent(contextMenu.getItems(), getCreateMenuItems(contextMouseEvent));
        appendRegionSpecificItems(contextMouseEvent);

        contextMenu.show(browser.getWebView(), contextMouseEvent.x, contextMouseEvent.y);
        // Focus is requested on a later pulse, after show has created the menu's window, so key
        // presses go to the menu rather than the page.
        Platform.runLater(() -> {
            contextMenu.getOwnerWindow().requestFocus();
            contextMenu.requestFocus();
        });
    }

    /**
     * Sets the checked state of each item whose id is a key of updates; keys with no matching item
     * are ignored, and items whose id is absent keep their state. Every matched item must be a
     * CheckMenuItem, or the cast throws. Does nothing before the first menu is built. Example:
     * {showAxes=false} unticks Show Axes in the latest menu.
     */
    public void updateContextMenu(Map<String, Boolean> updates) {
        if (menuItems != null) {
            menuItems.forEach(it -> Optional.ofNullable(updates.get(it.getId())).ifPresent(value -> ((CheckMenuItem) it).setSelected(value)));
        }
    }

    /**
     * Picks items by substrings of the event's action. An action containing "contextMarker" gets
     * Edit Point and Remove Point, then the three check items. One containing "contextmenu" but
     * not "contextMarker" gets Add Point, then the check items. One containing neither gets Edit
     * text and Delete when it contains "contextTextBox". Each item exists only if its consumer is
     * set, and the region-specific item, if any, comes last.
     */
    private ObservableList<MenuItem> getCreateMenuItems(JSBridge.ContextMouseEvent contextMouseEvent) {

        String action = contextMouseEvent.action;
        String context = contextMouseEvent.context;

        menuItems = FXCollections.observableArrayList();

        if (action.contains("contextMarker")) {
            editPointConsumer.ifPresent(stringConsumer -> {
                MenuItem menuItem = new MenuItem("Edit Point");
                menuItem.setId(EDIT_POINT_ID);
                // The event's context string is passed as-is to identify the marker.
                menuItem.setOnAction(event -> stringConsumer.accept(context));
                menuItems.add(menuItem);
            });
            removePointConsumer.ifPresent(stringConsumer -> {
                MenuItem menuItem = new MenuItem("Remove Point");
                menuItem.setId(REMOVE_POINT_ID);
                menuItem.setOnAction(event -> stringConsumer.accept(context));
                menuItems.add(menuItem);
            });
        }

        if (action.contains("contextmenu") && !action.contains("contextMarker")) {
            addPointConsumer.ifPresent(doublesConsumer -> {
                MenuItem menuItem = new MenuItem("Add Point");
                menuItem.setId(ADD_POINT_ID);
                // Passes the event's domain coordinates, not the screen x and y that place the
                // menu.
                menuItem.setOnAction(event -> doublesConsumer.accept(new Pair<>(contextMouseEvent.domainX, contextMouseEvent.domainY)));
                menuItems.add(menuItem);
            });
        }
        if ((!action.contains("contextmenu") && !action.contains("contextMarker"))) {
            if (action.contains("contextTextBox")) {
                textboxActionConsumer.ifPresent(action1 -> {
                    MenuItem menuItem = new MenuItem("Edit text");
                    menuItem.setId(TEXTBOX_EDIT_ID);
                    menuItem.setOnAction(event -> action1.accept(new Pair<>(TEXTBOX_EDIT_ID, context)));
                    menuItems.add(menuItem);

                    MenuItem justShowMenuItem = new MenuItem("Delete");
                    justShowMenuItem.setId(TEXTBOX_DELETE_ID);
                    justShowMenuItem.setOnAction(event -> action1.accept(new Pair<>(TEXTBOX_DELETE_ID, context)));
                    menuItems.add(justShowMenuItem);
                });

            } else if (action.contains(TEXTBOX_EDIT_ID)) {
                // A text-box edit request from the page runs the edit at once and adds no item.
                textboxActionConsumer.ifPresent(action1 -> action1.accept(new Pair<>(TEXTBOX_EDIT_ID, context)));
            }
        } else {
            showAxesConsumer.ifPresent(booleanConsumer -> {
                CheckMenuItem menuItem = new CheckMenuItem("Show Axes");
                menuItem.setId(SHOW_AXES_ID);
                // Check items start ticked on every rebuild; callers use updateContextMenu to
                // match them to the chart's real state.
                menuItem.setSelected(true);
                menuItem.setOnAction(event -> booleanConsumer.accept(menuItem.isSelected()));
                menuItems.add(menuItem);
            });

            showGridLinesConsumer.ifPresent(booleanConsumer -> {
                CheckMenuItem menuItem = new CheckMenuItem("Show Grid Lines");
                menuItem.setId(SHOW_GRIDLINES_ID);
                menuItem.setSelected(true);
                menuItem.setOnAction(event -> booleanConsumer.accept(menuItem.isSelected()));
                menuItems.add(menuItem);
            });

            showZeroCrossingConsumer.ifPresent(booleanConsumer -> {
                CheckMenuItem menuItem = new CheckMenuItem("Show Zero Crossing");
                menuItem.setId(SHOW_ZEROCROSSING_ID);
                menuItem.setSelected(true);
                menuItem.setOnAction(event -> booleanConsumer.accept(menuItem.isSelected()));
                menuItems.add(menuItem);
            });
        }

        regionSpecificActionsSupplier.flatMap(it -> it.apply(contextMouseEvent)).ifPresent(stringRunnablePair -> {
            MenuItem menuItem = new MenuItem(stringRunnablePair.left());
            menuItem.setId(stringRunnablePair.left());
            menuItem.setOnAction(event -> stringRunnablePair.right().run());
            menuItems.add(menuItem);
        });
        return menuItems;
    }

    /**
     * The plot-action consumer is read at click time, so one set after the menu was built is still
     * used; it receives the item's id, "x.axis" or "y.axis".
     */
    private void setPlotAction(MenuItem menuItem) {
        menuItem.setOnAction(event -> onPlotAction.ifPresent(stringConsumer -> stringConsumer.accept(menuItem.getId())));
    }

    /**
     * Adds one Format Axis item when the event's context is "x.axis" or "y.axis"; any other
     * context adds nothing. Earlier axis items are removed first, so the list holds at most one.
     * Runs after the list is bound, so the change reaches the shown menu.
     */
    private void appendRegionSpecificItems(JSBridge.ContextMouseEvent contextMouseEvent) {
        menuItems.removeIf(menuItem -> "x.axis".equals(menuItem.getId()));
        menuItems.removeIf(menuItem -> "y.axis".equals(menuItem.getId()));
        String context = contextMouseEvent.context;
        // A switch on a String throws NullPointerException for a null context, so every event
        // needs one.
        switch (context) {
            case "x.axis":
                if (menuItems.filtered(menuItem -> context.equals(menuItem.getId())).isEmpty()) {
                    MenuItem xaxis = new MenuItem("Format Axis");
                    xaxis.setId(context);
                    setPlotAction(xaxis);
                    menuItems.add(xaxis);
                }
                break;
            case "y.axis":
                if (menuItems.filtered(menuItem -> context.equals(menuItem.getId())).isEmpty()) {
                    MenuItem yaxis = new MenuItem("Format Axis");
                    yaxis.setId(context);
                    setPlotAction(yaxis);
                    menuItems.add(yaxis);
                }
                break;
            default:
        }
    }

    /**
     * Does nothing when no menu was ever made or the menu is already hidden.
     */
    public void hideContextMenu() {
        if (contextMenu != null && contextMenu.isShowing())
            contextMenu.hide();
    }


    public void load(String url) {
        browser.load(url);
    }

    public void loadContent(String html) {
        browser.loadContent(html);
    }

    public void runLater(Runnable r) {
        browser.runLater(r);
    }

    /**
     * Null or empty scripts are skipped, and null is returned in every case, because the script's
     * result is not passed back.
     */
    public Object executeScriptAsync(String js) {
        if (Strings.isNullOrEmpty(js))
            return null;

        browser.executeScriptAsync(js);
        return null;
    }

    /**
     * Returns the browser's result. It returns null for a null or empty script, and also once the
     * parent composite is disposed, where a warning is logged instead of running the script.
     */
    public Object executeScriptSync(String js) {
        if (Strings.isNullOrEmpty(js))
            return null;

        if (parentComposite.isDisposed()) {
            LoggingUtil.getLog().warn("Attempting to run a script on a viewer that already disposed.");
            return null;
        }

        return browser.executeScriptSync(js);
    }

    /**
     * The parent composite's size, from which the scene was sized at creation.
     */
    public Point getSize() {
        return parentComposite.getSize();
    }

    /**
     * This setter and the other Optional-backed setters store null as empty, so that feature's
     * item is left out of menus built afterwards.
     */
    public void setOnShowAxes(Consumer<Boolean> showAxesConsumer) {
        this.showAxesConsumer = Optional.ofNullable(showAxesConsumer);
    }

    public void setOnShowGridLines(Consumer<Boolean> showGridLinesConsumer) {
        this.showGridLinesConsumer = Optional.ofNullable(showGridLinesConsumer);
    }

    public void setOnShowZeroCrossing(Consumer<Boolean> showZeroCrossingConsumer) {
        this.showZeroCrossingConsumer = Optional.ofNullable(showZeroCrossingConsumer);
    }

    public void setOnManualScale(Consumer<Boolean> setter) {
        // This setter and the other jsBridge setters hand the callback straight to the bridge; the
        // viewer keeps no field for it.
        jsBridge.setOnManualScale(setter);
    }

    public void setOnCurrentScale(Consumer<Double[]> setter) {
        jsBridge.setOnCurrentScale(setter);
    }

    public void setOnCurrentInterval(Consumer<double[]> setter) {
        jsBridge.setOnCurrentInterval(setter);
    }

    public void setOnCurrentHistogram(Consumer<List<Number>> setter) {
        jsBridge.setOnCurrentHistogram(setter);
    }

    public void setOnDefaultDecimalPlaces(Consumer<Integer> setter) {
        jsBridge.setDecimalPlacesConsumer(setter);
    }

    public void setOnConfidenceEllipse(Function<String, String> onConfidenceEllipse) {
        jsBridge.setOnConfidenceEllipse(onConfidenceEllipse);
    }

    public void setOnSaveImage(Consumer<String> onSaveImage) {
        jsBridge.setSaveToImageConsumer(onSaveImage);
    }

    public void setConvertToImageFunction(Function<JSObject, String> convertToImageFunction) {
        jsBridge.setConvertToImageFunction(convertToImageFunction);
    }

    public void setOnPlotAction(Consumer<String> consumer) {
        // Optional.of throws NullPointerException on null, whereas the other setters here store
        // null as empty.
        onPlotAction = Optional.of(consumer);
    }

    public void setOnTextBoxAction(Consumer<Pair<String, String>> consumer) {
        textboxActionConsumer = Optional.ofNullable(consumer);
    }

    public void setDataSupplier(Supplier<String> supplier) {
        jsBridge.setJsonDataSupplier(supplier);
    }

    public void setTextBoxChangeConsumer(Consumer<Pair<String, double[]>> consumer) {
        jsBridge.setTextBoxChangeConsumer(consumer);
    }

    public void setMouseEventsConsumer(Consumer<JSBridge.ContextMouseEvent> mouseEventsConsumer){
        mouseEventConsumer = Optional.ofNullable(mouseEventsConsumer);
    }

    public void setRegionSpecificActionsSupplier(Function<JSBridge.ContextMouseEvent, Optional<Pair<String, Runnable>>> supplier) {
        regionSpecificActionsSupplier = Optional.ofNullable(supplier);
    }

    public void setDataUpdatedConsumer(Consumer<String> consumer) {
        jsBridge.setDataUpdatedConsumer(consumer);
    }

    public void setOnExitAction(Runnable exitAction) {
        // Replaces any earlier key handler on the web view; only Escape runs the action.
        browser.getWebView().setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ESCAPE)
                exitAction.run();
        });
    }

    public void setOnAddPoint(Consumer<Pair<Double, Double>> addPointConsumer) {
        this.addPointConsumer = Optional.ofNullable(addPointConsumer);
    }

    public void setOnRemovePoint(Consumer<String> removePointConsumer) {
        this.removePointConsumer = Optional.ofNullable(removePointConsumer);
    }

    public void setOnEditPoint(Consumer<String> editPointConsumer) {
        this.editPointConsumer = Optional.ofNullable(editPointConsumer);
    }
}
