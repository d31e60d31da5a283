/*
 * Supplies navigator labels for files whose extension is projx, compared case-insensitively. The
 * label is the file name without its extension. Every other element, every image and every
 * description gets null. The listener and state methods are empty, so the provider keeps no state
 * and never notifies listeners.
 */
package com.dradalia.treeagepro.ui.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Label provider for Projx archive content.
 */
public class ProjectXLabelProvider implements ICommonLabelProvider {

  /**
   * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
   */
  public Image getImage(Object element) {
    // No image is supplied for any element.
    return null;
  }

  /**
   * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
   */
  public String getText(Object element) {
    // The extension match ignores case. removeFileExtension drops only the last extension, so
    // /proj/models/Tree.PROJX gives "Tree" and /p/a.b.projx gives "a.b".
    if (element instanceof IFile && "projx".equalsIgnoreCase(((IFile)element).getFileExtension())) {
      return ((IFile)element).getFullPath().removeFileExtension().lastSegment();
    }
    // Non-projx elements get null text.
    return null;
  }

  /**
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener anIListener) {
  }

  /**
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
   */
  public void dispose() {
  }

  /**
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
   *      java.lang.String)
   */
  public boolean isLabelProperty(Object anObject, String aString) {
    // Returning false means no property change is treated as affecting a label.
    return false;
  }

  /**
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener anIListener) {
  }

  /**
   * @see org.eclipse.ui.navigator.ICommonLabelProvider#restoreState(org.eclipse.ui.IMemento)
   */
  public void restoreState(IMemento aMemento) {
  }

  /**
   * @see org.eclipse.ui.navigator.ICommonLabelProvider#saveState(org.eclipse.ui.IMemento)
   */
  public void saveState(IMemento aMemento) {
  }

  /**
   * @see org.eclipse.ui.navigator.IDescriptionProvider#getDescription(java.lang.Object)
   */
  public String getDescription(Object anElement) {
    // Every element gets a null description.
    return null;
  }

  /**
   * @see org.eclipse.ui.navigator.ICommonLabelProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
   */
  public void init(ICommonContentExtensionSite aConfig) {
  
  }

}
