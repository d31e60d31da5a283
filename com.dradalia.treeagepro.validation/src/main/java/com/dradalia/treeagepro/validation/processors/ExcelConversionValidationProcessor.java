/*
 * Checks whether a tree document can be exported to Excel. It runs five independent checks in a
 * fixed order, each adding its own errors: a dynamic link file in the preferences, Markov state
 * bindings on any node, variable or distribution names that Excel would read as cell references,
 * variable definitions without a matching variable, and no enabled payoffs. Success is added only
 * when none of them reported anything.
 */
package com.dradalia.treeagepro.validation.processors;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;

/**
 * This validation processor checks whether the current model can be exported
 * to Excel without conversion errors
 */
public class ExcelConversionValidationProcessor extends ValidationProcessor {

   /**
    * Construct an instance of this class.
    *
    * @param config the validation configuration
    */
   public ExcelConversionValidationProcessor(final ValidationConfig config) {
      super(config);
   }

   @Override
   protected void validate(final EObject obj) {
      // Unlike the diagram-based processors, obj must itself be the TreeDocument.
      final TreeDocument doc = (TreeDocument) obj;

      final TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(doc);

      validateBilinks(prefs);
      validateStateBindings(doc);
      validateVariableName(doc);
      validateModelConsistency(doc);
      validatePayoffs(doc);

      if (noWarningsAndErrors()) {
         addStatus(ValidationStatus.SUCCESS_STATUS);
      }
   }

   private void validateBilinks(final TreePreferences prefs) {
      final DynamicLinkPrefs dynamicLinkPrefs = new DynamicLinkPrefs(
            prefs.getPrefsSet());

      // Any non-empty link file path gives one error with the short text "Dynamic Links".
      if (!Strings.isNullOrEmpty(dynamicLinkPrefs.getFile())) {
         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
               "Dynamic Links",
               null));
      }
   }

   private void validateModelConsistency(final TreeDocument doc) {
      TreeNode root = doc.getActiveRootNode();

      for (final TreeNode node : SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER
            .depthFirstPreOrder(root)) {
         for (VariableDefinition variableDefinition : node.getDefinitions()) {
            // The first definition whose variable cannot be found adds an error and ends the whole
            // check, so at most one consistency error is reported.
            if (doc.findVariable(variableDefinition.getVariable()) == null) {
               addStatus(new ValidationStatus(
                     ValidationStatus.Status.VALIDATION_ERROR,
                     String.format(
                           "Model error: model contains variable definition %s, but no corresponding variable found",
                           variableDefinition.getVariable()),
                     null));
               return;
            }
         }
      }
   }

   private void validatePayoffs(final TreeDocument doc) {
      TreePreferencesCache prefs = new TreePreferencesCache(
            doc.getActivePreferencesSet());

      // The payoff list comes from a cache over the active preference set; an empty list is an
      // error.
      if (TreePreferencesUtils.getM2EEnabledPayoffs(prefs).isEmpty()) {
         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
               "At least one payoff must be selected to export the model",
               null));
      }
   }

   private void validateVariableName(final TreeDocument doc) {
      final List<String> incorrectVariables = Lists.newArrayList();
      final List<String> incorrectDistributions = Lists.newArrayList();

      // The pattern ignores case and must match the whole name. It flags a lone "r", a lone "c",
      // or any name of r followed by digits and then anything, such as "R12abc". "rc" and "rate"
      // are not flagged.
      final Pattern r1c1 = Pattern.compile("(?i)(r\\d+.*)|(r)|(c)");
      // This pattern flags one to three letters followed only by digits, such as "AB12" or "x1".
      // It also flags c followed by digits and then anything, such as "c3_total". "cost" passes
      // because no digit follows the c.
      final Pattern a1 = Pattern.compile("([a-zA-Z]{1,3}\\d+)|([cC]{1}\\d+.*)");

      // Name IDs are tested unchanged, and a name is flagged if either pattern matches it.
      for (Variable variable : doc.getVariables()) {
         final Matcher m1 = a1.matcher(variable.getNameID());
         final Matcher m2 = r1c1.matcher(variable.getNameID());

         if (m1.matches() || m2.matches()) {
            incorrectVariables.add(variable.getNameID());
         }
      }

      for (DistributionSampler sampler : doc.getDistributions()) {
         final Matcher m1 = a1.matcher(sampler.getNameID());
         final Matcher m2 = r1c1.matcher(sampler.getNameID());

         if (m1.matches() || m2.matches()) {
            incorrectDistributions.add(sampler.getNameID());
         }
      }

      // Names are quoted and joined with commas. All flagged variables share one error, and all
      // flagged distributions share another.
      Function<String, String> toQuotedString = s -> String.format("\"%s\"", s);

      if (!incorrectVariables.isEmpty()) {
         String errorMessage = String.format(
            "Variable(s) %s cannot be properly handled within Excel. "
               + "Excel will treat them as cell references by row and column. "
               + "Please rename the variable(s) using names that comply with " +
               "Excel naming conventions for variables and repeat the export process",
            Joiner.on(", ").join(Collections2.transform(incorrectVariables, toQuotedString)));

         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
               errorMessage,
               null));
      }

      if (!incorrectDistributions.isEmpty()) {
         String errorMessage = String.format(
            "Distribution(s) %s cannot be properly handled within Excel. Excel will treat them as cell references by row and column. " +
            "Please rename the distribution(s) using names that comply with Excel naming conventions for variables and repeat the export process",
            Joiner.on(", ").join(Collections2.transform(incorrectDistributions, toQuotedString)));

         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
            errorMessage,
            null));
      }
   }

   private void validateStateBindings(final TreeDocument doc) {
      final TreeNode root = doc.getActiveRootNode();

      // findAny stops at the first node with a non-empty binding list, so the result is one error
      // however many nodes have bindings.
      final boolean hasBindings = Streams.stream(SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER
         .depthFirstPreOrder(root))
         .filter(node -> {
            final MarkovAnalysisData data = node.getMarkovData();
            if (data != null &&
                  data.getMarkovStateBindingsOrNull() != null &&
                  !data.getMarkovStateBindingsOrNull().isEmpty()) {
               return true;
            }

            return false;
         })
         .findAny()
         .isPresent();

      if (hasBindings) {
         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
               "State Bindings",
               null));
      }
   }
}
