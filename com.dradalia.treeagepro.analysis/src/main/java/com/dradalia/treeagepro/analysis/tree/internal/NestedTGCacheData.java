/*
 * Holds the state for working with a nested tree. The parent TreeGlobalsCache is fixed at
 * construction. The nested cache, the sub-document paths and proxies, and the sub-document and
 * parent ParserBag currently in use are plain mutable references set by callers.
 */
package com.dradalia.treeagepro.analysis.tree.internal;

import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import java.util.ArrayList;

/**
 * Auxiliary data for {@code TreeGlobalsCache}.
 */
public class NestedTGCacheData
  {
  /**
   * Fixed for the lifetime of the object, while every other field may be replaced.
   */
  private final TreeGlobalsCache parentTGC;
  private TreeGlobalsCache nestedTGC;
  private ArrayList<String> subTDocPaths;
  private ArrayList<TreeDocumentProxy> subTDocs;
  private TreeDocumentProxy currentSubTDoc;
  private ParserBag currentParentParserBag;

  public NestedTGCacheData(TreeGlobalsCache parentCache)
    {
    parentTGC = parentCache;
    }

  public TreeGlobalsCache getParentTGC()
    {
    return parentTGC;
    }

  public TreeGlobalsCache getNestedTGC()
    {
    return nestedTGC;
    }

  public void setNestedTGC(TreeGlobalsCache nestedTGC)
    {
    this.nestedTGC = nestedTGC;
    }

  /**
   * Creates an empty list on the first call, or after null was set, so this never returns null.
   */
  public ArrayList<String> getSubTDocPaths()
    {
    if (subTDocPaths == null)
      {
      subTDocPaths = new ArrayList<>();
      }
    return subTDocPaths;
    }

  /**
   * Stores the given list itself, not a copy, so later changes by the caller show through.
   */
  public void setSubTDocPaths(ArrayList<String> paths)
    {
    subTDocPaths = paths;
    }

  /**
   * Created lazily in the same way as getSubTDocPaths.
   */
  public ArrayList<TreeDocumentProxy> getSubTDocs()
    {
    if (subTDocs == null)
      {
      subTDocs = new ArrayList<>();
      }
    return subTDocs;
    }

  public void setSubTDocs(ArrayList<TreeDocumentProxy> subTDocs)
    {
    this.subTDocs = subTDocs;
    }

  /**
   * Null until set.
   */
  public TreeDocumentProxy getCurrentSubTDoc()
    {
    return currentSubTDoc;
    }

  public void setCurrentSubTDoc(TreeDocumentProxy tDocProxy)
    {
    currentSubTDoc = tDocProxy;
    }

  public ParserBag getCurrentParentParserBag()
    {
    return currentParentParserBag;
    }

  public void setCurrentParentParserBag(ParserBag pBag)
    {
    currentParentParserBag = pBag;
    }
  }
