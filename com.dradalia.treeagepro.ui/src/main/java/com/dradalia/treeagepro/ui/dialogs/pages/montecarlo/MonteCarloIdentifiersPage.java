/*
 * Lets the user choose which tree variables are saved as identifying values with simulation
 * results, along with a free-text analysis comment. fillFields reads the stored identifiers,
 * splits the document's variables into an available list and a selected list, and drops
 * identifiers that name no variable. The two lists are the viewers' inputs, so the move buttons
 * edit them in place and then call refreshTables to redraw both tables and reset button states.
 * saveFields rebuilds the identifier list from the selected variables' name IDs. createControls
 * must run before fillFields, which must run before saveFields, because they set the widgets and
 * the identifiers field those methods use.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.montecarlo;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.AnalysisUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.Splitter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class MonteCarloIdentifiersPage extends TreePreferencesPage {
    /**
     * Each variable is in either this list or selectedTreeVars, never both; the move buttons keep
     * that split by removing from one list whenever they add to the other.
     */
    private final List<Variable> availableTreeVars = new ArrayList<>();
    private final List<Variable> selectedTreeVars = new ArrayList<>();
    private TableViewer selectedVarsViewer;
    private TableViewer availableVarsViewer;
    private Button buttonRemoveVar;
    private Button buttonRemoveAllVars;
    private Button buttonAddVar;
    private Button buttonAddAllVars;

    private final TreeDocument document;
    /**
     * Assigned in fillFields only, so saveFields relies on fillFields having run first.
     */
    private AnalysisUtil.IdentifyingVariables identifiers;
    private Text commentText;

    public MonteCarloIdentifiersPage(final TreeDocument _document) {
        super(Messages.dlg_AdvancedMonteCarloIdentsPage_PageName);
        document = _document;
    }

    @Override
    protected Control createControls(Composite container) {
        container.setLayout(new GridLayout());
        createVariablesArea(container);
        return container;
    }

    @Override
    protected void saveFields() {
        setValue("analysisComment", commentText.getText());
        // Clearing first and re-adding in list order makes the saved identifiers follow the
        // selected table's order, not the order they were loaded in.
        identifiers.getIdents().clear();
        for(Variable var :selectedTreeVars) {
            identifiers.getIdents().add(var.getNameID());
        }
        // Called only after the list is rebuilt, so it sees the final set of identifiers.
        identifiers.setPrefs();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void fillFields() {
        commentText.setText(get("analysisComment"));

        identifiers = new AnalysisUtil.IdentifyingVariables(getPrefSet());
        availableTreeVars.clear();
        selectedTreeVars.clear();
        // Every document variable starts as available; the loop below moves the ones that were
        // stored as identifiers.
        for (final Object var : document.getVariables()) {
            availableTreeVars.add((Variable) var);
        }
        final List<String> invalidIdents = new ArrayList<>();
        // The double cast through raw List reads the identifiers as strings, which is why the
        // method carries @SuppressWarnings("unchecked").
        for (final String ident : (List<String>) (List) identifiers.getIdents()) {
            // For example, stored identifiers "a" and "b" with only a variable "a" in the document
            // put "a" in the selected list and "b" in invalidIdents.
            final Variable var = document.findVariable(ident);
            if (var != null) {
                selectedTreeVars.add(var);
                availableTreeVars.remove(var);
            }
            else {
                invalidIdents.add(ident);
            }
        }
        // Removal happens after the loop above has finished, because that loop is iterating over
        // this same list.
        for (final String ident : invalidIdents) {
            identifiers.getIdents().remove(ident);
        }
        // The lists were changed directly rather than through the viewers, so the tables show
        // nothing new until they are refreshed.
        refreshTables();
    }

    /**
     * Update button enablement states
     */
    private void updateVariableButtons() {
        // Single-move buttons depend on the current table selection, while the move-all buttons
        // depend only on whether their source list is empty.
        buttonAddVar.setEnabled(availableVarsViewer.getTable().getSelection().length > 0);
        buttonRemoveVar.setEnabled(selectedVarsViewer.getTable().getSelection().length > 0);
        buttonAddAllVars.setEnabled(availableTreeVars.size() > 0);
        buttonRemoveAllVars.setEnabled(selectedTreeVars.size() > 0);
    }

    private void refreshTables() {
        selectedVarsViewer.refresh();
        availableVarsViewer.refresh();
        // Buttons are updated after both refreshes, because a refresh can change which rows are
        // still selected.
        updateVariableButtons();
    }

    private void createVariablesArea(Composite parent) {
        // The left pane holds the two variable tables; the right pane holds the comment box.
        final Splitter splitter = new Splitter(parent, SWT.VERTICAL);
        splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Composite left = DialogUtilities.createComposite(splitter);
        final Composite right = DialogUtilities.createComposite(splitter);

        final Group variablesGroup = new Group(left, SWT.NONE);
        variablesGroup.setText(Messages.dlg_MonteCarloSimulationSetupDialog_Model);
        variablesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        variablesGroup.setLayout(new GridLayout(3, false));

        final Group commentGroup = new Group(right, SWT.NONE);
        commentGroup.setText(Messages.dlg_AnalysisIdentifierComment_Group);
        commentGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        commentGroup.setLayout(new GridLayout());

        commentText = DialogUtilities.createTextAreaAndLabel(commentGroup, Messages.dlg_AnalysisIdentifierComment_Label);
        commentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ((GridData)commentText.getLayoutData()).minimumHeight = 150;
        ((GridData)commentText.getLayoutData()).minimumWidth = 400;

        new Label(variablesGroup, SWT.LEFT).setText(Messages.dlg_MonteCarloSimulationSetupDialog_Available);
        // The empty label fills the middle column of the three-column grid, so each heading sits
        // over its own table with the buttons between them.
        new Label(variablesGroup, SWT.LEFT); // spacer for empty column
        new Label(variablesGroup, SWT.LEFT).setText(Messages.dlg_MonteCarloSimulationSetupDialog_IdentifyingValues);

        final Table tableAvailable = new Table(variablesGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite groupMoveButtons = new Composite(variablesGroup, SWT.NONE);
        final Table tableSelected = new Table(variablesGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final GridLayout gridLayout2 = new GridLayout();
        gridLayout2.marginLeft = 0;
        gridLayout2.marginRight = 0;
        tableAvailable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        groupMoveButtons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        groupMoveButtons.setLayout(new GridLayout());
        tableSelected.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // One label provider serves both tables and shows each variable's name ID, the same string
        // saveFields stores.
        final LabelProvider labelProvider = new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Variable)element).getNameID();
            }
        };
        selectedVarsViewer = new TableViewer(tableSelected);
        selectedVarsViewer.setContentProvider(new ArrayContentProvider());
        selectedVarsViewer.setLabelProvider(labelProvider);
        // The viewer's input is the list object itself, so adding to or removing from
        // selectedTreeVars shows up on the next refresh.
        selectedVarsViewer.setInput(selectedTreeVars);
        availableVarsViewer = new TableViewer(tableAvailable);
        availableVarsViewer.setContentProvider(new ArrayContentProvider());
        availableVarsViewer.setLabelProvider(labelProvider);
        availableVarsViewer.setInput(availableTreeVars);
        // One listener is shared by both viewers, so a selection in either table updates all four
        // buttons.
        final ISelectionChangedListener listener = event -> updateVariableButtons();
        selectedVarsViewer.addSelectionChangedListener(listener);
        availableVarsViewer.addSelectionChangedListener(listener);

        buttonAddVar = createButton(groupMoveButtons, ">", new SelectionAdapter() { //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The loop walks the selection's array, not the lists, so changing both lists
                // inside it is allowed; moved variables go to the end of the selected list in
                // selection order.
                for (Object s : ((IStructuredSelection)availableVarsViewer.getSelection()).toArray()) {
                    availableTreeVars.remove(s);
                    selectedTreeVars.add((Variable)s);
                }
                refreshTables();
            }
        });

        buttonAddAllVars = createButton(groupMoveButtons, ">>", new SelectionAdapter() { //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                // addAll must come before clear; the other way round would move nothing.
                selectedTreeVars.addAll(availableTreeVars);
                availableTreeVars.clear();
                refreshTables();
            }
        });

        DialogUtilities.createVerticalSeparator(groupMoveButtons);

        buttonRemoveVar = createButton(groupMoveButtons, "<", new SelectionAdapter() { //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                for (Object s : ((IStructuredSelection)selectedVarsViewer.getSelection()).toArray()) {
                    // Returned variables go to the end of the available list, so the document's
                    // original order is not restored.
                    availableTreeVars.add((Variable)s);
                    selectedTreeVars.remove(s);
                }
                refreshTables();
            }
        });

        buttonRemoveAllVars = createButton(groupMoveButtons, "<<", new SelectionAdapter() { //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                // As with ">>", the copy must happen before the clear.
                availableTreeVars.addAll(selectedTreeVars);
                selectedTreeVars.clear();
                refreshTables();
            }
        });
    }

    private static Button createButton(final Composite composite, final String buttonLabel, final SelectionListener listener) {
        final Button button = new Button(composite, SWT.PUSH);
        button.setText(buttonLabel);
        // Horizontal FILL with extra space makes all four buttons the same width in their column.
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addSelectionListener(listener);
        return button;
    }

    @Override
    public String getDescription2() {
        // This is the fixed description text for the page.
        return "Specify variable values to include with simulation results.";
    }
}
