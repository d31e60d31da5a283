/*
 * Passes calls made by the chart scripts to handlers that the viewer registers through the
 * setters. Each script-facing method looks up its handler in an Optional field. With a handler, it
 * turns the script's arguments into Java values and calls the handler; without one, it does
 * nothing or returns null to the script. Pointer positions first go through toScreen, which is the
 * identity until JSBrowser's setBridge replaces it with a mapping from the web view to the screen.
 */
package com.dradalia.treeagepro.d3js;

import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import netscape.javascript.JSObject;

/**
 * What the chart scripts call in Java. JSBrowser puts it into the page as window.javaBridge; each
 * call goes to the handler the viewer set, and a call without a handler does nothing.
 */
public class JSBridge {

	/**
	 * A right-click (or another pointer action) in the chart: where it was on screen, the data
	 * coordinates under it, the chart element it hit (e.g. "x.axis", a marker's "x,y", a text
	 * box id) and the action name the script gave (e.g. "contextmenu", "contextMarker").
	 */
	public static class ContextMouseEvent {
		public final double x;
		public final double y;
		public final double domainX;
		public final double domainY;
		public final String context;
		public final String action;

		public ContextMouseEvent(double x, double y, double domainX, double domainY, String context, String action) {
			this.x = x;
			this.y = y;
			this.domainX = domainX;
			this.domainY = domainY;
			// A null context or action from the script becomes an empty string, so handlers can
			// compare them without a null check.
			this.context = context == null ? "" : context;
			this.action = action == null ? "" : action;
		}
	}

	/**
	 * Every handler starts empty, so a script call that arrives before the viewer sets its handler
	 * is dropped, or answered with null.
	 */
	private Optional<Consumer<ContextMouseEvent>> mouseEventConsumer = Optional.empty();
	private Optional<Supplier<String>> jsonDataSupplier = Optional.empty();
	private Optional<Consumer<String>> dataUpdatedConsumer = Optional.empty();
	private Optional<Consumer<Integer>> decimalPlacesConsumer = Optional.empty();
	private Optional<Function<JSObject, String>> convertToImageFunction = Optional.empty();
	private Optional<Consumer<String>> saveToImageConsumer = Optional.empty();
	private Optional<Consumer<Pair<String, double[]>>> textBoxChangeConsumer = Optional.empty();
	private Optional<Function<String, String>> onConfidenceEllipse = Optional.empty();
	private Optional<Consumer<List<Number>>> onCurrentHistogram = Optional.empty();
	private Optional<Consumer<double[]>> onCurrentInterval = Optional.empty();
	private Optional<Consumer<Double[]>> onCurrentScale = Optional.empty();
	private Optional<Consumer<Boolean>> onManualScale = Optional.empty();

	/** page coordinates to screen coordinates; set by the browser that holds the page */
	UnaryOperator<double[]> toScreen = UnaryOperator.identity();

	// - - - calls from the chart scripts

	public void contextMenu(double clientX, double clientY, double domainX, double domainY, String context, String action) {
		// The point is mapped even when no handler is set; with the identity default, a click at
		// (120, 45) reaches the handler as (120, 45).
		double[] screen = toScreen.apply(new double[] { clientX, clientY });
		mouseEventConsumer.ifPresent(c -> c.accept(new ContextMouseEvent(screen[0], screen[1], domainX, domainY, context, action)));
	}

	public String getJsonData() {
		// With no supplier set, the script receives null instead of chart data.
		return jsonDataSupplier.map(Supplier::get).orElse(null);
	}

	public void dataUpdated(String json) {
		dataUpdatedConsumer.ifPresent(c -> c.accept(json));
	}

	public void setDecimalPlaces(int decimalPlaces) {
		decimalPlacesConsumer.ifPresent(c -> c.accept(decimalPlaces));
	}

	public String convertToImage(JSObject svgNode) {
		return convertToImageFunction.map(f -> f.apply(svgNode)).orElse(null);
	}

	public void saveToImage(String data) {
		saveToImageConsumer.ifPresent(c -> c.accept(data));
	}

	public void textBoxChanged(String id, double x, double y) {
		// The handler gets the id with a new two-element array {x, y}; for example, a box moved to
		// (10, 20) yields (id, [10.0, 20.0]).
		textBoxChangeConsumer.ifPresent(c -> c.accept(new Pair<>(id, new double[] { x, y })));
	}

	public String confidenceEllipse(String request) {
		// Returns the handler's answer to the script, or null when none is set.
		return onConfidenceEllipse.map(f -> f.apply(request)).orElse(null);
	}

	/**
	 * values is a script array of numbers.
	 */
	public void currentHistogram(JSObject values) {
		onCurrentHistogram.ifPresent(c -> {
			List<Number> list = new ArrayList<>();
			// This only runs when a handler is set. The length member is read as a Number and each
			// slot is cast to Number, so a script array [3, 4.5] yields a two-element list; a
			// non-numeric element throws ClassCastException.
			int length = ((Number) values.getMember("length")).intValue();
			for (int i = 0; i < length; i++)
				list.add((Number) values.getSlot(i));
			c.accept(list);
		});
	}

	public void currentInterval(double intervalX, double intervalY) {
		// The handler receives {intervalX, intervalY} as a fresh array.
		onCurrentInterval.ifPresent(c -> c.accept(new double[] { intervalX, intervalY }));
	}

	public void currentScale(double minX, double maxX, double minY, double maxY) {
		// The values are boxed into a Double array in the order minX, maxX, minY, maxY.
		onCurrentScale.ifPresent(c -> c.accept(new Double[] { minX, maxX, minY, maxY }));
	}

	public void manualScale(boolean manual) {
		onManualScale.ifPresent(c -> c.accept(manual));
	}

	// - - - handlers set by the viewer

	public void setMouseEventConsumer(Consumer<ContextMouseEvent> consumer) {
		// Optional.ofNullable lets a null argument clear the handler; every setter below follows
		// the same rule.
		mouseEventConsumer = Optional.ofNullable(consumer);
	}

	public void setJsonDataSupplier(Supplier<String> supplier) {
		jsonDataSupplier = Optional.ofNullable(supplier);
	}

	public void setDataUpdatedConsumer(Consumer<String> consumer) {
		dataUpdatedConsumer = Optional.ofNullable(consumer);
	}

	public void setDecimalPlacesConsumer(Consumer<Integer> consumer) {
		decimalPlacesConsumer = Optional.ofNullable(consumer);
	}

	public void setConvertToImageFunction(Function<JSObject, String> function) {
		convertToImageFunction = Optional.ofNullable(function);
	}

	public void setSaveToImageConsumer(Consumer<String> consumer) {
		saveToImageConsumer = Optional.ofNullable(consumer);
	}

	public void setTextBoxChangeConsumer(Consumer<Pair<String, double[]>> consumer) {
		textBoxChangeConsumer = Optional.ofNullable(consumer);
	}

	public void setOnConfidenceEllipse(Function<String, String> function) {
		onConfidenceEllipse = Optional.ofNullable(function);
	}

	public void setOnCurrentHistogram(Consumer<List<Number>> consumer) {
		onCurrentHistogram = Optional.ofNullable(consumer);
	}

	public void setOnCurrentInterval(Consumer<double[]> consumer) {
		onCurrentInterval = Optional.ofNullable(consumer);
	}

	public void setOnCurrentScale(Consumer<Double[]> consumer) {
		onCurrentScale = Optional.ofNullable(consumer);
	}

	public void setOnManualScale(Consumer<Boolean> consumer) {
		onManualScale = Optional.ofNullable(consumer);
	}
}
