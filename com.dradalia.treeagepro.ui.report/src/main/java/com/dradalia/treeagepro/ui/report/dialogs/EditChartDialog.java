/*
 * Wraps a single chart axes page in a preference dialog and returns the edited axis settings.
 * EditChartDialogState is an immutable value of the manual-scale flag, x and y ranges and tick
 * count; it seeds the page, and on OK a new state is built from the page's values. openWithState
 * returns that new state after OK and an empty Optional otherwise.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.BasePreferencesManager;
import com.dradalia.treeagepro.ui.report.dialogs.pages.ChartAxesPage;
import com.dradalia.treeagepro.util.Pair;

import java.util.Optional;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class EditChartDialog extends PreferenceDialog {
    public static class EditChartDialogState {
        public final boolean isManualScale;
        /**
         * Each range is a (min, max) pair.
         */
        public final Pair<Double, Double> xScale;
        public final Pair<Double, Double> yScale;
        public final int ticksNumber;

        public EditChartDialogState(boolean isManualScale, Pair<Double, Double> xScale,
                Pair<Double, Double> yScale, int ticksNumber) {
            this.isManualScale = isManualScale;
            this.xScale = xScale;
            this.yScale = yScale;
            this.ticksNumber = ticksNumber;
        }
    }

    public EditChartDialog(Shell parentShell, EditChartDialogState state, TreePreferencesCache prefCache) {
        super(parentShell, new ChartPreferencesManager(prefCache, state));
    }

    public Optional<EditChartDialogState> openWithState() {
        if (open() == Window.OK) {
            // Reads the values back from the page through the manager, after open has returned OK.
            return Optional.of(((ChartPreferencesManager) getPreferenceManager()).getDialogState());
        }
        return Optional.empty();
    }

    private static class ChartPreferencesManager extends BasePreferencesManager {

        private final TreePreferencesCache prefCache;
        private final ChartAxesPage chartAxesPage;
        private final EditChartDialogState config;

        public ChartPreferencesManager(TreePreferencesCache prefCache,
                EditChartDialogState config) {
            this.prefCache = prefCache;
            this.config = config;

            chartAxesPage = new ChartAxesPage(config, prefCache);
            // Registers the only page under the root with this ID, so the dialog has one node.
            addNode(getRoot(), "com.dradalia.treeagepro.ui.chart.axes", chartAxesPage);
        }

        @Override
        protected Object getPreferenceStore(String pageId) {
            // Every page ID gets the same preferences cache as its store.
            return prefCache;
        }

        @Override
        protected String getConfigurationElementName() {
            return "EditChart";
        }

        /**
         * Builds a fresh state rather than changing the one passed in: x as (minX, maxX), y as
         * (minY, maxY).
         */
        public EditChartDialogState getDialogState() {
            return new EditChartDialogState(chartAxesPage.isManualScale(),
                    new Pair<>(chartAxesPage.getMinX(), chartAxesPage.getMaxX()),
                    new Pair<>(chartAxesPage.getMinY(), chartAxesPage.getMaxY()),
                    chartAxesPage.getTicksN());
        }
    }
}
