/*
 * Holds a node's Bayes revision inputs (condition and result names, their short names, and 42
 * probability strings) and persists them as one '~~'-joined string in the node's document
 * preferences. The constructor calls init, which fills six default entries per name list and 42
 * zero probabilities. readFromPreference therefore only overwrites slots by index, reading fields
 * in the same order saveToPreference writes them. getProcessor lazily builds the evaluator that
 * evaluate needs.
 */
package com.dradalia.treeagepro.ui.dialogs.bayes;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * This class is a container for data on the revisions of branch
 * probabilities for a single node.
 *
 */
@SuppressWarnings({ "serial", "nls" })
public class BayesRevisionData
{
	// StringTokenizer treats each character here as a separator, so it splits on every '~' and
	// drops empty tokens. A stored name that contains '~' or is empty shifts every later field.
	private final String DELIMITER="~~";
	TreeNode node;

	// Only the first condNum or resultsNum entries of each name list are saved and read. Each
	// count must be at most 6, the list size init creates.
	int condNum, resultsNum;

	ArrayList<String> conditionsNames = new ArrayList<String>();
	ArrayList<String> resultsNames = new ArrayList<String>();
	ArrayList<String> conditionsShortNames = new ArrayList<String>();
	ArrayList<String> resultsShortNames = new ArrayList<String>();
	// Always 42 entries, saved and read regardless of the two counts.
	ArrayList<String> allProbs = new ArrayList<String>();


	public BayesRevisionData(TreeNode node)
	{
		this.node = node;
		init();
	}

	public void init()
	{
		// set defaults values
		resultsNum = 3;
		condNum = 3;

		conditionsNames.clear();
		for (int i = 1; i <= 6; i++)
		{
			conditionsNames.add("Condition " + i);
		}

		resultsNames.clear();
		for (int i = 1; i <= 6; i++)
		{
			resultsNames.add("Result " + i);
		}

		conditionsShortNames.clear();
		for (int i = 1; i <= 6; i++)
		{
			conditionsShortNames.add("Cond" + i);
		}

		resultsShortNames.clear();
		for (int i = 1; i <= 6; i++)
		{
			resultsShortNames.add("Result" + i);
		}

		// create a list of 42 probabilities (and set their default values to
		// 0)
		allProbs.clear();

		for (int i = 0; i < 42; i++)
		{
			allProbs.add("0");
		}
	}


	public void readFromPreference(String prefKey)
	{
		String prefOrDefault = TreePreferencesUtils.getPrefOrDefault(TreePreferencesRegistry.getTreePreferences(node.getDocument()).getPrefsCache(), prefKey, null);
		// A missing preference leaves the current values in place, which are the init defaults on
		// a new object.
		if (prefOrDefault == null)
		{
			return;
		}

		// Example: "2~~1~~A~~B~~X~~a~~b~~x~~" followed by 42 probability tokens sets two
		// conditions and one result. Too few tokens throws NoSuchElementException, and a count
		// above 6 makes set throw IndexOutOfBoundsException.
		StringTokenizer st = new StringTokenizer(prefOrDefault, DELIMITER);

		// read the sizes of conditions and results lists
		condNum = Integer.parseInt(st.nextToken());
		resultsNum = Integer.parseInt(st.nextToken());

		// read conditions names
		for (int i = 0; i < condNum; i++)
		{
			conditionsNames.set(i, st.nextToken());
		}

		// read results names
		for (int i = 0; i < resultsNum; i++)
		{
			resultsNames.set(i, st.nextToken());
		}

		// read conditions short names
		for (int i = 0; i < condNum; i++)
		{
			conditionsShortNames.set(i, st.nextToken());
		}

		// read results short names
		for (int i = 0; i < resultsNum; i++)
		{
			resultsShortNames.set(i, st.nextToken());
		}

		// read probabilities
		for (int i = 0; i < 42; i++)
		{
			allProbs.set(i, st.nextToken());
		}
	}


	public void saveToPreference(String prefix)
	{
		// The preference set is fetched up front, but the write runs inside a transaction on the
		// active tree diagram editor's edit part, so that editor must be open.
		final TreePreferencesSet prefs = TreePreferencesRegistry.getTreePreferences(node.getDocument()).getPrefsSet();
		
		BayesSubtreeCreator.transactionalRun((TreeDocumentEditPart)((IDiagramWorkbenchPart)EditorsUtil.getActiveTreeDiagramEditor()).getDiagramEditPart(), "Save Bayes' Revision Data", new Runnable()
		{
			@Override
			public void run()
			{
				// Every token, including the last, is followed by the delimiter. The tokenizer
				// ignores the trailing one when reading.
				StringBuilder sb = new StringBuilder(1000);

				sb.append(condNum).append(DELIMITER);
				sb.append(resultsNum).append(DELIMITER);

				for (int i = 0; i < condNum; i++)
				{
					sb.append(conditionsNames.get(i)).append(DELIMITER);
				}

				for (int i = 0; i < resultsNum; i++)
				{
					sb.append(resultsNames.get(i)).append(DELIMITER);
				}

				for (int i = 0; i < condNum; i++)
				{
					sb.append(conditionsShortNames.get(i)).append(DELIMITER);
				}

				for (int i = 0; i < resultsNum; i++)
				{
					sb.append(resultsShortNames.get(i)).append(DELIMITER);
				}

				for (int i = 0; i < 42; i++)
				{
					sb.append(allProbs.get(i)).append(DELIMITER);
				}

				TreePreferencesUtils.setPref(prefs, prefix, sb.toString());
			}
		});
	}

	  private ParseableContentAssistProcessor processor;
	  private Evaluator evaluator;
	  private ParserIdentifierTables identifierTables;
	  
	// getProcessor must have run first, because it creates evaluator and identifierTables; until
	// then both are null.
	double evaluate(String expr)
	  {
	    return evaluator.evaluateNumeric(expr, identifierTables);
	  }

	  public IContentAssistProcessor getProcessor()
	  {
	    // All three objects are created together on the first call and reused afterwards.
	    if (processor == null)
	    {
	      processor = new ParseableContentAssistProcessor(node);
	      identifierTables = TreeNodeProxyUtilities.newIdentifierTables(node);
	      evaluator = Evaluator.create(node, identifierTables.getNumericFormattingHelper());
	    }
	    
	    return processor;
	  }
	
	  private TreePreferencesCache treePreferences = null;
	  public String format(double doubleVal)
	  {
		  // The preference cache is looked up once and then reused. Every call passes 3 to
		  // formatDouble.
		  if (treePreferences == null)
		  {
			  treePreferences = TreePreferencesRegistry.getTreePreferences(node.getDocument()).getPrefsCache();
		  }
		  
		  return treePreferences.getNumericFormattingHelper().formatDouble(doubleVal, 3);
	  }
}
