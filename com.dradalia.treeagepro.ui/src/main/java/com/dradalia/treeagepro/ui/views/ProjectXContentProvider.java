package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.core.util.TreePackager;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;

/**
 * Manages the content in a projx archive. On getChildren(file), a
 * TreePackager is created and extracted for the file; on dispose, all of
 * them are disposed.
 */
public class ProjectXContentProvider implements ICommonContentProvider {

    /**
     * Holds one extracted TreePackager per archive file. Each packager lives until dispose
     * releases all of them.
     */
    HashMap<IFile, TreePackager> providers = new HashMap<IFile, TreePackager>();

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        return null;
    }

    /**
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IFile) {
            IFile file = (IFile)parentElement;
            // Extraction runs on the first request for a file's children and again after a failed
            // attempt. Later calls reuse the cached contents.
            if (!providers.containsKey(file)) {
                TreePackager packager = new TreePackager(file);
                try {
                    packager.extract(null);
                } catch (Exception e) {
                    throw ErrorHandler.wrap(e);
                }
                providers.put(file, packager);
            }
            List contents = providers.get(file).getContents();
            // The IFile[] array requires every entry returned by getContents() to be an IFile.
            return contents.toArray(new IFile[contents.size()]);
        }        
        return null;
    }

    /**
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
        return null;
    }

    /**
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        // getChildren builds a packager for any IFile it receives, so this check is what limits
        // expansion to .projx files, matched in any letter case.
        if (element instanceof IFile && "projx".equalsIgnoreCase(((IFile)element).getFileExtension())) {
            return true;
        }
        return false;
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        // Every packager is disposed before the map is cleared, so none is dropped without being
        // released.
        for (TreePackager provider : providers.values()) {
            provider.dispose();
        }
        providers.clear();
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * @see org.eclipse.ui.navigator.ICommonContentProvider#restoreState(org.eclipse.ui.IMemento)
     */
    public void restoreState(IMemento aMemento) {
    }

    /**
     * @see org.eclipse.ui.navigator.ICommonContentProvider#saveState(org.eclipse.ui.IMemento)
     */
    public void saveState(IMemento aMemento) {
    }

    /**
     * @see org.eclipse.ui.navigator.ICommonContentProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
     */
    public void init(ICommonContentExtensionSite aConfig) {
    }

}
