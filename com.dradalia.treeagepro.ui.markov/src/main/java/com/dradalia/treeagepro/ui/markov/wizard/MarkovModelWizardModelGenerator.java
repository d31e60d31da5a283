/*
 * Builds a Markov model from the wizard's ordered list of states and their transition flags, in
 * one of three forms: a state-transition diagram saved to a temporary .stdx file and opened, a
 * Markov tree saved to a temporary .trex file and opened in the tree diagram editor, or a tree
 * diagram copied to the clipboard. Every path starts with createSTD; the tree paths then convert
 * the diagram with StdxToMarkovConverter and add start probabilities, optional calibration data,
 * transition probability variables and termination preferences. The code assumes wizard state i
 * becomes child i of the Markov root node, and that the transition at position j of a state
 * targets state j. Each of the three entry points logs any exception, shows it in an error dialog
 * and returns false instead of throwing.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.preferences.RegionalSettingsPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesGetter;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.stdx.conversion.StdxToMarkovConverter;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxFactory;
import com.dradalia.treeagepro.stdx.model.TransitionArc;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.ConvertToSTDAction;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPlotView;
import com.dradalia.treeagepro.ui.report.markovplotter.MarkovPlottingPage;
import com.dradalia.treeagepro.ui.wizards.ModelWizardDialog;
import com.dradalia.treeagepro.util.CalibrationConstants;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

final class MarkovModelWizardModelGenerator {

    /**
     * Returns true once the diagram has been built, saved and opened; any failure along the way
     * returns false after the error dialog.
     */
    static boolean generateSTD(List<MarkovModelWizardState> states) {
        try {
            StdxContainer stdxContainer = createSTD(states);
            return saveSTDAndOpenFile(stdxContainer);
        } catch (Exception ex) {
            logAndShowError(ex);
            return false;
        }
    }

    /**
     * Formulas are shown in the generated tree, and the calibration data is passed on so the plot
     * view opens only for a completed calibration.
     */
    static boolean generateMarkovTree(MarkovWizardData wizardData) {
        try {
            TreeDocument doc = generateTreeDocument(wizardData, true);
            return saveMarkovTreeAndOpenFile(doc, wizardData.calibrationData);
        } catch (Exception ex) {
            logAndShowError(ex);
            return false;
        }
    }

    /**
     * Builds the same tree without formulas and lays it out in memory; no file is written and no
     * editor is opened.
     */
    static boolean copyMarkovModelToClipboard(MarkovWizardData wizardData) {
        try {
            TreeDocument doc = generateTreeDocument(wizardData, false);
            TreeDiagramBuilder builder = new TreeDiagramBuilder(doc);
            builder.build();

            ModelWizardDialog.copyTreeToClipboard(builder);
            return true;
        } catch (Exception ex) {
            logAndShowError(ex);
            return false;
        }
    }

    private static TreeDocument generateTreeDocument(MarkovWizardData wizardData, boolean showFormulas) {
        StdxContainer stdxContainer = createSTD(wizardData.states);

        // stripTrailingZeros followed by toPlainString gives a plain integer form when possible,
        // e.g. 100.0 becomes "100" rather than "100.0" or "1E+2", and 12.50 becomes "12.5".
        String timeHorizonStr = BigDecimal.valueOf(wizardData.timeHorizon).stripTrailingZeros().toPlainString();

        //convert to TreeDocument
        TreeNode markovTreeRootNode = convertSTDToMarkov(timeHorizonStr, stdxContainer, showFormulas);
        TreeDocument document = markovTreeRootNode.getDocument();

        // The whole cohort starts in the first wizard state: child 0 gets probability "1" and
        // every other state node gets "0".
        for (int i = 0; i < markovTreeRootNode.getChildren().size(); i++) {
            TreeNode child = markovTreeRootNode.getChildren().get(i);
            SemanticUtil.setProb(child, i == 0 ? "1" : "0");
        }

        // Calibration must run before setTransProbs. It writes a probability on every transition
        // node, and setTransProbs then moves each non-empty expression into a "p"-prefixed
        // variable definition.
        if (wizardData.calibrationData != null && wizardData.calibrationData.done) {
            setCalibratedValues(document, markovTreeRootNode, wizardData);
        }
        setTransProbs(document, markovTreeRootNode, wizardData);

        //set prefs
        TreePreferencesSet prefs = document.getActivePreferencesSet();
        // The Markov condition stops at the stage equal to the horizon, while the discrete-event
        // condition uses >=, since simulated time need not hit the value exactly.
        TreePreferencesUtils.setPref(prefs, "markovDefaultTerminationCondition", "_stage = " + timeHorizonStr);
        TreePreferencesUtils.setPref(prefs, "desDefaultTerminationCondition", "_time >= " + timeHorizonStr);
        TreePreferencesUtils.setPrefBoolean(prefs, "wccEnabled", wizardData.wcc);

        return document;
    }

    private static TreeNode convertSTDToMarkov(String timeHorizon, StdxContainer stdxContainer, boolean showFormulas) {
        // convert to TreeDocument
        StdxToMarkovConverter converter = new StdxToMarkovConverter(stdxContainer, showFormulas);
        String termCondition = "_stage = " + timeHorizon;
        TreeNode markovTreeRootNode = converter.getMarkovNode();

        // The same "_stage = horizon" condition is also attached directly to the root node, in
        // addition to the preference set later in generateTreeDocument.
        EList<TerminationCondition> terminations = markovTreeRootNode.getTerminations();
        TerminationCondition ct = TreeFactory.eINSTANCE.createTerminationCondition();
        ct.setValue(termCondition);
        ct.setSet(1);
        terminations.add(ct);

        return markovTreeRootNode;
    }

    /**
     * Child positions are matched by counting: cnt advances only for enabled transitions. For
     * flags [true, false, true], j=0 maps to child 0 and j=2 to child 1. This relies on the
     * converter keeping the order in which createSTD added the arcs. Dead states are skipped
     * because they have no outgoing arcs.
     */
    private static void setTransProbs(TreeDocument document, TreeNode markovTreeRootNode, MarkovWizardData wizardData) {
        List<MarkovModelWizardState> states = wizardData.states;
        for (int i = 0; i < states.size(); i++) {
            MarkovModelWizardState s = states.get(i);
            if (s.isDeadState) {
                continue;
            }

            int cnt = 0;
            for (int j = 0; j < s.transitions.size(); j++) {
                MarkovModelWizardTransition t = s.transitions.get(j);
                if (!t.transition) {
                    continue;
                }

                TreeNode tn = markovTreeRootNode.getChildren().get(i).getChildren().get(cnt);
                cnt++;

                // "#" is kept as a literal complement probability. A short name such as "AB"
                // creates variable "pAB", and the node's current expression becomes that
                // variable's definition at the active root. An empty short name leaves the node
                // untouched.
                if ("#".equals(t.shortName)) {
                    SemanticUtil.setProb(tn, "#");
                } else if (!StringUtil.isEmpty(t.shortName)) {
                    String varName = "p" + t.shortName;
                    Variable var = SemanticUtil.createVariable(document, varName);

                    Probability oldProb = tn.getProb();
                    if (oldProb != null && !StringUtil.isEmpty(oldProb.getValue())) {
                        SemanticUtil.defineVariable(document.getActiveRootNode(), var, oldProb.getValue(), null);
                    }

                    SemanticUtil.setProb(tn, varName);
                }
            }
        }
    }

    /**
     * Fills a new CalibrationSet for a table cohort analysis. Algorithm 0 selects Nelder-Mead and
     * any other value selects BOBYQA. The set is added to the document only at the end, after its
     * inputs, targets and node probabilities are in place.
     */
    private static void setCalibratedValues(TreeDocument document, TreeNode markovTreeRootNode, MarkovWizardData wizardData) {
        MarkovCalibrationData calibrationData = wizardData.calibrationData;

        CalibrationSet calibrationSet = TreeFactory.eINSTANCE.createCalibrationSet();
        EMap<String, String> parameter = calibrationSet.getCalibrationParameter();
        parameter.put("analysisType", CalibrationConstants.AnalysisType.TABLE_COHORT.id);
        parameter.put("alg", (calibrationData.algorithm == 0 ? CalibrationConstants.OptimizerType.NELDER_MEAD : CalibrationConstants.OptimizerType.BOBYQA).key);
        parameter.put("goalType", "min");
        parameter.put("rel_thresh", NumericFormatting.DEFAULT.formatDouble(calibrationData.relThreshold, true, 3, 0));
        parameter.put("abs_thresh", NumericFormatting.DEFAULT.formatDouble(calibrationData.absThreshold, true, 3, 0));
        parameter.put("max_calc", Integer.toString(calibrationData.maxSteps));

        // create distributions
        for (MarkovCalibration.TransitionInfo info : calibrationData.transInfos) {
            // Without a usable short name, getShortName builds one from the 1-based indices, e.g.
            // from 0 to 2 gives "Trans_13", so the distribution is named "dist_pTrans_13".
            String shortName = wizardData.states.get(info.from()).transitions.get(info.to()).getShortName(info.from(), info.to());
            int index = info.index();

            /** Define scale parameter of weibull distribution */
            Variable scaleFactor = TreeFactory.eINSTANCE.createVariable();
            // paramProperties holds two entries per transition: scale at index*2 and shape at
            // index*2+1. A transition with index 1 therefore uses entries 2 and 3.
            scaleFactor.setNameID(calibrationData.paramProperties.get(index * 2).name);
            document.getVariables().add(scaleFactor);

            SemanticUtil.defineVariable(document.getActiveRootNode(), scaleFactor, calibrationData.paramProperties.get(index * 2).calibratedValue, "");


            /** Define shape parameter of weibull distribution */
            Variable shape = TreeFactory.eINSTANCE.createVariable();
            shape.setNameID(calibrationData.paramProperties.get(index * 2 + 1).name);
            document.getVariables().add(shape);

            SemanticUtil.defineVariable(document.getActiveRootNode(), shape, calibrationData.paramProperties.get(index * 2 + 1).calibratedValue, "");

            /** Define the distribution */
            DistributionSampler weibull = TreeFactory.eINSTANCE.createDistributionSampler();
            // Both Weibull parameters refer to the variables just defined by name, so the
            // distribution follows the calibrated values through those variables.
            weibull.setNameID("dist_p" + shortName);
            weibull.setType(DistributionType.WEIBULL);

            // first param --> scale factor
            DistSampParameter param = TreeFactory.eINSTANCE.createDistSampParameter();
            param.setName("scalefactor");
            param.setValue(scaleFactor.getNameID());
            weibull.getParams().add(param);


            // second param --> shape
            param = TreeFactory.eINSTANCE.createDistSampParameter();
            param.setName("shape");
            param.setValue(shape.getNameID());
            weibull.getParams().add(param);

            // Each distribution is added to the document before the next loop pass asks for an
            // index, so every generated index is computed against all distributions created so
            // far.
            weibull.setIndex(SemanticUtil.generateUniqueDistributionIndex(document));

            document.getDistributions().add(weibull);
        }

        // create calibration parameters
        NumericFormatting NF = new NumericFormatting(RegionalSettingsPrefs.getRegionalSettings(TreePreferencesGetter.of(document.getActivePreferencesSet())));
        // Every parameter, scale and shape alike, becomes a calibration input bounded by its low
        // and high values, each written with up to 6 digits.
        for (MarkovCalibrationData.ParameterProperties pp : calibrationData.paramProperties) {
            CalibrationInput input = TreeFactory.eINSTANCE.createCalibrationInput();
            input.setVariable(pp.name);

            input.setInitialValue(NF.formatDoubleCompact(pp.initialValue, 6));
            input.setLowerBound(NF.formatDoubleCompact(pp.lowValue, 6));
            input.setUpperBound(NF.formatDoubleCompact(pp.highValue, 6));
            input.setInitialStep("0");
            calibrationSet.getInputs().add(input);
        }

        // set probabilities
        for (TreeNode chnd : markovTreeRootNode.getChildren()) {
            for (TreeNode chnd2 : chnd.getChildren()) {
                // The cast assumes each child of a state node carries jump transition data, as
                // produced by the converter.
                MarkovJumpTransitionData markovData = (MarkovJumpTransitionData) chnd2.getMarkovData();
                Pair<String, String> tran = new Pair<String, String>(chnd.getLabelTrimmed(), markovData.getMarkovJumpState());
                String val = calibrationData.transitoins.containsKey(tran) ? calibrationData.transitoins.get(tran) : "#";
                SemanticUtil.setProb(chnd2, val);
            }
        }

        // create calibration targets
        if (calibrationData.pfsData != null) {
            // Each target table is cloned into the document under its own name, and the
            // calibration target refers to it by that name with "PFS" or "OS" as its value.
            document.getTables().add(SemanticUtil.cloneTable(calibrationData.pfsData, calibrationData.pfsData.getNameID()));
            CalibrationTarget pfsTarget = TreeFactory.eINSTANCE.createCalibrationTarget();
            pfsTarget.setName(calibrationData.pfsData.getNameID());
            pfsTarget.setTargetValue("PFS");
            calibrationSet.getTargets().add(pfsTarget);
        }
        if (calibrationData.osData != null) {
            document.getTables().add(SemanticUtil.cloneTable(calibrationData.osData, calibrationData.osData.getNameID()));
            CalibrationTarget osTarget = TreeFactory.eINSTANCE.createCalibrationTarget();
            osTarget.setName(calibrationData.osData.getNameID());
            osTarget.setTargetValue("OS");
            calibrationSet.getTargets().add(osTarget);
        }

        // store states
        calibrationData.stateToSurvival.saveToNode(markovTreeRootNode);
        document.getCalibrationSets().add(calibrationSet);
    }

    /**
     * Nodes get 1-based string ids in list order, so wizard index i is both position i in getNodes
     * and id i+1. Arcs are created only from non-dead states, one per enabled transition flag,
     * targeting the node at the flag's position.
     */
    private static StdxContainer createSTD(List<MarkovModelWizardState> states) {
        StdxFactory factory = StdxFactory.eINSTANCE;
        StdxContainer stdxContainer = factory.createStdxContainer();

        // create states
        for (int i = 0; i < states.size(); i++) {
            MarkovModelWizardState wizardState = states.get(i);
            StateNode state = factory.createStateNode();

            state.setName(wizardState.name);
            state.setId(Integer.toString(i + 1));
            stdxContainer.getNodes().add(state);
        }

        for (int i = 0; i < states.size(); i++) {
            MarkovModelWizardState from = states.get(i);
            if (from.isDeadState) {
                continue;
            }

            for (int j = 0; j < from.transitions.size(); j++) {
                MarkovModelWizardTransition tran = from.transitions.get(j);
                if (!tran.transition) {
                    continue;
                }

                TransitionArc transitionArc = factory.createTransitionArc();
                transitionArc.setSource(stdxContainer.getNodes().get(i));
                transitionArc.setTarget(stdxContainer.getNodes().get(j));
                transitionArc.setName(tran.name);
                stdxContainer.getConnections().add(transitionArc);
            }
        }

        // The states counter equals the number of nodes, which matches the highest id assigned
        // above.
        stdxContainer.setStatesCounter(stdxContainer.getNodes().size());

        return stdxContainer;
    }

    private static boolean saveSTDAndOpenFile(StdxContainer stdxContainer) throws Exception {
        IFile temporaryFile = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".stdx", null);
        ConvertToSTDAction.saveSTDAndOpen(stdxContainer, temporaryFile);
        return true;
    }

    private static boolean saveMarkovTreeAndOpenFile(TreeDocument doc, MarkovCalibrationData calibrationData) throws Exception {
        // The diagram is laid out before the guides are adjusted, because the guides come from the
        // built diagram's first style.
        IFile temporaryFile = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".trex", null);

        TreeDiagramBuilder builder = new TreeDiagramBuilder(doc);
        builder.build();

        //adjust vertical guides
        EList<Guide> verticalGuides = ((org.eclipse.gmf.runtime.notation.DiagramStyle) builder.getDiagram().getStyles().get(0)).getVerticalGuides();
        // Guide positions are cumulative: the offsets 300, 200, 250 and 250 place the guides at
        // 300, 500, 750 and 1000.
        int[] position = {300, 200, 250, 250};
        int sum = 0;
        for (int i = 0; i < verticalGuides.size(); i++) {
            verticalGuides.get(i).setPosition(sum + position[i]);
            sum += position[i];
        }

        //save
        builder.save(temporaryFile.getLocation().toOSString());

        //open
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        TreeDiagramEditor newEditor = (TreeDiagramEditor) page.openEditor(new FileEditorInput(temporaryFile), "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor", true);

        //force enabling Save
        newEditor.setDirtyResource(true);

        // open markov chart
        if (calibrationData != null && calibrationData.done) {
            // The plot preview receives the PFS and OS table names, with null for any target that
            // is absent.
            MarkovPlotView markovPlotViewPart = (MarkovPlotView) page.showView("com.dradalia.treeagepro.ui.views.MarkovPlotView", null, IWorkbenchPage.VIEW_ACTIVATE);
            MarkovPlottingPage plottingPage = (MarkovPlottingPage) markovPlotViewPart.getCurrentPage();
            plottingPage.runPreviewWithSetup(
                    calibrationData.pfsData != null ? calibrationData.pfsData.getNameID() : null,
                    calibrationData.osData != null ? calibrationData.osData.getNameID() : null);
        }

        return true;
    }

    private static void logAndShowError(Exception ex) {
        // The message is logged with its stack trace; the dialog shows only the exception message
        // and uses the shell active on the current display.
        LoggingUtil.getLog().error("", ex);

        Display display = Display.getCurrent();
        MessageDialog.openError(display.getActiveShell(), "Error", ex.getMessage());
    }
}
