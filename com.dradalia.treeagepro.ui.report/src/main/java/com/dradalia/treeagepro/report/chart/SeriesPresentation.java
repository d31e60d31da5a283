package com.dradalia.treeagepro.report.chart;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * How one chart series is drawn: its marker (size, fill colour, shape and outline width) and its
 * line (colour, width and dash pattern). A size or line width of 0 hides the marker or the line.
 * toString gives the object literal the chart scripts read.
 */
public class SeriesPresentation implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The colours offered for series, named as the web colours they are. */
    public enum PaletteColor {
        BLUE("Blue", 0, 0, 255),
        RED("Red", 255, 0, 0),
        LIME_GREEN("Lime Green", 50, 205, 50),
        GOLDEN_ROD("Golden Rod", 218, 165, 32),
        VIOLET("Violet", 238, 130, 238),
        MAGENTA("Magenta", 255, 0, 255),
        BROWN("Brown", 165, 42, 42),
        PERU("Peru", 205, 133, 63),
        CRIMSON("Crimson", 220, 20, 60),
        DODGER_BLUE("Dodger Blue", 30, 144, 255),
        DARK_GRAY("Dark Gray", 169, 169, 169),
        BLACK("Black", 0, 0, 0),
        WHITE("White", 255, 255, 255);

        private final String name;
        private final JSColor color;

        PaletteColor(String name, int r, int g, int b) {
            this.name = name;
            this.color = new JSColor(new int[] { r, g, b });
        }

        public String getName() {
            return name;
        }

        public JSColor get() {
            return color;
        }

        /**
         * The series palette: every colour but white, in order.
         */
        public static List<PaletteColor> getAllColors() {
            return Arrays.stream(values()).filter(c -> c != WHITE).toList();
        }

        /**
         * The palette colour for series number i; the palette repeats past its end.
         */
        public static PaletteColor getColor(int i) {
            List<PaletteColor> all = getAllColors();
            return all.get(Math.floorMod(i, all.size()));
        }

        /**
         * The palette colour with this RGB value, or null if there is none.
         */
        public static PaletteColor getColor(JSColor color) {
            return Arrays.stream(values()).filter(c -> c.color.equals(color)).findFirst().orElse(null);
        }

        /**
         * The palette colour with this name, or null if there is none.
         */
        public static PaletteColor getColor(String name) {
            return Arrays.stream(values()).filter(c -> c.name.equals(name)).findFirst().orElse(null);
        }
    }

    /** Marker shapes; the chart scripts draw them with the d3 symbol of the same name. */
    public enum Symbol {
        CIRCLE("Circle"), SQUARE("Square"), TRIANGLE("Triangle"), DIAMOND("Diamond"), CROSS("Cross"), STAR("Star"), WYE("Wye");

        private final String name;

        Symbol(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The shape for series number i; the shapes repeat past the last.
         */
        public static Symbol getSymbol(int i) {
            return values()[Math.floorMod(i, values().length)];
        }
    }

    private final int size;
    private final JSColor symbolColor;
    private final Symbol shape;
    private final int strokeWidth;
    private final JSColor lineColor;
    private final int lineWidth;
    private final String dashArray;
    private final boolean hidden;

    @JsonCreator
    public SeriesPresentation(@JsonProperty("size") int size, @JsonProperty("symbolColor") JSColor symbolColor,
            @JsonProperty("shape") Symbol shape, @JsonProperty("strokeWidth") int strokeWidth,
            @JsonProperty("lineColor") JSColor lineColor, @JsonProperty("lineWidth") int lineWidth,
            @JsonProperty("dashArray") String dashArray, @JsonProperty("hidden") boolean hidden) {
        this.size = size;
        this.symbolColor = symbolColor;
        this.shape = shape;
        this.strokeWidth = strokeWidth;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.dashArray = dashArray;
        this.hidden = hidden;
    }

    public SeriesPresentation(int size, JSColor symbolColor, Symbol shape, int strokeWidth, JSColor lineColor, int lineWidth) {
        this(size, symbolColor, shape, strokeWidth, lineColor, lineWidth, null, false);
    }

    public SeriesPresentation(int size, PaletteColor symbolColor, Symbol shape, int strokeWidth, PaletteColor lineColor, int lineWidth,
            String dashArray, boolean hidden) {
        this(size, symbolColor.get(), shape, strokeWidth, lineColor.get(), lineWidth, dashArray, hidden);
    }

    public SeriesPresentation(int size, PaletteColor symbolColor, Symbol shape, int strokeWidth, PaletteColor lineColor, int lineWidth) {
        this(size, symbolColor.get(), shape, strokeWidth, lineColor.get(), lineWidth);
    }

    /** Markers only: the line takes the marker colour and is hidden. */
    public SeriesPresentation(int size, JSColor symbolColor, Symbol shape, int strokeWidth) {
        this(size, symbolColor, shape, strokeWidth, symbolColor, 0);
    }

    public SeriesPresentation(int size, PaletteColor symbolColor, Symbol shape, int strokeWidth) {
        this(size, symbolColor.get(), shape, strokeWidth);
    }

    /** Markers only, outlined when the fill is white. */
    public SeriesPresentation(int size, PaletteColor symbolColor, Symbol shape) {
        this(size, symbolColor, shape, symbolColor == PaletteColor.WHITE ? 1 : 0);
    }

    /** A line only, without markers. */
    public SeriesPresentation(PaletteColor lineColor, int lineWidth) {
        this(0, lineColor, Symbol.CIRCLE, 0, lineColor, lineWidth);
    }

    public int getSize() {
        return size;
    }

    public JSColor getSymbolColor() {
        return symbolColor;
    }

    public Symbol getShape() {
        return shape;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public JSColor getLineColor() {
        return lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    @JsonProperty("dashArray")
    public String dashArray() {
        return dashArray;
    }

    @JsonProperty("hidden")
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "{size: %d, symbolColor: \"%s\", shape: \"%s\", strokeWidth: %d, lineColor: \"%s\", lineWidth: %d, dashArray: %s, hidden: %b}",
                size, symbolColor.getRGBColorString(), shape.getName(), strokeWidth, lineColor.getRGBColorString(), lineWidth,
                dashArray == null ? "null" : "\"" + dashArray + "\"", hidden);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SeriesPresentation other && size == other.size && Objects.equals(symbolColor, other.symbolColor)
                && shape == other.shape && strokeWidth == other.strokeWidth && Objects.equals(lineColor, other.lineColor)
                && lineWidth == other.lineWidth && Objects.equals(dashArray, other.dashArray) && hidden == other.hidden;
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, symbolColor, shape, strokeWidth, lineColor, lineWidth, dashArray, hidden);
    }
}
