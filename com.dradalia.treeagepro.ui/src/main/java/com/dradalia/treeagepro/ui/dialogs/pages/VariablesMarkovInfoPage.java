/*
 * Builds the variables page: whether variable definitions are shown at nodes, limits on definition
 * length, named-distribution display, and variable categories in the tree window. For every
 * product type other than BUSINESS it also adds tracker initial-value and Markov information
 * options. Those product-specific controls exist only outside BUSINESS, and every later use of
 * them sits behind the same ProductType test. refreshControls enables the definition options only
 * while "show" is selected. The Markov check box also depends on the license flag read when the
 * page is constructed.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class VariablesMarkovInfoPage extends TreePreferencesPage {

    /**
     * Read once per page instance from LicenseManager. The result is cast to Boolean and unboxed,
     * so the call must return a non-null Boolean. It only gates the Markov information check box
     * in refreshControls.
     */
    private final boolean ownsHealthCareModule = (Boolean) LicenseManager.get(593197712, new Object[0]);

    private Button checkShowMar;
    private Composite markovGroup;
    private Button radioMarkovActive;
    private Button radioMarkovAll;
    private Button checkShowTrac;
    private Button checkShowName;
    private Button checkInTree;
    private Spinner spinnerDefChars;
    private Spinner spinnerDefsTotalChars;
    private Button radioShow;
    private Composite radio;

    public VariablesMarkovInfoPage() {
        // BUSINESS products get a plain "Variables" title. All others get the localized
        // variables-and-Markov title.
        super(ProductType.get() == ProductType.BUSINESS ? "Variables"
                : Messages.dlg_VariablesMarkovInfoPage_VariablesMarkovInfo);
    }

    @Override
    protected Control createControls(Composite parent) {
        // Two equal columns. The display group spans two rows on the left, and the category group
        // sits in the right column.
        parent.setLayout(new GridLayout(2, true));

        Group groupDisplay = DialogUtilities.createLittleGroup(parent,
                Messages.dlg_VariablesMarkovInfoPage_DisplayDefinitionsAtNodes);
        ((GridData) groupDisplay.getLayoutData()).grabExcessHorizontalSpace = false;
        ((GridData) groupDisplay.getLayoutData()).verticalAlignment = SWT.FILL;
        ((GridData) groupDisplay.getLayoutData()).verticalSpan = 2;

        // Holds the hide/show pair. The composite itself is passed to fill and set, so the tagged
        // radios inside it carry the stored value.
        radio = DialogUtilities.createComposite(groupDisplay);
        Button radioNone = DialogUtilities.createRadioButton(radio, Messages.dlg_VariablesMarkovInfoPage_HideDefinitions, true, 1);
        radioNone.setData(PrefConst.V_HIDE);
        radioShow = DialogUtilities.createRadioButton(radio, Messages.dlg_VariablesMarkovInfoPage_ShowDefinitions, false, 1);
        radioShow.setData(PrefConst.V_SHOW);

        Label label = new Label(radio, SWT.WRAP);
        // GridData(1, 1) sets a 1x1 width and height hint, so this empty wrapping label takes a
        // cell without visible size.
        label.setLayoutData(new GridData(1, 1));

        Composite radioInfo = DialogUtilities.createComposite(groupDisplay);
        label = new Label(radioInfo, SWT.WRAP);
        GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
        // The 400-pixel hint gives the wrapping label a fixed width to break its text against. The
        // message is trimmed and wrapped in parentheses.
        gd.widthHint = 400;
        label.setLayoutData(gd);
        label.setText("(" + Messages.dlg_VariablesMarkovInfoPage_WrapInfo.trim() + ")");

        Composite comp = DialogUtilities.createComposite(groupDisplay, 2);
        ((GridData) comp.getLayoutData()).grabExcessHorizontalSpace = false;
        ((GridData) comp.getLayoutData()).horizontalAlignment = SWT.LEFT;
        ((GridData) comp.getLayoutData()).horizontalSpan = 2;

        Composite spinners = new Composite(comp, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // Zero margins line up the spinner rows with the rest of the group's content.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        spinners.setLayout(layout);

        gd = new GridData(SWT.LEFT, SWT.FILL, false, false);
        gd.widthHint = 400;
        gd.horizontalSpan = 2;
        spinners.setLayoutData(gd);

        spinnerDefChars = DialogUtilities.createSpinnerAndLabel(spinners, Messages.dlg_VariablesMarkovInfoPage_DefinitionLineChars);
        // Both limits start at 3 characters. A single line allows up to 2000 characters and the
        // total allows up to 30000.
        spinnerDefChars.setMinimum(3);
        spinnerDefChars.setMaximum(2000);

        spinnerDefsTotalChars = DialogUtilities.createSpinnerAndLabel(spinners,
                Messages.dlg_VariablesMarkovInfoPage_DefinitionTotalChars);
        spinnerDefsTotalChars.setMinimum(3);
        spinnerDefsTotalChars.setMaximum(30000);

        if (ProductType.get() != ProductType.BUSINESS) {
            // In BUSINESS this box is never created and checkShowTrac stays null.
            checkShowTrac = DialogUtilities.createCheckBox(spinners, Messages.dlg_VariablesMarkovInfoPage_ShowTrackerInitialValues,
                    false, 2);
        }
        checkShowName = DialogUtilities.createCheckBox(spinners, Messages.dlg_VariablesMarkovInfoPage_ShowNamedDistributions, false,
                2);

        Group groupCategory = DialogUtilities.createLittleGroup(parent,
                Messages.dlg_VariablesMarkovInfoPage_UseVariableCategories);
        ((GridData) groupCategory.getLayoutData()).grabExcessHorizontalSpace = false;
        checkInTree = DialogUtilities.createCheckBox(groupCategory, Messages.dlg_VariablesMarkovInfoPage_InTreeWindow, false, 2);

        if (ProductType.get() != ProductType.BUSINESS) {
            // These are added to the spinners composite, so they appear below the
            // named-distributions box even though they are created after the category group.
            checkShowMar = DialogUtilities.createCheckBox(spinners,
                    Messages.dlg_VariablesMarkovInfoPage_ShowMarkovInformation, true, 2);
            markovGroup = new Composite(spinners, SWT.NONE);
            markovGroup.setLayoutData(new GridData());
            ((GridData) markovGroup.getLayoutData()).horizontalIndent = 20;
            markovGroup.setLayout(new GridLayout(1, true));
            // The radios are tagged "0" (active payoffs only) and "1" (all payoffs), and these
            // tags are what gets stored under showMarkovType.
            radioMarkovActive = DialogUtilities.createRadioButton(markovGroup, "For active payoffs only", true);
            radioMarkovActive.setData("0");
            radioMarkovAll = DialogUtilities.createRadioButton(markovGroup, "For all payoffs", false);
            radioMarkovAll.setData("1");
        }

        return parent;
    }

    @Override
    protected void fillFields() {
        fill("displayDefinitionsAtNodes", radio);
        fill("definitionLineCharsLimit", spinnerDefChars);
        fill("definitionsTotalCharsLimit", spinnerDefsTotalChars);
        fill("showNamedDistributions", checkShowName);
        fill("categoriesInTreeWindow", checkInTree);

        // Each product-specific control is touched only behind this test, because outside its
        // scope the field is null.
        if (ProductType.get() != ProductType.BUSINESS) {
            fill("showMarkovType", markovGroup);
        }

        if (ProductType.get() != ProductType.BUSINESS) {
            fill("showTrackerInitialValue", checkShowTrac);
        }

        if (ProductType.get() != ProductType.BUSINESS) {
            fill("showMarkovInformation", checkShowMar);
        }
    }

    @Override
    protected void saveFields() {
        set("displayDefinitionsAtNodes", radio);
        set("definitionLineCharsLimit", spinnerDefChars);
        set("definitionsTotalCharsLimit", spinnerDefsTotalChars);
        set("showNamedDistributions", checkShowName);
        set("categoriesInTreeWindow", checkInTree);
        // Same guard as fillFields, so BUSINESS never writes the Markov or tracker keys.
        if (ProductType.get() != ProductType.BUSINESS) {
            set("showMarkovType", markovGroup);
        }

        if (ProductType.get() != ProductType.BUSINESS) {
            set("showTrackerInitialValue", checkShowTrac);
        }

        if (ProductType.get() != ProductType.BUSINESS) {
            set("showMarkovInformation", checkShowMar);
        }
    }

    @Override
    protected void relateControls() {
        RelationListener listener = new RelationListener();
        // Listening on radioShow alone is enough: in SWT, selecting the other radio deselects
        // radioShow, which also fires a selection event on it.
        radioShow.addSelectionListener(listener);
        if (ProductType.get() != ProductType.BUSINESS) {
            checkShowMar.addSelectionListener(listener);
        }
    }

    @Override
    protected void refreshControls() {
        // Every definition-related control follows the hide/show choice.
        boolean show = radioShow.getSelection();

        checkShowName.setEnabled(show);
        spinnerDefChars.setEnabled(show);
        spinnerDefsTotalChars.setEnabled(show);

        if (ProductType.get() != ProductType.BUSINESS) {
            checkShowTrac.setEnabled(show);
        }

        if (ProductType.get() != ProductType.BUSINESS) {
            // The Markov box needs both "show" and the license flag. Its two radios instead need
            // "show" and the box's selection, not whether the box is enabled.
            checkShowMar.setEnabled(show && ownsHealthCareModule);
            radioMarkovActive.setEnabled(show && checkShowMar.getSelection());
            radioMarkovAll.setEnabled(show && checkShowMar.getSelection());
        }
    }

    @Override
    public String getDescription2() {
        return "Customize the display of variable definitions, Markov info and DES info in the model.";
    }

}
