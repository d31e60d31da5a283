/*
 * Switches the figures of the given edit parts between their own colors and gray shades.
 * switchGrayscale(true) records each figure's foreground and background pair in originalColors and
 * then replaces both colors. switchGrayscale(false) restores the recorded pairs and drops the map,
 * so a false call needs a true call before it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.base.Function;
import com.dradalia.treeagepro.util.Pair;

import io.atlassian.fugue.Iterables;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;

public class GrayscaleDiagramUtil {
    private static Color toGrayscale(Color c) {
        // Plain average of the three channels, which is always 0 to 255 and is used as the index
        // into shades. For example, red 255, green 0 and blue 0 gives 85.
        int grey = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
        return shades[grey];
    }

    /**
     * One shared gray Color per level, created once in the static block with a null device and
     * reused by every instance.
     */
    private static final Color[] shades = new Color[256];

    static {
        for (int i = 0; i < 256; ++i) {
            shades[i] = new Color(null, i, i, i);
        }
    }

    private static final Function<EditPart, Iterable<IFigure>> getFigures = new Function<EditPart, Iterable<IFigure>>() {

        @Override
        public Iterable<IFigure> apply(EditPart from) {
            // Only graphical edit parts contribute a figure; others map to an empty list, so
            // flatMap skips them.
            if (from instanceof GraphicalEditPart) {
                return Collections.singletonList(((GraphicalEditPart) from).getFigure());
            }
            return Collections.emptyList();
        }
    };

    private Map<IFigure, Pair<Color, Color>> originalColors;

    public void switchGrayscale(Iterable<EditPart> diagramElements, boolean grayscale) {
        if (grayscale) {
            originalColors = new HashMap<>();
            /* Save original colors */
            for (IFigure f : Iterables.flatMap(diagramElements, getFigures)) {
                originalColors.put(f, new Pair<Color, Color>(f.getForegroundColor(),f.getBackgroundColor()));
            }
            /* Convert to grayscale */
            for (IFigure f : originalColors.keySet()) {
                f.setForegroundColor(toGrayscale(f.getForegroundColor()));
                f.setBackgroundColor(toGrayscale(f.getBackgroundColor()));
            }
        } else {
            for (Map.Entry<IFigure, Pair<Color, Color>> f : originalColors.entrySet()) {
                f.getKey().setForegroundColor(f.getValue().left());
                f.getKey().setBackgroundColor(f.getValue().right());
            }
            originalColors = null;
        }
    }

}
