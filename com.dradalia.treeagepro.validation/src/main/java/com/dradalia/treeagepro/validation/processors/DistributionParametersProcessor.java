/*
 * Checks every distribution sampler of a tree document by parsing its parameter expressions and
 * classifying the identifiers they use. Multi-normal and correlation samplers have their
 * parameters gathered into a name-to-value map and checked by MultiNormalAdapter. Each non-empty
 * cell of their Matrix, Mean and SD is then validated on its own. Other samplers have each
 * parameter value validated whole. validateParameter warns on references to distributions,
 * trackers and keywords, requires every other variable to be defined at the root node, and warns
 * for each downstream node that also defines it. All findings pile up through addStatus, and
 * success is added only if noWarningsAndErrors() holds at the end.
 */
package com.dradalia.treeagepro.validation.processors;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ast.AST;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.osgi.util.NLS;

/**
 * {@link DistributionParametersProcessor} processes uncertainty distributions
 */
public final class DistributionParametersProcessor extends ValidationProcessor {

   public DistributionParametersProcessor(final ValidationConfig config) {
      super(config);
   }

   @Override
   protected void validate(final EObject obj) {
      // The casts require obj to be a DiagramImpl whose element is a TreeDocument; anything else
      // throws ClassCastException before any status is added.
      final TreeDocument doc = (TreeDocument) ((DiagramImpl) obj).getElement();

      // Cannot verify distributions on documents where no active tree exists
      final TreeNode root = doc.getActiveRootNode();
      // Without an active root there is nothing to resolve variables against, so the document
      // passes without any sampler being looked at.
      if (root == null) {
         addStatus(ValidationStatus.SUCCESS_STATUS);
         return;
      }

      // One formatting object is fetched here and passed to every parse, so all parameter values
      // in the document are read with the same numeric conventions.
      final NumericFormatting numericFormatting = TreeDocumentProxy
         .getAdapter(doc).getNumericFormatting();

      // A RuntimeException here is logged and reported as an error for that sampler. Later
      // samplers are still checked, and statuses already added are kept.
      for (final DistributionSampler sampler : doc.getDistributions()) {
         try {
            final boolean isMultiNormal =
               sampler.getType() == DistributionType.MULTI_NORMAL;
            final boolean isCorrelation =
               sampler.getType() == DistributionType.CORRELATION;

            // Collectors.toMap throws on two parameters with the same name or on a null value;
            // that exception reaches the catch below and becomes one error for this sampler.
            if (isMultiNormal || isCorrelation) {
               // For multi-normal and correlation distributions the matrix
               // values are validated element by element
               final Map<String, String> properties = sampler.getParams()
                  .stream()
                  .collect(Collectors.toMap(
                     DistSampParameter::getName,
                     DistSampParameter::getValue));

               final String error = MultiNormalAdapter.verifyParams(
                  properties, isMultiNormal);

               // A rejected map is reported once, and the per-cell checks are skipped for this
               // sampler, since the adapter would be built from the same map.
               if (error != null) {
                  addStatus(new ValidationStatus(
                     ValidationStatus.Status.VALIDATION_ERROR,
                     sampler.getNameID() + ": " + error, null));
                  continue;
               }

               final MultiNormalAdapter matrix =
                  new MultiNormalAdapter(properties, isMultiNormal);

               // Names are matched exactly and case-sensitively. Mean and SD are accepted only for
               // multi-normal, so on a correlation sampler they fall through to the
               // unknown-parameter error. Type and MatrixVariateNames are passed over without any
               // check.
               for (final DistSampParameter parameter : sampler.getParams()) {
                  if (parameter.getName().equals("Matrix")) {
                     validateMatrix(doc, root, numericFormatting, sampler,
                        parameter, matrix.getMatrix());
                     continue;
                  }

                  if (parameter.getName().equals("Mean") && isMultiNormal) {
                     validateMatrix(doc, root, numericFormatting, sampler,
                        parameter, matrix.getMean());
                     continue;
                  }

                  if (parameter.getName().equals("SD") && isMultiNormal) {
                     validateMatrix(doc, root, numericFormatting, sampler,
                        parameter, matrix.getSD());
                     continue;
                  }

                  if (List.of("Type", "MatrixVariateNames")
                     .contains(parameter.getName())) {
                     continue;
                  }

                  addStatus(new ValidationStatus(
                     ValidationStatus.Status.VALIDATION_ERROR,
                     sampler.getNameID() + ": unknown distribution parameter: "
                        + parameter.getName(),
                     null));
               }
            } else {
               // Non-matrix samplers have each raw value parsed as one whole expression.
               for (final DistSampParameter parameter : sampler.getParams()) {
                  validateParameter(doc, root, sampler, parameter,
                     parameter.getValue(), numericFormatting);
               }
            }
         } catch (final RuntimeException e) {
            // The log entry has an empty message; the exception text reaches the user only through
            // the status below.
            LoggingUtil.getLog().error("", e);
            addStatus(new ValidationStatus(
               ValidationStatus.Status.VALIDATION_ERROR,
               sampler.getNameID() + ": " + e.getMessage(), null));
         }
      }

      if (noWarningsAndErrors()) {
         addStatus(ValidationStatus.SUCCESS_STATUS);
      }
   }

   /**
    * A null matrix part becomes a wrong-parameter error. Otherwise every non-null, non-empty cell
    * is parsed as its own expression. For example, a 2x2 matrix with one blank cell gets three
    * separate validations, each able to add its own warnings and errors.
    */
   private void validateMatrix(
      final TreeDocument doc,
      final TreeNode root,
      final NumericFormatting numericFormatting,
      final DistributionSampler sampler,
      final DistSampParameter parameter,
      final List<List<String>> matrix) {
      if (matrix == null) {
         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
            sampler.getNameID() + ": wrong distribution parameter "
               + parameter.getName(), null));
      } else {
         matrix.stream()
            .flatMap(Collection::stream)
            .filter(e -> !Strings.isNullOrEmpty(e))
            .forEach(e -> validateParameter(doc, root, sampler,
               parameter, e, numericFormatting));
      }
   }

   /**
    * Skips the three named non-expression parameters, in any case. Otherwise it parses the value
    * and sorts its lower-cased identifiers. Tables, distributions, trackers and keywords are kept
    * out of the variable check, and all but tables also raise a warning. Any parse failure or
    * other runtime exception becomes one not-parseable error for this parameter.
    */
   private void validateParameter(
      final TreeDocument doc,
      final TreeNode root,
      final DistributionSampler distributionSampler,
      final DistSampParameter parameter,
      final String value,
      final NumericFormatting nf) {
      if ("subtype".equalsIgnoreCase(parameter.getName()) ||
         "table".equalsIgnoreCase(parameter.getName()) ||
         "interpolate".equalsIgnoreCase(parameter.getName())) {
         return;
      }

      try {
         final ASTNode expr = Parser.parse(value, nf);

         final Set<String> allIdentifiers = fillReferencedIdentifiers(expr);

         // These name sets are rebuilt for every value validated, so a matrix with many cells
         // repeats the lookups once per cell.
         final Set<String> allTableNames = getNames(doc.getTables());
         final Set<String> allDistributionNames =
            getNames(doc.getDistributions());
         final Set<String> allTrackerNames = getNames(doc.getTrackers());
         // Keyword names arrive lower-cased, like the identifiers and the names from getNames, so
         // every intersection below compares like with like.
         final Set<String> allKeywordNames = TreeNodeProxyUtilities
            .newIdentifierTables(root).getKeywords().getNamesLowerCase();

         // warnings
         final Set<String> referencedTables =
            Sets.intersection(allTableNames, allIdentifiers);

         final Set<String> referencedDistributions =
            Sets.intersection(allDistributionNames, allIdentifiers);

         final Set<String> referencedTrackers =
            Sets.intersection(allTrackerNames, allIdentifiers);

         final Set<String> referencedKeywords = Sets.intersection(allKeywordNames, allIdentifiers);

         // Tables are included here only so they escape the undefined-variable check; unlike the
         // other three kinds, a table reference raises no warning.
         final Set<String> referenced = Sets
            .union(referencedTables, Sets.union(referencedDistributions,
               Sets.union(referencedTrackers, referencedKeywords)));

         for (final String ref : referencedDistributions) {
            addStatus(
               Messages.DistributionParametersProcessor_parameterReferencesDistribution,
               distributionSampler, parameter, ref,
               ValidationStatus.Status.WARNING);
         }

         for (final String ref : referencedTrackers) {
            addStatus(
               Messages.DistributionParametersProcessor_parameterReferencesTracker,
               distributionSampler, parameter, ref,
               ValidationStatus.Status.WARNING);
         }

         for (final String ref : referencedKeywords) {
            addStatus(
               Messages.DistributionParametersProcessor_parameterReferencesKeyword,
               distributionSampler,
               parameter,
               ref,
               ValidationStatus.Status.WARNING);
         }

         // errors
         final Set<String> undefinedVariables =
            Sets.difference(allIdentifiers, referenced);

         // Ensure each remaining identifier is defined at the root node
         // before checking for downstream definitions
         if (findRootNodeDefinitions(root, distributionSampler, parameter,
            undefinedVariables)) {
            // The downstream search starts at the root's children, so a definition on the root
            // itself never warns. It runs only when every remaining identifier was found at the
            // root. For example, in "a + t", where t is a table and a is defined at the root and
            // again on one grandchild, there is no error and one warning for a.
            for (final TreeNode c : root.getChildren()) {
               findChildNodeDefinitions(c, distributionSampler, parameter,
                  undefinedVariables);
            }
         }
      } catch (final RuntimeException ex) {
         // Parse errors and any other runtime failure here share this one error. The bound message
         // is followed by the exception's own text.
         addStatus(new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR,
            NLS.bind(
               Messages.DistributionParametersProcessor_distributionParameterNotParseable,
               parameter.getName(), distributionSampler.getNameID()) + ": "
               + ex.getMessage(), null));
      }
   }

   /**
    * Traverses specified ASTNode and collects the lower-cased identifiers of
    * all variables used in it
    *
    * @param parentExpressions the root ASTNode
    * @return the {@link Set} of identifiers
    */
   private static Set<String> fillReferencedIdentifiers(
      final ASTNode parentExpressions) {
      // Traversal order does not matter because the result is a set. Repeats collapse, so "x*x +
      // X" yields the single identifier "x".
      return FluentIterable.from(AST.TRAVERSER.depthFirstPostOrder(
         parentExpressions))
         .filter(ASTVariable.class)
         .transform(expr -> expr.getIdentifier().toLowerCase())
         .toSet();
   }

   /**
    * Names are lower-cased to match the lower-cased identifiers taken from expressions.
    */
   private static Set<String> getNames(
      final Iterable<? extends TreeElement> elements) {
      return FluentIterable.from(elements)
         .transform(e -> e.getNameID().toLowerCase())
         .toSet();
   }

   /**
    * Utility function to add validation status to containing list.
    *
    * @param message the status message, localized.
    * @param distributionSampler the distribution sampler.
    * @param parameter the parameter that is referencing the value.
    * @param ref name of identifier referenced by parameter of sampler
    * @param severity the severity of the error;
    * {@link com.dradalia.treeagepro.validation.ValidationStatus.Status}
    */
   private void addStatus(
      final String message,
      final DistributionSampler distributionSampler,
      final DistSampParameter parameter,
      final String ref,
      final ValidationStatus.Status severity) {
      // NLS.bind fills placeholder {0} with the parameter name, {1} with the sampler name and {2}
      // with the referenced identifier.
      final ValidationStatus status = new ValidationStatus(severity, NLS.bind(
         message,
         new String[] { parameter.getName(), distributionSampler.getNameID(), ref }),
         null);

      // The extended data points the status at the sampler by name, in a distribution context.
      status.setExtendedData(new ValidationContext(
         distributionSampler.getNameID(),
         ValidationContext.Context.DISTRIBUTION));

      addStatus(status);
   }

   /**
    * Stops at the first identifier not defined at the root, so a value reports at most one root
    * error even when several are missing. Which one is reported follows the set's iteration order.
    * An empty set returns true.
    */
   private boolean findRootNodeDefinitions(
      final TreeNode root,
      final DistributionSampler distributionSampler,
      final DistSampParameter parameter,
      final Set<String> allReferencedDefinitions) {
      for (final String id : allReferencedDefinitions) {
         if (findVariableDefinition(root.getVariableDefinitionsOrNull(),
            id) == null) {
            addStatus(
               Messages.DistributionParametersProcessor_variableNotDefinedAtRootNode,
               distributionSampler, parameter, id,
               ValidationStatus.Status.VALIDATION_ERROR);

            return false;
         }
      }

      return true;
   }

   /**
    * Recursively visits startNode and all its descendants without stopping early. It adds one
    * warning per node per identifier defined there, so a variable redefined on three downstream
    * nodes yields three warnings.
    */
   private void findChildNodeDefinitions(
      final TreeNode startNode,
      final DistributionSampler distributionSampler,
      final DistSampParameter parameter,
      final Set<String> allReferencedDefinitions) {
      for (final String id : allReferencedDefinitions) {
         if (findVariableDefinition(startNode.getVariableDefinitionsOrNull(),
            id) != null) {
            addStatus(
               Messages.DistributionParametersProcessor_variableDefinedAtDownstreamNode,
               distributionSampler, parameter, id,
               ValidationStatus.Status.WARNING);
         }
      }

      for (final TreeNode c : startNode.getChildren()) {
         findChildNodeDefinitions(c, distributionSampler, parameter,
            allReferencedDefinitions);
      }
   }

   /**
    * A null list is treated as empty. Names are compared case-insensitively, and the first
    * matching definition wins.
    */
   private static VariableDefinition findVariableDefinition(
      final List<VariableDefinition> varDefs, final String id) {
      for (final VariableDefinition varDef : MoreObjects.firstNonNull(varDefs,
         ImmutableList.<VariableDefinition>of())) {
         if (id.equalsIgnoreCase(varDef.getVariable())) {
            return varDef;
         }
      }

      return null;
   }
}
