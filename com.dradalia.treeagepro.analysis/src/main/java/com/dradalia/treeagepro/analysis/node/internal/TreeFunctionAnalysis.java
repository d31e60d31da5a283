package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalStorage;
import com.dradalia.treeagepro.analysis.tree.internal.NestedTGCacheData;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.evaluation.EvaluationException;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResourceFactory;

// Do a recursive tree analysis
public final class TreeFunctionAnalysis extends AnalysisBase
{
	// Objs passed in
	private final AnalysisNode source;
	/**
	 * The proxy of the calling node's tree; relative tree names are resolved against this
	 * document's file folder.
	 */
	private final TreeDocumentProxy td;
	// These are the cached args from thread locked calcReq
	private final ThreadLocalData what;
	private final CalcRequirements calcRequirements;
	// This is where nesting data is stored
	private final TreeGlobalsCache topTGC;
	private final NestedTGCacheData nest;
	private final Object[] args;
	/**
	 * Reset at the start of each doTreeFunc and set while a sub document is looked up; decides
	 * whether the sub root stays attached to the calling node afterwards.
	 */
	private boolean forceVisible;

	// Construct for the given node
	public TreeFunctionAnalysis(AnalysisNode node, Object[] params)
	{
		super();
		td = node.getTreeDocumentProxy();
		this.what = (ThreadLocalData)ThreadLocalStorage.getData(td);
		this.calcRequirements = what.getCalcRequirements();
		this.source = node;
		this.args = params;
		this.topTGC = calcRequirements.getTreeGlobalsCachePreCalc();
		this.nest = topTGC.getNestedCacheData();
	}

	@Override
	public AnalysisNode getAnalysisNode()
	{
		return source;
	}

	/**
	 * Inside a nested evaluation (a current sub document is set) the cache is left alone and an
	 * error is recorded instead, so an enclosing tree() call keeps its documents.
	 */
	private void clearCachedSubTDocs()
	{
		if (topTGC.getNestedCacheData().getCurrentSubTDoc() != null)
		{	
			calcRequirements.setError("Tree function nesting error", source);
		}
		else
		{
			topTGC.getNestedCacheData().getSubTDocPaths().clear();
			if (topTGC.getNestedCacheData().getSubTDocs() != null)
			{
				topTGC.getNestedCacheData().getSubTDocs().clear();
			}
		}
	}

	public Object doTreeFunc()
	{
		Double result = 0.0;
		String treeName = null;
		if (args.length > 0 && args[0] instanceof String)
		{
			treeName = (String)args[0];
		}
		// A missing, empty or "0" tree name clears the sub document cache and yields 0.0 without
		// evaluating anything.
		if (treeName == null || treeName.isEmpty() || treeName.equals("0"))
		{
			clearCachedSubTDocs();
			return result;
		}
		AnalysisNodeImpl saveStTreeNodeCondition = null;
		// The current parent bag and sub document are saved here and put back once the nested
		// expression has been parsed, so an enclosing tree() call sees its own state again.
		ParserBag savePBAG = nest.getCurrentParentParserBag();
		TreeDocumentProxy subTDoc = nest.getCurrentSubTDoc();
		// Check to see if subtree has already been loaded
		int index;
		ParseableAnalyze aTree = null;
		ParserBag pbag = null;
		ParserBag cpbag = null;
		TreeDocumentProxy child = null;
		Object pathOrExp = args[0];
		forceVisible = false;
		// With one argument, args[0] is used as the expression too; if no sub document is current,
		// child stays null and evaluation fails.
		if (args.length == 1)
		{
			// With a single argument, reuse the current nested sub document
			child = subTDoc;
		}
		else
		{
			pathOrExp = args[1];
			String ctree = resolveTreePath(treeName);
			index = nest.getSubTDocPaths().indexOf(ctree);
			// A cached document is reused when the resolved path is in the path list, and it is
			// read from the document list at the same index.
			if (index >= 0)
			{
				child = nest.getSubTDocs().get(index);
				// A cached doc with kids is forced visible when the visibility argument is given
				try
				{
					if (!child.getRootAnalysisNode().getKids().isEmpty())
					{
						if (args.length > 2)
							forceVisible = true;
					}
				}
				catch (Exception e)
				{
					// If the cached entry cannot be inspected, the path list is dropped and the
					// tree is loaded from its file instead.
					nest.getSubTDocPaths().clear();
					child = null;
				}
			}
			// If it wasn't in the cache, load it now
			if (child == null)
			{
				child = findChildDoc(treeName);
			}
		}
		if (child != null)
		{
			AnalysisNodeImpl r = (AnalysisNodeImpl)child.getRootAnalysisNode();
			pbag = ParserBagFactory.getParserBag(source, this.calcRequirements, "tree() function nested");
			nest.setCurrentParentParserBag(pbag);
			nest.setCurrentSubTDoc(child);
			try
			{
			// Since this is now nested, reset the root's calculation requirements and node caches
			CalcRequirements calc = r.setCalcReq(null);
			calc.getThreadLocalData().checkNodeCaches(r);
			TreeNodeFacade tnf = (TreeNodeFacade)source.getTreeNodeFacade();
			if (subTDoc != null)
			{
				// Save the root's parent so it can be restored after evaluation
				saveStTreeNodeCondition = r.getParentNode();
			}
			// The sub root hangs under the calling node while the expression is parsed.
			r.setParentNode(source);
			// A non-string second argument leaves the expression empty, which is rejected below.
			aTree = new ParseableAnalyze("", td.getNumericFormatting());
			if (pathOrExp instanceof String)
				aTree = new ParseableAnalyze((String)pathOrExp, td.getNumericFormatting());
			if (aTree.isEmpty())
			{
				throw new EvaluationException("Empty tree function argument found");
			}
			else
			{
				cpbag = ParserBagFactory.getParserBag(r, calc, "tree() function nested");
				result = cpbag.parseDouble(aTree);
				// At top level the saved parent is null, so the root is detached unless it is
				// forced visible, in which case it stays under the calling node.
				if (!forceVisible || saveStTreeNodeCondition != null)
					r.setParentNode(saveStTreeNodeCondition);
			}
			}
			catch (RuntimeException e)
			{
				if (r.getParentNode() == source)
					r.setParentNode(saveStTreeNodeCondition);
				throw e;
			}
			finally
			{
			// restore parentBag
			this.nest.setCurrentParentParserBag(savePBAG);
			this.nest.setCurrentSubTDoc(subTDoc);
			}
			// Just to make sure that nested tree globals are ready,
			// do a blank recalculation if at top level.
			if (forceVisible && savePBAG == null)
			{
				ParserBagFactory.getParserBag(source, this.calcRequirements, "tree() function nested");
			}
		}
		else
		{
			throw new EvaluationException("Empty tree function argument found");
		}
		// cpbag is set here because every path without a child has already thrown.
		if (cpbag.showError(aTree.getValue()))
			throw new EvaluationException("Empty tree function argument found");
		return result;
	}

	/**
	 * A name with "/" is used as a path as given; otherwise it is taken from the calling tree's
	 * folder, e.g. tree file "/m/a.trex" and name "b.trex" give "/m/b.trex" in OS form.
	 */
	private String resolveTreePath(String treeName)
	{
		if (treeName.contains("/"))
			return new File(treeName).getPath();
		IPath path = new Path(ResourcesManager.getInstance().getTreeFilePath(td.getTreeDocument()));
		return new File(path.removeLastSegments(1).append(treeName).toOSString()).getPath();
	}

	private TreeDocumentProxy findDocIfVisible(File file)
	{
		TreeDocumentProxy adapter = TreeDocumentProxy.findOpenedDoc(file);
		if (adapter != null)
		{
			Object flag = args[2];
			// Only null or a Double zero turns visibility off; equals(0.0) compares against a
			// boxed Double, so an Integer 0 counts as on.
			forceVisible = flag != null && !flag.equals(0.0);
		}
		return adapter;
	}

	private TreeDocumentProxy findChildDoc(String treeName)
	{
		File file = new File(resolveTreePath(treeName));
		// A missing file returns null, which the caller reports as an evaluation error.
		if (file.exists() == false)
		{
			return null;
		}
		TreeDocumentProxy adapter = null;
		if (args.length > 2)
		{
			// Only use the existing doc if it is opened and the visibility flag is set
			adapter = findDocIfVisible(file);
			if (adapter != null && forceVisible)
			{
				// The first calling document claims an opened doc as its visible parent; a doc
				// claimed by another document is not reused and a fresh copy is loaded from the
				// file.
				synchronized (adapter)
				{
					try
					{
						if (adapter.getVisibleParentDoc() == null)
							adapter.setVisibleParentDoc(td);
						else if (adapter.getVisibleParentDoc() != td)
							adapter = null;
					}
					catch (Exception e)
					{
						LoggingUtil.getLog().error("", e);
						adapter = null;
					}
				}
			}
		}
		String fullName = file.getPath();
		if (adapter == null)
		{
			try
			{
				TreeDiagramResource resource = TreeDiagramResourceFactory
											.createTreeDiagramResource(URI.createFileURI(fullName));
				resource.load(GMFResourceFactory.getDefaultLoadOptions());
				TreeDocument newTreeDoc = (TreeDocument)resource.getContents().get(0);
				// Registering the path lets relative tree names inside the loaded tree resolve
				// from its own folder.
				ResourcesManager.getInstance().putTreeFilePath(newTreeDoc, fullName);
				adapter = TreeDocumentProxy.getAdapter(newTreeDoc);
			}
			catch (Exception e)
			{
				LoggingUtil.getLog().error("", e);
				throw new EvaluationException(
							"Unable to load referenced tree. Make sure file exists, and is saved in current format.", e);
			}
		}
		if (adapter == null)
			throw new EvaluationException("Unable to load tree() function document");
		// Cache the tree
		// Grow the doc cache so that the new path index is valid
		nest.getSubTDocs();
		// The new document goes in at the index its path will take. E.g. with no paths and no
		// docs, one null is inserted, then replaced, giving docs[0] = doc and paths[0] = fullName.
		int index = nest.getSubTDocPaths().size();
		if (index >= nest.getSubTDocs().size())
			while (nest.getSubTDocs().size() <= index)
				nest.getSubTDocs().add(null);
		nest.getSubTDocs().set(index, adapter);
		nest.getSubTDocPaths().add(fullName);
		// Now, take care of debugger
		if (calcRequirements.getDebuggingState().isGlobalOrSelectedDebug())
		{
			adapter.getPreferences().getDebuggingState()
										.setGlobalDebug(calcRequirements.getDebuggingState().getGlobalDebug());
		}
		else if (adapter.getPreferences().getDebuggingState().isGlobalOrSelectedDebug())
		{
			adapter.getPreferences().getDebuggingState().setGlobalDebug(0);
		}
		return adapter;
	}
}
