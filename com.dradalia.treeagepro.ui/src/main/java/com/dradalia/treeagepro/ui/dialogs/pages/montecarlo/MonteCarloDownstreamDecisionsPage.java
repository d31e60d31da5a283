/*
 * Shows one radio group that picks how downstream decisions are handled in Monte Carlo simulation,
 * backed by the "monteDownstreamMethod" preference. fillFields moves the stored value into the
 * group, falling back to V_DOWNSTREAM_SAME when the value matches no option, and saveFields writes
 * the selected value back under the same key.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.montecarlo;

import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.ui.dialogs.RadioGroupEditor;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Arrays;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MonteCarloDownstreamDecisionsPage extends TreePreferencesPage {

    public MonteCarloDownstreamDecisionsPage() {
        super(Messages.dlg_AdvancedMonteCarloDownstreamDecisionsPage_PageName);
    }

    /**
     * Column 0 of each row is the value that fillFields compares with the stored preference; the
     * other two entries are handed to RadioGroupEditor as they are.
     */
    private final String[][] groupData = {
        { AnalysisMemoryPrefs.V_DOWNSTREAM_SAME, Messages.dlg_AdvancedMonteCarloDownstreamPage_EV, Messages.dlg_AdvancedMonteCarloDownstreamPage_EV },
        { AnalysisMemoryPrefs.V_DOWNSTREAM_TOP, Messages.dlg_AdvancedMonteCarloDownstreamPage_Top, Messages.dlg_AdvancedMonteCarloDownstreamPage_Top },
        { AnalysisMemoryPrefs.V_DOWNSTREAM_REEVAL, Messages.dlg_AdvancedMonteCarloDownstreamPage_Reevaluate, Messages.dlg_AdvancedMonteCarloDownstreamPage_Reevaluate },
    };

    private RadioGroupEditor groupDownstreamDecisionBehaviour;

    @Override
    protected Control createControls(Composite container) {
        container.setLayout(new GridLayout());
        // The key given here must match the one used in saveFields and fillFields, or the group
        // and the stored preference go out of step.
        groupDownstreamDecisionBehaviour = new RadioGroupEditor(container, Messages.dlg_AdvancedMonteCarloOptionsPage_GroupName_DownstreamDecisions, "monteDownstreamMethod", groupData, false);

        return container;
    }

    @Override
    protected void saveFields() {
        // This writes whatever the group holds, including the fallback picked in fillFields, so
        // saving once replaces an unrecognised stored value.
        setValue("monteDownstreamMethod", groupDownstreamDecisionBehaviour.getSelectedValue());
    }

    @Override
    protected void fillFields() {
        // fall back to the first option when the stored value is unknown
        final String downstream = get("monteDownstreamMethod");
        // The check runs against column 0 of groupData, so adding a row there also makes its value
        // accepted here instead of being replaced.
        final boolean _enabled = Arrays.stream(groupData).anyMatch(x-> x[0].equals(downstream));
        groupDownstreamDecisionBehaviour.setSelectedValue(_enabled ? downstream : AnalysisMemoryPrefs.V_DOWNSTREAM_SAME);
    }

    @Override
    public String getDescription2() {
        // This description text is returned for the page no matter what is selected.
        return "Not currently supported.";
    }

}
