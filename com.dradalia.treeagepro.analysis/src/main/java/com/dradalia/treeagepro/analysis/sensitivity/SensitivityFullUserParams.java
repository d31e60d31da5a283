/*
 * Holds the full user settings for a sensitivity analysis and turns them into two outputs: a
 * stored-analysis property map and report parameters. The first constructor takes the selected
 * node, or the root, from a SensVariableUtil and builds tornado or plain basic parameters from it.
 * The second constructor wraps ready-made basic parameters without any Monte Carlo settings. The
 * dimension counts in the basic parameters decide whether the run is 1-, 2- or 3-way, and the
 * microsimulation flag picks the micro variant. Willingness to pay stays unset until given, and
 * report building can fill it from the stored-analysis variable utility.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityStoredAnalysisVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensitivityTreeParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoStoredAnalysisVariableUtil;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoVariableUtil;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SensitivityFullUserParams extends BaseAnalysisParams {

    protected final SensitivityBasicUserParams basic;
    protected final SensitivityTreeParams treeParams;

    private int numThreads;
    private int serverTimeout;
    private List<String> identifiers;
    private boolean setThreads;

    private boolean onUtilCoeff;
    private boolean isNetBenefitRange;
    private boolean moneyScale;

    private Double willingnessToPay;
    /**
     * Chooses the micro variants in getAnalysisType; the report instead marks microsimulation from
     * monteStoredParams.
     */
    private final boolean runMicrosimulation;
    private final MonteCarloStoredAnalysisParams monteStoredParams;

    public SensitivityFullUserParams(final StoredAnalysisPrefs.StoredAnalysis analysis, final TreeDocumentProxy context, final SensVariableUtil sensVarUtil, final int dimensionNum, boolean runMicrosimulation, MonteCarloStoredAnalysisParams monteStoredParams) {
        super(analysis, context);
        List<?> selectedNodeList = sensVarUtil.getSelection();
        AnalysisNode selectedAnalysisNode;
        // Only the first selected node is used; with no selection the analysis runs at the root.
        if(selectedNodeList != null && !selectedNodeList.isEmpty()) {
            selectedAnalysisNode = TreeNodeProxyUtilities.getAnalysisNode((TreeNode) selectedNodeList.get(0));
        } else {
            selectedAnalysisNode = sensVarUtil.getRoot();
        }
        selection.add(selectedAnalysisNode);
        treeParams = new SensitivityTreeParams();
        // Both tornado utility kinds get TornadoBasicUserParams; any other utility gets the plain
        // class.
        if (sensVarUtil instanceof TornadoVariableUtil || sensVarUtil instanceof TornadoStoredAnalysisVariableUtil) {
            basic = new TornadoBasicUserParams(sensVarUtil.getRoot(), sensVarUtil, dimensionNum);
        } else {
            basic = new SensitivityBasicUserParams(sensVarUtil.getRoot(), sensVarUtil, dimensionNum);
        }
        serverTimeout = 5 * 1000;
        identifiers = new ArrayList<>();
        this.runMicrosimulation = runMicrosimulation;
        this.monteStoredParams = monteStoredParams;
    }

    public SensitivityFullUserParams(final SensitivityBasicUserParams basic, final boolean runMicrosimulation) {
        // Passes basic.n to the superclass in place of a stored analysis and context.
        super(basic.n);
        treeParams = new SensitivityTreeParams();
        this.basic = basic;
        serverTimeout = 5 * 1000;
        identifiers = new ArrayList<>();
        this.runMicrosimulation = runMicrosimulation;
        // With no Monte Carlo settings, getAbstractReportParameters adds no microsimulation
        // options.
        this.monteStoredParams = null;
    }

    public List<String> getIdentifiers() {
        return identifiers;
    }

    /**
     * Stores the given list itself, so later changes by the caller show here.
     */
    public void setIdentifiers(ArrayList<String> identifiers) {
        this.identifiers = identifiers;
    }

    public SensitivityBasicUserParams getBasic() {
        return basic;
    }

    /**
     * Copies the basic parameters, the thread and timeout settings, and the identifiers into a new
     * list so the two objects do not share it; tree parameters, willingness to pay, money scale
     * and the other flags keep this object's values.
     */
    public void copyFrom(SensitivityFullUserParams utp) {
        getBasic().copyFrom(utp.getBasic());
        this.numThreads = utp.numThreads;
        this.serverTimeout = utp.serverTimeout;
        this.identifiers = new ArrayList<>();
        this.identifiers.addAll(utp.identifiers);
        this.setThreads = utp.setThreads;
    }


    public void setNumThreads(int num){
        numThreads =num;
    }

    public int getNumThreads(){
        return numThreads;
    }

    public AnalysisNode node(){
        return getBasic().getNode();
    }

    /**
     * Decided by the stored 3-way calc count being above zero, not by a separate flag.
     */
    public boolean do3Way(){

        if (getBasic().getNumCalcs3Dim() > 0) {
            return true;
        } else {
            return false;
        }

    }

    public boolean do2Way(){

        if (getBasic().getNumCalcs2Dim() > 0) {
            return true;
        } else {
            return false;
        }

    }

    public boolean do1stOrder(){
        return getBasic().isDo1stOrder();
    }

    public int numTrials() {

        return getBasic().getNumTrials();
    }

    public boolean runMicrosimulation() {
        return runMicrosimulation;
    }
    @Override
    public StoredAnalysisPrefs.AnalysisType getAnalysisType(){
        // 3-way takes priority over 2-way; for example, a microsimulation with 4 three-way calcs
        // yields ASENSMICRO3WAY whatever the 2-way count is.
        if (runMicrosimulation) {
            if(do3Way())
                return StoredAnalysisPrefs.AnalysisType.ASENSMICRO3WAY;
            else if (do2Way())
                return StoredAnalysisPrefs.AnalysisType.ASENSMICRO2WAY;
            else
                return StoredAnalysisPrefs.AnalysisType.ASENSMICRO;
        } else {
            if(do3Way())
                return StoredAnalysisPrefs.AnalysisType.ASENS3WAY;
            else if (do2Way())
                return StoredAnalysisPrefs.AnalysisType.ASENS2WAY;
            else
                return StoredAnalysisPrefs.AnalysisType.ASENS;
        }
    }


    public SensitivityTreeParams getTreeParams() {
        return treeParams;
    }

    /**
     * Builds no analysis and returns null.
     */
    @Override
    protected AnalysisBase runInternal() {
        return null;
    }

    @Override
    public void storeNewAnalysisInternal() {
        ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
        // Uses the first selected node, written as a path from the tree root, under the key node.
        AnalysisNode node = getSelection().get(0);
        String pathString = TreeNodeProxyUtilities.writePathToNode(node, node.getTreeDocumentProxy().getRootAnalysisNode(), true);
        mapBuilder.put("node", pathString);
        List<SensVar> sensVars = getSensVars();
        putSensitivityStoredProperties(mapBuilder, sensVars);
        toStoredAnalysis.setMap(mapBuilder.build());
    }

    protected List<SensVar> getSensVars() {
        SensVariableUtil sensVariableUtil = getBasic().getSensVariableUtil();
        SensDimension dim1 = sensVariableUtil.dim(0);
        SensDimension dim2 = sensVariableUtil.dim(1);
        SensDimension dim3 = sensVariableUtil.dim(2);
        SensVar mainVar1 = dim1.getMainSensVar();
        SensVar mainVar2 = dim2.getMainSensVar();
        SensVar mainVar3 = dim3.getMainSensVar();
        // Keeps the order of dimensions 1 to 3 and drops any null main variable, so the list holds
        // zero to three entries.
        Stream<SensVar> sensVarStream = Stream.of(mainVar1, mainVar2, mainVar3);
        return sensVarStream.filter(Objects::nonNull).collect(Collectors.toList());
    }

    protected void putSensitivityStoredProperties(ImmutableMap.Builder<String, String> mapBuilder, List<SensVar> sensVars) {
        // Variable names are lowercased and comma-joined, so pCure and cost give pcure,cost; the
        // same lowercased names prefix each per-variable key.
        mapBuilder.put("variables", sensVars.stream().map(SensVar::getVarName).map(String::toLowerCase).collect(Collectors.joining(",")));
        for (SensVar sensVar: sensVars) {
            String varName = sensVar.getVarName().toLowerCase();
            // Guava's builder rejects duplicate keys at build time, so two variables whose names
            // match when case is ignored make storeNewAnalysisInternal throw.
            mapBuilder.put(varName + ".low", Double.toString(sensVar.getLow()));
            mapBuilder.put(varName + ".high", Double.toString(sensVar.getHigh()));
            mapBuilder.put(varName + ".intervals", Integer.toString(sensVar.getIntervals()));
            // Definition nodes that do not map to an analysis node are dropped; the rest are
            // written as paths with no given root and joined with semicolons.
            String defs = sensVar.getDefineAt().stream().map(TreeNodeProxyUtilities::getAnalysisNode)
                    .filter(Objects::nonNull)
                    .map(analysisNode -> TreeNodeProxyUtilities.writePathToNode(analysisNode, null, true))
                    .collect(Collectors.joining(";"));
            mapBuilder.put(varName + ".definitions", defs);
        }
        mapBuilder.put("moneyScale", Boolean.toString(isMoneyScale()));
        // An unset willingness to pay is stored as 0.0.
        mapBuilder.put("wtp", Double.toString(getWillingnessToPay()));
    }

    public void setNetBenefitRange(boolean isNetBenefitRange) {
        this.isNetBenefitRange = isNetBenefitRange;
    }

    public boolean isNetBenefitRange() {
        return isNetBenefitRange;
    }

    public void setMoneyScale(boolean moneyScale) {
        this.moneyScale = moneyScale;
    }

    public boolean isMoneyScale() {
        return moneyScale;
    }


    public boolean isOnUtilCoeff() {
        return onUtilCoeff;
    }

    /**
     * Always reports expected-value output.
     */
    public SensitivityParams.SensEnum getOutputType() {
        return SensitivityParams.SensEnum.SENS_EV;
    }

    public ReportParameters getAbstractReportParameters() {
        Map<String, Object> dataParams = new HashMap<>(); //params for the report's data provider
        Map<String, Object> designParams = new HashMap<>(); //params for the report design
        List<SensDimension> sensitivityDimensions = basic.sensVariableUtil.sensitivityDimensions;
        dataParams.put("variablesNum", basic.sensVariableUtil.getVariablesCount());
        // a second dimension with intervals means every variable gets numbered keys
        final boolean oneWayThreeVar = sensitivityDimensions.get(1).getIntervals() > 0;
        int cnt = 0;
        Map<String, Object> varParams = null;
        for (SensDimension sensitivityDimension : sensitivityDimensions) {
            // Stops once one entry per variable has been written, so dimensions past the variable
            // count are ignored.
            if (cnt == basic.sensVariableUtil.getVariablesCount()) break;
            final int height = sensitivityDimension.numSensVars();
            dataParams.put("variablesNum" + (cnt + 1), height);
            // The same varParams map goes into both the data and the design parameters, so later
            // changes to it show in both.
            varParams = new HashMap<>();
            dataParams.put("variable_" + cnt, varParams);
            designParams.put("variable_" + cnt, varParams);
            // The first variable of a dimension supplies the range and settings; the rest are
            // listed only by name as correlations.
            final SensVar sensVar = sensitivityDimension.getSensVar(0);
            varParams.put("variable", sensVar.getVarName());
            varParams.put("rangeLo", sensVar.getLow());
            varParams.put("rangeHi", sensVar.getHigh());
            varParams.put("intervals", sensVar.getIntervals());
            varParams.put("definedAt", WayData.getDefinedAtNames(sensVar.getDefineAt()));
            varParams.put("rootDef", sensVar.getRootDef());
            // Plain double division; for example, low 0, high 1 and 4 intervals give a width of
            // 0.25, whose significant digits, capped at 6, set the number format.
            final double bucketWidth = (sensVar.getHigh() - sensVar.getLow()) / sensVar.getIntervals();
            varParams.put("format", Math.min(6, getTreePreferencesCache().getNumericFormattingHelper().sigDigs(bucketWidth)));
            ArrayList<String> instance = new ArrayList<>();
            varParams.put("correlations", instance);
            for (int j = 1; j < height; j++) {
                final SensVar var = sensitivityDimension.getSensVar(j);
                instance.add(var.getVarName());
            }
            String varName = sensVar.getVariable().getLabel();
            if (varName == null || varName.isEmpty()) {
                varName = sensVar.getVarName();
            }
            // In one-way mode the keys are unsuffixed and the loop ends after the first dimension;
            // otherwise they get suffixes 1, 2, 3 while the variable_ keys count from 0, so the
            // second dimension writes variable_1 and variableName2.
            designParams.put("variableName" + (oneWayThreeVar ? cnt + 1 : ""), varName);
            designParams.put("variableId" + (oneWayThreeVar ? cnt + 1 : ""), sensVar.getVarName());
            dataParams.put("variableName" + (oneWayThreeVar ? cnt + 1 : ""), varName);
            dataParams.put("variableId" + (oneWayThreeVar ? cnt + 1 : ""), sensVar.getVarName());
            if (!oneWayThreeVar) break;
            ++cnt;
        }

        // True when the preference matches the average setting ignoring case, or matches the
        // incremental setting exactly.
        final boolean invertEff = (getTreePreferencesCache().get("invertIncrementalEff").equalsIgnoreCase(CEDecisionPrefs.V_INVERT_AVERAGE) ||
                getTreePreferencesCache().get("invertIncrementalEff").equals(CEDecisionPrefs.V_INVERT_INCREMENTAL));
        dataParams.put("invertIncrementalEff", invertEff);
        // The cast runs whether or not the tree is CE, so the variable utility must be the
        // stored-analysis kind.
        SensitivityStoredAnalysisVariableUtil sav = (SensitivityStoredAnalysisVariableUtil)getBasic().getSensVariableUtil();
        if (isCE()) {
            // Willingness to pay and money scale are taken from the stored analysis only when no
            // willingness to pay was set, and the fetched values are kept on this object.
            if (willingnessToPay == null) {
                setWillingnessToPay(sav.getWillingnessToPay());
                setMoneyScale(sav.isMoneyScale());
            }
            designParams.put("invertIncrementalEff", invertEff);

            // Only a set willingness to pay is added; an unset one leaves the key out rather than
            // sending 0.0.
            if (hasWillingnessToPay()) {
                designParams.put("willingnessToPay", getWillingnessToPay());
                dataParams.put("willingnessToPay", getWillingnessToPay());
            }
            dataParams.put("monetaryScale", moneyScale);
            designParams.put("monetaryScale", moneyScale);
            dataParams.put("isCE", true);
        }
        if (monteStoredParams != null) {
            dataParams.put("runMicrosimulation", true);
            // Monte Carlo options are merged last, so any key they share with earlier entries
            // replaces that entry.
            dataParams.putAll(monteStoredParams.getOptions());
        }
        ReportParameters reportParameters = new ReportParameters();
        reportParameters.setDataProviderParameters(dataParams);
        reportParameters.setReportDesignParameters(designParams);
        return reportParameters;
    }

    /**
     * Reads the CE flag from the tree preferences on each call.
     */
    public boolean isCE(){
        return tree.getPreferences().isCE();
    }

    public void setWillingnessToPay( Double willingnessToPay){this.willingnessToPay = willingnessToPay;}

    /**
     * Returns 0.0 when unset; use hasWillingnessToPay to tell that apart from a real zero.
     */
    public double getWillingnessToPay() {return (willingnessToPay == null) ? 0.0 : willingnessToPay;}

    public boolean hasWillingnessToPay() {

        if (willingnessToPay != null){
            return true;
        }
        return false;
    }
}
