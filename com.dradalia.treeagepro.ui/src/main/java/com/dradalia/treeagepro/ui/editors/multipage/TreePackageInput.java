/*
 * Editor input for a tree package. It pairs the nested editor ids and inputs kept by
 * MultiEditorInput with the package file and a temporary folder. Name, equality and hash all come
 * from the package file alone, so two inputs for one package match whatever their nested editors
 * or folder.
 */
package com.dradalia.treeagepro.ui.editors.multipage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.MultiEditorInput;

/**
 * The {@link MultiEditorInput} implementation for {@link TreePackageEditor}.
 */
public class TreePackageInput extends MultiEditorInput {

    private final IFile packageFile;

    private final IFolder tempFolder;

    /**
     * MultiEditorInput takes editorToIds and editorInputs as parallel arrays, one id per input.
     */
    public TreePackageInput(IFile packageFile, IFolder tempFolder, String[] editorToIds, IEditorInput[] editorInputs) {
        super(editorToIds, editorInputs);
        this.packageFile = packageFile;
        this.tempFolder = tempFolder;
    }

    public IFolder getTempFolder() {
        return tempFolder;
    }

    public IFile getPackageFile() {
        return packageFile;
    }
    
    @Override
    public String getName() {
        return packageFile.getName();
    }

    @Override
    public boolean equals(Object other) {
        // Only another TreePackageInput can be equal; every other object gives false.
        if (other instanceof TreePackageInput) {
            return packageFile.equals(((TreePackageInput) other).packageFile);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing the same file that equals compares keeps equal inputs' hashes equal.
        return packageFile.hashCode();
    }
}
