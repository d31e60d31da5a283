/*
 * Builds the tree of preference pages for one tree preference set, under the root, in this order:
 * calculation, display, spreadsheet links, analysis settings, extension pages and validation.
 * Every page shares that single set as its store, and the set's container is passed to the pages
 * that need the tree document. Some pages are added only if checks pass: cost-effectiveness being
 * enabled, a license check, and verifyPageIDIsValid, which hides blacklisted ids for the business
 * product type. An optional PreferencesCallback, set after construction, is told when the dynamic
 * links page closes with OK.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.dialogs.pages.CEParametersPage;
import com.dradalia.treeagepro.ui.dialogs.pages.CalculationMethodPage;
import com.dradalia.treeagepro.ui.dialogs.pages.ConstantRiskPage;
import com.dradalia.treeagepro.ui.dialogs.pages.CustomNamesPage;
import com.dradalia.treeagepro.ui.dialogs.pages.DebuggingPage;
import com.dradalia.treeagepro.ui.dialogs.pages.DiscountingPage;
import com.dradalia.treeagepro.ui.dialogs.pages.EmptyTreePreferencesTitlePage;
import com.dradalia.treeagepro.ui.dialogs.pages.FontsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.HeaderFooterPage;
import com.dradalia.treeagepro.ui.dialogs.pages.NodeTextCommentsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.NonConstantRiskPage;
import com.dradalia.treeagepro.ui.dialogs.pages.NumericFormattingPage;
import com.dradalia.treeagepro.ui.dialogs.pages.OtherCalcSettingsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.PayoffsDisplayPage;
import com.dradalia.treeagepro.ui.dialogs.pages.PayoffsExportPage;
import com.dradalia.treeagepro.ui.dialogs.pages.PayoffsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.PrintingPage;
import com.dradalia.treeagepro.ui.dialogs.pages.ProbabilitiesPage;
import com.dradalia.treeagepro.ui.dialogs.pages.RegionalSettingsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.RiskPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.pages.RollBackPage;
import com.dradalia.treeagepro.ui.dialogs.pages.TerminalColumnsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.TerminalNodesPage;
import com.dradalia.treeagepro.ui.dialogs.pages.TimeFormattingPage;
import com.dradalia.treeagepro.ui.dialogs.pages.TreeEditingLayoutPage;
import com.dradalia.treeagepro.ui.dialogs.pages.ValidationPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.pages.VariablesMarkovInfoPage;
import com.dradalia.treeagepro.ui.dialogs.pages.WeightedMultiAttributeCostsPage;
import com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks.DynamicLinksPage;
import com.dradalia.treeagepro.ui.dialogs.pages.montecarlo.MonteCarloIdentifiersPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceNode;

/**
 * Each add method attaches its group to getRoot() by calling addNode, which returns the new node
 * so that child pages can hang under it.
 */
public class TreePreferencesManager extends BasePreferencesManager {

    // payoffs
    public static final String CALCULATION_METHOD_PREFERENCE_M2E_EXPORTED_PAYOFFS_PAGE_ID =
            "TreePreferences_M2E_ExportedPayoffs"; //$NON-NLS-1$

    public static final String CALCULATION_METHOD_PREFERENCE_PAYOFFS_PAGE_ID = "TreePreferences_Payoffs"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_REGIONAL_PAGE_ID = "TreePreferences_Regional"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_OTHER_PAGE_ID = "TreePreferences_OtherCalcSettings"; //$NON-NLS-1$

    // Markov
    public static final String CALCULATION_METHOD_PREFERENCE_MARKOV_PAGE_ID = "TreePreferences_Markov"; //$NON-NLS-1$

    // SA
    public static final String CALCULATION_METHOD_PREFERENCE_PARTSA_PAGE_ID = "TreePreferences_PartSA"; //$NON-NLS-1$

    // risk
    public static final String CALCULATION_METHOD_PREFERENCE_NONCONSTANT_RISK_PAGE_ID = "TreePreferences_NonConstRisk"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_CONSTANT_RISK_PAGE_ID = "TreePreferences_ConstantRisk"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_RISK_PAGE_ID = "TreePreferences_Risk"; //$NON-NLS-1$

    // rollback
    public static final String CALCULATION_METHOD_PREFERENCE_ROLL_BACK_PAGE_ID = "TreePreferences_RollBack"; //$NON-NLS-1$

    /**
     * These ids are the keys the nodes are added under, and some of them are also entries in
     * legalProductBlackList, so renaming one changes both the node key and the blacklist check.
     */
    public static final String CALCULATION_METHOD_PREFERENCE_PAGE_ID = "TreePreferences_CalcMethod"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_CE_PAGE_ID = "TreePreferences_CalcMethod_CE"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_CE_PARAM_PAGE_ID = "TreePreferences_CalcMethod_CEParams"; //$NON-NLS-1$
    public static final String CALCULATION_METHOD_PREFERENCE_CE_WEIGHTED_PAGE_ID = "TreePreferences_CalcMethod_CEWeightedCost"; //$NON-NLS-1$
    public static final String CALCULATION_PAYOFF_DISCOUNTING = "TreePreferences_Calc_Discounting"; //$NON-NLS-1$
    public static final String CALCULATION_PAYOFF_NAMES = "TreePreferences_Calc_PayoffNames"; //$NON-NLS-1$

    // Spreadsheet
    public static final String DYNAMIC_LINKS_PREFERENCE_PAGE_ID = "TreePreferences_DynamicLinks"; //$NON-NLS-1$

    // Analysis settings
    public static final String ANALYSIS_SETTINGS_PAGE_ID = "TreePreferences_AnalysisSettings_MonteCarlo"; //$NON-NLS-1$
    public static final String STORED_ANALYSIS_PAGE_ID = "TreePreferences_StoredAnalysis"; //$NON-NLS-1$

    // Markov displays
    public static final String VARS_MARKOV_DISPLAY_PAGE_ID = "TreePreferences_VariablesMark"; //$NON-NLS-1$

    public static final String MONTE_CARLO_OPTIONS_PAGE_ID = "TreePreferences_AdvancedMonteCarloOptions"; //$NON-NLS-1$

    public static final String ADVANCED_MONTE_CARLO_OPTIONS_THREAD_PAGE_ID = "TreePreferences_AdvancedMonteCarloOptionsThreads"; //$NON-NLS-1$
    public static final String ADVANCED_MONTE_CARLO_OPTIONS_DISTS_PAGE_ID = "TreePreferences_AdvancedMonteCarloOptionsDists"; //$NON-NLS-1$
    public static final String ADVANCED_MONTE_CARLO_OPTIONS_SEED_PAGE_ID = "TreePreferences_AdvancedMonteCarloOptionsSeed"; //$NON-NLS-1$
    public static final String ADVANCED_MONTE_CARLO_OPTIONS_DOWNSTREAM_PAGE_ID = "TreePreferences_AdvancedMonteCarloOptionsDownstreamDecisions"; //$NON-NLS-1$
    public static final String ANALYSIS_OPTIONS_IDENTS_PAGE_ID = "TreePreferences_AdvancedMonteCarloOptionsIdents"; //$NON-NLS-1$
    public static final String FONTS_PAGE_ID = "TreePreferences_Fonts"; //$NON-NLS-1$
    public static final String NUMERIC_FORMAT_PAGE_ID = "TreePreferences_NumerForm"; //$NON-NLS-1$
    public static final String PROBABILITIES_FORMAT_PAGE_ID = "TreePreferences_Probabilities"; //$NON-NLS-1$
    public static final String TIME_FORMAT_PAGE_ID = "TreePreferences_TimeFormat"; //$NON-NLS-1$
    public static final String CALCULATION_PREFERENCE_PAGE_ID = "TreePreferences_Calc"; //$NON-NLS-1$

    public static final String VALIDATION_PREFERENCES_PAGE_ID = "TreePreferences_ValidationPreferences"; //$NON-NLS-1$

    public static final String TIME_REPORTS_PREFERENCES_PAGE_ID = "TreePreferences_TimeReportingSelection"; //$NON-NLS-1$

    private final String configurationElementName = "TreePreferencesPage"; //$NON-NLS-1$

    /**
     * Page ids that verifyPageIDIsValid rejects when ProductType.get() is BUSINESS. Only
     * membership is tested, so the order and repeats of entries don't matter.
     */
    private static final String[] legalProductBlackList = {
            "TreePreferences_OutputReports", //$NON-NLS-1$
            "com.dradalia.treeagepro.ui.report.filter", //$NON-NLS-1$
            CALCULATION_METHOD_PREFERENCE_M2E_EXPORTED_PAYOFFS_PAGE_ID, CALCULATION_PAYOFF_DISCOUNTING,
            ADVANCED_MONTE_CARLO_OPTIONS_DOWNSTREAM_PAGE_ID,
            ADVANCED_MONTE_CARLO_OPTIONS_DOWNSTREAM_PAGE_ID };

    /**
     * The one store shared by all pages. Its eContainer() is cast to TreeDocument for the
     * regional, dynamic links and Monte Carlo pages, so a set held by a container of any other
     * type makes construction throw ClassCastException.
     */
    private final TreePreferencesSet prefSet;

    /**
     * Null until setPrefCallback is called. It is read when the dynamic links page closes, not
     * when that page is built, so setting it after construction still takes effect.
     */
    private PreferencesCallback prefCallback;

    /**
     * A null set fails the Eclipse Assert before any page is built. The page groups are then added
     * one after another, and a failure in the spreadsheet or extension groups is logged and
     * skipped, so the remaining groups are still added.
     */
    public TreePreferencesManager(TreePreferencesSet prefSet) {
        Assert.isNotNull(prefSet, "Tree is corrupted. Preferences is not defined"); //$NON-NLS-1$
        this.prefSet = prefSet;
        addCalculationPreferencesPages();
        addDisplayPreferencesPages();

        // A CoreException from the provider lookup goes to ErrorHandler.wrap. Anything else,
        // including whatever wrap throws, is caught by the outer block and logged, and in that
        // case the spreadsheet group may be missing entirely.
        try {
            try {
                // An empty provider list means no spreadsheet link is available, so only a
                // placeholder page is added.
                addSpreadsheetPreferencesPages(DynamicLinksProviderFactory.getDynamicLinksProviders().isEmpty());
            } catch (CoreException e) {
                ErrorHandler.wrap(e);
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        }

        addAnalysisSettingsPages();
        // Extension pages come from the base class. A failure there is logged so that the
        // validation page below is still added.
        try {
            addExtensionPages();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        }

        addNode(getRoot(), VALIDATION_PREFERENCES_PAGE_ID, new ValidationPreferencesPage());
    }

    @Override
    protected String getConfigurationElementName() {
        return configurationElementName;
    }

    /**
     * The page id is ignored, so every page, extension pages included, edits the same preference
     * set.
     */
    @Override
    protected Object getPreferenceStore(String page) {
        return prefSet;
    }

    private void addDisplayPreferencesPages() {
        // Title-only group node. The display pages below are its children, and the header/footer
        // page sits one level deeper, under printing.
        IPreferenceNode displayPreferences = addNode(getRoot(), "TreePreferences_DisplayPref", //$NON-NLS-1$
                new EmptyTreePreferencesTitlePage(Messages.dlg_TreePreferencesManager_DisplayPreferences));
        addNode(displayPreferences, FONTS_PAGE_ID, new FontsPage());
        addNode(displayPreferences, "TreePreferences_NodeTextComm", new NodeTextCommentsPage()); //$NON-NLS-1$
        addNode(displayPreferences, "TreePreferences_PayoffsDisplay", new PayoffsDisplayPage()); //$NON-NLS-1$

        IPreferenceNode printingNode = addNode(displayPreferences, "TreePreferences_Printing", new PrintingPage()); //$NON-NLS-1$
        addNode(printingNode, "TreePreferences_PageHeadFoot", new HeaderFooterPage()); //$NON-NLS-1$

        addNode(displayPreferences, "TreePreferences_TermCol", new TerminalColumnsPage()); //$NON-NLS-1$
        addNode(displayPreferences, "TreePreferences_TermNodes", new TerminalNodesPage()); //$NON-NLS-1$
        addNode(displayPreferences, "TreePreferences_TreeEdLayout", new TreeEditingLayoutPage()); //$NON-NLS-1$
        addNode(displayPreferences, VARS_MARKOV_DISPLAY_PAGE_ID, new VariablesMarkovInfoPage());
    }

    /**
     * Calculation group. The calculation method page is its first child, and the
     * cost-effectiveness subtree hangs under that page rather than directly under the group.
     */
    private void addCalculationPreferencesPages() {
        IPreferenceNode calculationPreferrences = addNode(getRoot(), CALCULATION_PREFERENCE_PAGE_ID,
                new EmptyTreePreferencesTitlePage(Messages.dlg_TreePreferencesManager_CalculationPreferences));
        IPreferenceNode calculationMethodNode = addNode(calculationPreferrences, CALCULATION_METHOD_PREFERENCE_PAGE_ID,
                new CalculationMethodPage());

        // When cost-effectiveness is disabled, the CE title node and both of its child pages are
        // left out together.
        if (SemanticUtil.isCEEnabled()) {
            IPreferenceNode costEffectivenessNode = addNode(calculationMethodNode, CALCULATION_METHOD_PREFERENCE_CE_PAGE_ID,
                    new EmptyTreePreferencesTitlePage(Messages.dlg_CostEffectivenessPage_CostEffectiveness));
            addNode(costEffectivenessNode, CALCULATION_METHOD_PREFERENCE_CE_PARAM_PAGE_ID, new CEParametersPage());
            addNode(costEffectivenessNode, CALCULATION_METHOD_PREFERENCE_CE_WEIGHTED_PAGE_ID, new WeightedMultiAttributeCostsPage());
        }

        IPreferenceNode payoffs = addNode(calculationPreferrences, CALCULATION_METHOD_PREFERENCE_PAYOFFS_PAGE_ID, new PayoffsPage());
        // Goes through the product blacklist check, so under BUSINESS the discounting page is not
        // added, while the custom names page below is always added.
        if (verifyPageIDIsValid(CALCULATION_PAYOFF_DISCOUNTING)) {
            addNode(payoffs, CALCULATION_PAYOFF_DISCOUNTING, new DiscountingPage());
        }
        // This id's value is the same literal that the payoff-names button in TreePreferencesPage
        // navigates to, so both must stay equal for that button to work.
        addNode(payoffs, CALCULATION_PAYOFF_NAMES, new CustomNamesPage());
        // The license result is cast to boolean, so a null result would throw on unboxing. The
        // export page needs both the license check and the id check to pass.
        if ((boolean) LicenseManager.get(496844354, new Object[0])
                && verifyPageIDIsValid(CALCULATION_METHOD_PREFERENCE_M2E_EXPORTED_PAYOFFS_PAGE_ID)) {
            addNode(payoffs, CALCULATION_METHOD_PREFERENCE_M2E_EXPORTED_PAYOFFS_PAGE_ID, new PayoffsExportPage());
        }

        IPreferenceNode payoffFormating = addNode(calculationPreferrences, NUMERIC_FORMAT_PAGE_ID,
                new NumericFormattingPage());
        addNode(payoffFormating, PROBABILITIES_FORMAT_PAGE_ID, new ProbabilitiesPage());
        addNode(payoffFormating, TIME_FORMAT_PAGE_ID, new TimeFormattingPage());

        addNode(calculationPreferrences, CALCULATION_METHOD_PREFERENCE_ROLL_BACK_PAGE_ID, new RollBackPage());

        IPreferenceNode risk = addNode(calculationPreferrences, CALCULATION_METHOD_PREFERENCE_RISK_PAGE_ID,
                new RiskPreferencesPage()); /* Risk general settings page */
        addNode(risk, CALCULATION_METHOD_PREFERENCE_CONSTANT_RISK_PAGE_ID,
                new ConstantRiskPage()); /* Constant Risk */
        addNode(risk, CALCULATION_METHOD_PREFERENCE_NONCONSTANT_RISK_PAGE_ID,
                new NonConstantRiskPage()); /* Time based Risk */

        // The regional page is the only calculation page given the tree document, which it takes
        // from the set's container.
        addNode(calculationPreferrences, CALCULATION_METHOD_PREFERENCE_REGIONAL_PAGE_ID,
                new RegionalSettingsPage((TreeDocument) prefSet.eContainer()));

        addNode(calculationPreferrences, CALCULATION_METHOD_PREFERENCE_OTHER_PAGE_ID, new OtherCalcSettingsPage());
    }

    /**
     * Both branches register a page under DYNAMIC_LINKS_PREFERENCE_PAGE_ID, so code that selects
     * that id finds a page whether or not providers exist. With no providers it sits at the root,
     * otherwise under the spreadsheet group.
     */
    private void addSpreadsheetPreferencesPages(boolean spreadsheetNotFound) {
        if (spreadsheetNotFound) {
            addNode(getRoot(), DYNAMIC_LINKS_PREFERENCE_PAGE_ID,
                    new EmptyTreePreferencesTitlePage(Messages.dlg_TreePreferencesManager_NoSpreadsheet) {
                        @Override
                        public boolean performOk() {
                            return true;
                        }
                    });

            return;

        }

        IPreferenceNode spreadsheet = addNode(getRoot(), "TreePreferences_SpreadsheetPreferences", //$NON-NLS-1$
                new EmptyTreePreferencesTitlePage(Messages.dlg_TreePreferencesManager_Spreadsheet) {
                    @Override
                    public boolean performOk() {
                        return true;
                    }
                });
        // closeOk is overridden to forward to the manager's current callback. If no callback has
        // been set, closing does nothing more.
        addNode(spreadsheet, DYNAMIC_LINKS_PREFERENCE_PAGE_ID,
                new DynamicLinksPage((TreeDocument) prefSet.eContainer()) {

                    @Override
                    protected void closeOk() {
                        PreferencesCallback callback = TreePreferencesManager.this.getPrefCallback();
                        if (callback != null) {
                            callback.ok();
                        }
                    }
                });
    }

    private void addAnalysisSettingsPages() {
        // The document is taken once here and passed to the Monte Carlo identifiers page.
        TreeDocument doc = (TreeDocument) prefSet.eContainer();
        IPreferenceNode analysisRoot = addNode(getRoot(), ANALYSIS_SETTINGS_PAGE_ID,
                new EmptyTreePreferencesTitlePage(Messages.dlg_TreePreferencesManager_AnalysisSettings));

        /* Monte Carlo */
        addNode(analysisRoot, ANALYSIS_OPTIONS_IDENTS_PAGE_ID,
                new MonteCarloIdentifiersPage(doc));

        addNode(analysisRoot, "TreePreferences_Debugging", new DebuggingPage());

    }

    public PreferencesCallback getPrefCallback() {
        return prefCallback;
    }

    /**
     * Replaces any earlier callback. Passing null turns off the forwarding from the dynamic links
     * page.
     */
    public void setPrefCallback(PreferencesCallback prefCallback) {
        this.prefCallback = prefCallback;
    }

    /**
     * Rejects an id only when the product is BUSINESS and the id appears in the blacklist;
     * otherwise the base class decides. Example: CALCULATION_PAYOFF_DISCOUNTING under BUSINESS
     * gives noneMatch false, the inner expression true, the negation false, and the result false
     * without calling super. Under any other product type, the result is whatever
     * super.verifyPageIDIsValid returns.
     */
    @Override
    protected boolean verifyPageIDIsValid(String pageId) {
        return !((ProductType.get() == ProductType.BUSINESS) && !Arrays.stream(legalProductBlackList).noneMatch(pageId::equals))
                && super.verifyPageIDIsValid(pageId);
    }

}
