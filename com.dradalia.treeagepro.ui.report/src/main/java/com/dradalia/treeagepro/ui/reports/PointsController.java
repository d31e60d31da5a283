/*
 * Connects the add-point button of a chart's points tab to a dialog that asks for a new point
 * within the current axis range. A confirmed point is held as a pending value and apply is called.
 * popPoint hands that value out once and clears it, so each added point is taken only once.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.report.dialogs.AddEditPointDialog;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PointsController extends JSChartBaseController<JSChartConfig> {


    public static final String ADD_POINT_BUTTON_ID = "addPointsButtonID";
    private final TreePreferencesCache prefsCache;

    private Button addPointButton;
    private AxesController axesController;
    private Optional<DoublePoint> newPoint = Optional.empty();

    public PointsController(final TreePreferencesCache prefsCache, AxesController axesController, Composite pointsTab) {
        this.prefsCache = prefsCache;
        this.axesController = axesController;
        // Only controls whose data is a String reach bind, which gets ADD_POINT_BUTTON_ID and a
        // callback that assigns the matching control to addPointButton before the listener below
        // is attached.
        bind(Collections2.filter(getControls(pointsTab), (Control control) -> control.getData() instanceof String),
                ADD_POINT_BUTTON_ID, control -> addPointButton = (Button) control);
        addPointButton.addSelectionListener((SimpleSelectionListener) this::onAddPoint);
    }

    public Optional<DoublePoint> addPoint() {

        // The dialog is given the axes controller's current range, so the point is asked for
        // within the axes as they stand when the button is clicked.
        AddEditPointDialog addPointDialog = new AddEditPointDialog(prefsCache, axesController.getRange());
        if (addPointDialog.open() == Dialog.OK) {
            return Optional.of(addPointDialog.getPoint());
        }
        return Optional.empty();
    }

    public Optional<DoublePoint> popPoint() {
        Optional<DoublePoint> point = newPoint;
        newPoint = Optional.empty();

        return point;
    }

    /**
     * Unlike calling addPoint directly, a click stores the confirmed point for popPoint and
     * triggers apply; a cancel changes nothing.
     */
    private void onAddPoint() {
        addPoint().ifPresent(point -> {
            newPoint = Optional.ofNullable(point);
            apply();
        });
    }
}
