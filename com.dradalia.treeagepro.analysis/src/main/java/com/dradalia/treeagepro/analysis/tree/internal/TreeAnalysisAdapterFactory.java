package com.dradalia.treeagepro.analysis.tree.internal;

import com.dradalia.model.tree.util.TreeAdapterFactory;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import org.eclipse.emf.common.notify.Adapter;

/**
 * The {@code TreeAnalysisAdapterFactory} is a class to enable the proper class creations for the necessary adapter classes.
 */
public class TreeAnalysisAdapterFactory extends TreeAdapterFactory
  {
  /**
   * The single instance of this factory.
   */
  public static final TreeAnalysisAdapterFactory INSTANCE = new TreeAnalysisAdapterFactory();

  @Override
  public boolean isFactoryForType(Object type)
    {
    // Only TreeDocumentProxy is reported as supported, even though preference adapters are also
    // created below.
    if (type == TreeDocumentProxy.class)
      return true;
    return false;
    }

  @Override
  public Adapter createTreeDocumentAdapter()
    {
    // Each call returns a new proxy instance.
    return new TreeDocumentProxy();
    }

  @Override
  public Adapter createTreePreferencesSetAdapter()
    {
    return new TreePreferencesAnalyze();
    }

  }
