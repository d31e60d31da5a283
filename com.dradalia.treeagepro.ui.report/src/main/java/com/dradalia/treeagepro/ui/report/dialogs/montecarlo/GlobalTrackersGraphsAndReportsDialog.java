/*
 * Lets the user pick global trackers and strategies from two checkbox tables, then opens either a
 * filtered text report or a filtered graph for the checked items. Both tables start fully checked
 * and are then reset from any filter already saved in the editor input's data provider parameters.
 * Pressing Open Report or Open Graph encodes the checked rows as comma-separated strings. It then
 * closes the dialog and runs the matching MonteCarloDataAction with those strings. Both tables are
 * registered as validating controls, and validateInput flags an error when either table has
 * nothing checked.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.GlobalTrackersFilteredGraphReport;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.GlobalTrackersFilteredTextReport;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class GlobalTrackersGraphsAndReportsDialog extends ValidatedDialog {

    private Table trackersTable;
    private Table strategiesTable;

    private final IWorkbenchPage page;
    private final IReportContextEditorInput<AnalysisParams> editorInput;
    /**
     * Keyed by strategy number. buttonPressed uses each key minus one as a row index in
     * strategiesTable, whose rows follow the order of the map's values.
     */
    private final Map<Integer, NodeInfo> strategies;
    private final List<String> globalTrackers;

    public GlobalTrackersGraphsAndReportsDialog(Map<Integer, NodeInfo> strategies, List<String> globalTrackers, IWorkbenchPage page,
            IReportContextEditorInput<AnalysisParams> editorInput) {
        // The dialog is parented to the active workbench window's shell.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        this.strategies = strategies;
        this.globalTrackers = globalTrackers;
        this.page = page;
        this.editorInput = editorInput;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Global Trackers Reports and Graphs");
        newShell.setMinimumSize(500, 400);
    }

    @Override
    protected void setShellStyle(int newShellStyle) {
        // Every requested style gets resizing added.
        super.setShellStyle(newShellStyle | SWT.RESIZE);
    }

    /**
     * setChecked sends no event, so after each row changes a Selection event with detail CHECK is
     * sent as if the user had clicked the box. This lets the table's listeners, such as
     * validation, react to All and None.
     */
    private static SelectionListener selectAll(Table tbl, boolean checked) {
        return SelectionListener.widgetSelectedAdapter((event) -> {
            for (int i = 0; i < tbl.getItemCount(); i++) {
                tbl.getItem(i).setChecked(checked);
                Event evt = new Event();
                evt.item = tbl.getItem(i);
                evt.detail = SWT.CHECK;
                tbl.notifyListeners(SWT.Selection, evt);
            }
        });
    }
    
    /**
     * Returns a check table with one row per option, each checked and carrying its option text as
     * data. All and None links check or clear every row; they are created in parent before the
     * table, so they sit above it.
     */
    public static Table createTable(Composite parent,List<String> options) {
        Composite links = new Composite(parent, SWT.NONE);
        links.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 0).spacing(10, 0).create());

        Link allLink = new Link(links, SWT.NONE);
        allLink.setText("<a>All</a>");

        Link noneLink = new Link(links, SWT.NONE);
        noneLink.setText("<a>None</a>");

        Table table = new Table(parent, SWT.V_SCROLL | SWT.BORDER | SWT.CHECK);
        for (String option : options) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(option);
            item.setChecked(true);
            item.setData(option);
        }

        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        allLink.addSelectionListener(selectAll(table, true));
        noneLink.addSelectionListener(selectAll(table, false));
        return table;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialog = (Composite) super.createDialogArea(parent);
        Group infoGroup = new Group(dialog, SWT.NONE);
        infoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        infoGroup.setText("Global Trackers Information");
        infoGroup.setLayout(new GridLayout(2, true));

        Label g = new Label(infoGroup, SWT.NONE); 
        g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        g.setText("Number of Global Trackers: " + globalTrackers.size());

        Label s = new Label(infoGroup, SWT.NONE);
        s.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        s.setText("Number of Strategies: " + strategies.size());

        Composite selectionArea = new Composite(dialog, SWT.NONE);
        selectionArea.setLayout(DialogUtilities.createNoMarginLayout(2, true));
        selectionArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Group trackers = new Group(selectionArea, SWT.NONE);
        trackers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        trackers.setText("Global Trackers Selection");
        trackers.setLayout(new GridLayout());

        trackersTable = createTable(trackers,globalTrackers);

        Group strategiesGroup = new Group(selectionArea, SWT.NONE);
        strategiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        strategiesGroup.setText("Strategies Selection");
        strategiesGroup.setLayout(new GridLayout());
        strategiesTable = createTable(strategiesGroup,strategies.values().stream().map(NodeInfo::getName).collect(Collectors.toList()));

        // Changes in either table then feed into validateInput.
        addValidatingControls(strategiesTable, trackersTable);

        // Restores a previous selection: trackers are matched by text, strategies by their 1-based
        // row position as a string. For example, "1,3" checks rows 0 and 2 and clears the rest.
        Map<String, Object> params = editorInput.getReportParameters().getDataProviderParameters();

        Object filteredStrategies = params.get("filteredStrategies");
        Object filteredTrackers = params.get("filteradGlobalTrackers");

        // Without a saved value the table stays fully checked.
        if (filteredTrackers != null) {
            List<String> trackerValues = Arrays.asList(filteredTrackers.toString().split(","));
            Arrays.stream(trackersTable.getItems()).forEach((ti) -> {
                ti.setChecked(trackerValues.contains(ti.getText()));
            });
        }

        if (filteredStrategies != null) {
            List<String> strategyValues = Arrays.asList(filteredStrategies.toString().split(","));
            IntStream.range(0, strategiesTable.getItemCount()).forEach((i) -> {
                strategiesTable.getItem(i).setChecked(strategyValues.contains(String.valueOf(i+1)));
            });
        }
        return dialog;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Open Report", true);
        createButton(parent, IDialogConstants.YES_ID, "Open Graph", false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        String id;

        // OK opens the text report and YES the graph; any other button, such as Cancel, gets the
        // default handling.
        if (buttonId == IDialogConstants.OK_ID) {
            id = "montecarlo-globaltrackers-filtered-text";
        } else if (buttonId == IDialogConstants.YES_ID) {
            id = "montecarlo-globaltrackers-filtered";
        } else {
            super.buttonPressed(buttonId);
            return;
        }

        // Trackers are joined from item data, which is the option text. Strategies are the map
        // keys whose row (key minus one) is checked; keys 1, 2, 3 with row 1 cleared give "1,3".
        // These are the same keys that createDialogArea reads back.
        ImmutableMap<String, Object> params = ImmutableMap.of(
                "filteradGlobalTrackers", Arrays.stream(trackersTable.getItems()).
                filter(TableItem::getChecked).map(t -> (String)t.getData()).
                collect(Collectors.joining(",")), 
                "filteredStrategies", strategies.keySet().stream().
                filter(key-> strategiesTable.getItems()[key-1].getChecked()).
                map(String::valueOf).collect(Collectors.joining(",")));

        // The table values are gathered above, before the dialog is closed.
        close();
        MonteCarloDataAction action;

        if (id.equals("montecarlo-globaltrackers-filtered-text")) {
            action = new GlobalTrackersFilteredTextReport(params, page, editorInput);
        } else {
            action = new GlobalTrackersFilteredGraphReport(params, page, editorInput);
        }

        action.run();

    }

    @Override
    protected void validateInput() {
        
        // A valid selection needs at least one checked row in each table.
        boolean selectionMade = Arrays.stream(trackersTable.getItems()).anyMatch(TableItem::getChecked) &&
                Arrays.stream(strategiesTable.getItems()).anyMatch(TableItem::getChecked);
        
        if (!selectionMade) {
            setErrorMessage("At least one strategy and one global tracker must be selected");
        } else {
            setErrorMessage(null);
        }
        
        // Open Graph is enabled only while the selection is valid.
        getButton(IDialogConstants.YES_ID).setEnabled(selectionMade);
    }
}
