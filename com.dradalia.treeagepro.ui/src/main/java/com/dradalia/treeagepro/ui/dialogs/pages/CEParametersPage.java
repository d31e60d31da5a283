/*
 * Builds the cost-effectiveness parameters page of the tree preferences dialog. It holds
 * willingness-to-pay and optional minimum-effectiveness and maximum-cost limits for rollback, a
 * choice of how effectiveness values are inverted with an extra average value, the graph axis
 * orientation, and three rankings report flags. Controls are built once in createControls.
 * fillFields then copies preference values into them by key, and saveFields writes the same keys
 * back, so a key added to one needs adding to the other. refreshControls and relateControls keep
 * each limit or average field enabled only while its checkbox or radio is selected.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public final class CEParametersPage extends CEBaseParametersPage {
    /**
     * Kept as a field so fillFields can pass the rollback group to enableControls along with the
     * other three groups.
     */
    private Group groupRB;
    private TextButtonControl textWilling;
    private Button checkShowNetBen;
    private Button checkMin;
    private TextButtonControl textMin;
    private Button checkMax;
    private TextButtonControl textMax;
    private Group groupInvertEff;
    private Label labelAvg;
    private TextButtonControl textAvg;
    /**
     * Kept because its selection decides whether the average field and label are enabled, and its
     * parent carries the inversion preference.
     */
    private Button radio3;
    private Group groupGraphOrientation;
    /**
     * Kept only so fillFields and saveFields can reach the orientation radios through its parent.
     */
    private Button radio4;
    private Group groupRankingsParams;
    private Button showAvgCE;
    private Button showCommonBaseline;
    private Button showIncreasingEff;

    public CEParametersPage() {
        super(Messages.dlg_CEParametersPage_CEParameters);
    }

    @Override
    protected Control createControls(Composite parent) {
        // The base page adds its own controls first, so these groups come after them on the same
        // parent.
        super.createControls(parent);

        // Rollback group
        groupRB = DialogUtilities.createLittleGroup(parent, Messages.dlg_CEParametersPage_Rollback);
        // One factory serves all four groups, and each create() call returns a new layout for the
        // group that receives it.
        GridLayoutFactory glf = GridLayoutFactory.fillDefaults().margins(10, 10);
        groupRB.setLayout(glf.create());
        new Label(groupRB, SWT.NONE).setText(Messages.dlg_CEParametersPage_Willingnesstopay + ": ");

        // WTP
        textWilling = new TextButtonControl(groupRB, SWT.NONE, SWT.BORDER);
        // The page must sit in a TreePreferencesDialog, or this cast throws; the tree document
        // lets the expression fields offer content assist against the tree.
        TreeDocument treeDocument = ((TreePreferencesDialog) getContainer()).getTreeDocument();
        // One processor is shared by all four expression fields on this page.
        ParseableContentAssistProcessor processor = new ParseableContentAssistProcessor(treeDocument);
        textWilling.setProcessor(processor);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        textWilling.setLayoutData(gd);
        textWilling.setTreeDocument(treeDocument);

        checkShowNetBen = DialogUtilities.createCheckBox(groupRB, Messages.dlg_CEParametersPage_NetBenefitsRollback, false, 3);
        checkMin = DialogUtilities.createCheckBox(groupRB, Messages.dlg_CEParametersPage_MinimumEffectiveness, false, 2);

        textMin = new TextButtonControl(groupRB, SWT.NONE, SWT.BORDER);
        textMin.setProcessor(processor);
        // Each field gets its own copy of the grid data, because SWT layout data must not be
        // shared between controls.
        textMin.setLayoutData(GridDataFactory.copyData(gd));
        textMin.setTreeDocument(treeDocument);

        checkMax = DialogUtilities.createCheckBox(groupRB, Messages.dlg_CEParametersPage_Maximumcost, false, 2);

        textMax = new TextButtonControl(groupRB, SWT.NONE, SWT.BORDER);
        textMax.setProcessor(processor);
        textMax.setLayoutData(GridDataFactory.copyData(gd));
        textMax.setTreeDocument(treeDocument);

        // Invert eff
        groupInvertEff = DialogUtilities.createLittleGroup(parent, Messages.dlg_CEParametersPage_InvertingEffectivenessValues);
        groupInvertEff.setLayout(glf.create());

        Button radio1 = DialogUtilities.createRadioButton(groupInvertEff, Messages.dlg_CEParametersPage_DoNotInvert, true, 1);
        Button radio2 = DialogUtilities.createRadioButton(groupInvertEff, Messages.dlg_CEParametersPage_InvertIncremental, false, 1);
        radio3 = DialogUtilities.createRadioButton(groupInvertEff, Messages.dlg_CEParametersPage_InvertAverage, false, 1);

        // The preference constant stored on each radio is what tells the three inversion choices
        // apart when the container is read or written.
        radio1.setData(CEDecisionPrefs.V_DO_NOT_INVERT);
        radio2.setData(CEDecisionPrefs.V_INVERT_INCREMENTAL);
        radio3.setData(CEDecisionPrefs.V_INVERT_AVERAGE);

        // A two-column composite puts the indented label and its field on one row beneath the
        // inversion radios.
        Composite avgComposite = DialogUtilities.createComposite(groupInvertEff, 2);
        labelAvg = new Label(avgComposite, SWT.LEFT);
        labelAvg.setLayoutData(GridDataFactory.swtDefaults().create());
        DialogUtilities.makeIndent(labelAvg);
        labelAvg.setText(Messages.dlg_CEParametersPage_MaximumCostValue + ": ");
        textAvg = new TextButtonControl(avgComposite, SWT.NONE, SWT.BORDER);
        textAvg.setProcessor(processor);
        textAvg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        textAvg.setTreeDocument(treeDocument);

        groupGraphOrientation = DialogUtilities.createLittleGroup(parent, Messages.dlg_CEParametersPage_SelectGraphOrientation);
        groupGraphOrientation.setLayout(glf.create());
        radio4 = DialogUtilities.createRadioButton(groupGraphOrientation, Messages.dlg_CEParametersPage_OrientationCostY, true, 1);
        Button radio5 = DialogUtilities.createRadioButton(groupGraphOrientation, Messages.dlg_CEParametersPage_OrientationCostX, false, 1);
        // These strings mark the two orientations; Cost on Y starts selected until fillFields
        // loads the stored choice.
        radio4.setData("drawGraphCostY");
        radio5.setData("drawGraphCostX");

        // Ranking params
        groupRankingsParams = DialogUtilities.createLittleGroup(parent, "Rankings Report Options");
        groupRankingsParams.setLayout(glf.create());

        // The three flags are stored under showAverageCE, showCommonBaseline and
        // showIncreasingEff.
        showAvgCE = DialogUtilities.createCheckBox(groupRankingsParams, "Show average C/E", false);
        showCommonBaseline = DialogUtilities.createCheckBox(groupRankingsParams, "Show common baseline", false);
        showIncreasingEff = DialogUtilities.createCheckBox(groupRankingsParams, "Show increasing effectiveness", false);

        // The parent itself is returned, since all groups were added straight into it.
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillFields() {
        // The radios' parent is passed, so the invertIncrementalEff preference is applied to the
        // whole set of inversion radios.
        fill("invertIncrementalEff", radio3.getParent());

        fill("rollbackShowNetBen", checkShowNetBen);

        fill("drawGraphCostY", radio4.getParent());

        fill("useMaximumCost", checkMax);
        fill("useMinimumEffectiveness", checkMin);

        // Expression fields are read and written through their inner text widgets, under the same
        // keys that saveFields uses.
        fill("maximumCost", textMax.getTextControl());
        fill("minimumEffectiveness", textMin.getTextControl());
        fill("willingnessToPay", textWilling.getTextControl());
        fill("average", textAvg.getTextControl());

        fill("showAverageCE", showAvgCE);
        fill("showCommonBaseline", showCommonBaseline);
        fill("showIncreasingEff", showIncreasingEff);

        // Runs only after every value has been loaded into the controls.
        enableControls(groupRB, groupInvertEff, groupGraphOrientation, groupRankingsParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveFields() {
        set("invertIncrementalEff", radio3.getParent());
        set("drawGraphCostY", radio4.getParent());
        set("rollbackShowNetBen", checkShowNetBen);
        set("useMaximumCost", checkMax);
        set("useMinimumEffectiveness", checkMin);
        set("minimumEffectiveness", textMin.getTextControl());
        set("maximumCost", textMax.getTextControl());
        set("willingnessToPay", textWilling.getTextControl());
        set("average", textAvg.getTextControl());
        set("showAverageCE", showAvgCE);
        set("showCommonBaseline", showCommonBaseline);
        set("showIncreasingEff", showIncreasingEff);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshControls() {
        // Example: with checkMin cleared, textMin is disabled even if it holds a value, and
        // saveFields still writes that value.
        textMin.setEnabled(checkMin.getSelection());
        textMax.setEnabled(checkMax.getSelection());
        textAvg.setEnabled(radio3.getSelection());
        labelAvg.setEnabled(radio3.getSelection());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void relateControls() {
        // Pairs each checkbox or radio with the control whose enabled state depends on it,
        // matching the rules in refreshControls.
        DialogUtilities.relate(checkMin, textMin);
        DialogUtilities.relate(checkMax, textMax);
        DialogUtilities.relate(radio3, textAvg);
        DialogUtilities.relate(radio3, labelAvg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNextPage() {
        // Page id of the payoffs page, which always comes next from here.
        return "TreePreferences_Payoffs";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription2() {
        return "Set the Willingness-to-pay (WTP) and other CE parameters. Invert incremental effectiveness if your effectiveness is a negative outcome";
    }
}
