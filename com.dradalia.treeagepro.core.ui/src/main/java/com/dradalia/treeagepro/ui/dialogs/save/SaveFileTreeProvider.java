package com.dradalia.treeagepro.ui.dialogs.save;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Content and label provider of the save dialogs' folder tree. The input is either one folder,
 * whose sub-folders become the top items, or the array of file system roots. Only folders are
 * shown, sorted by name ignoring case.
 */
public class SaveFileTreeProvider extends LabelProvider implements ITreeContentProvider {

  private static final File[] NO_FILES = new File[0];

  @Override
  public Object[] getElements(final Object inputElement) {
    if (inputElement instanceof File[]) {
      return (File[]) inputElement;
    }
    return getChildren(inputElement);
  }

  @Override
  public Object[] getChildren(final Object parentElement) {
    if (!(parentElement instanceof File)) {
      return NO_FILES;
    }
    // listFiles gives null for unreadable folders; they show as leaves.
    File[] folders = ((File) parentElement).listFiles(File::isDirectory);
    if (folders == null) {
      return NO_FILES;
    }
    Arrays.sort(folders, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
    return folders;
  }

  @Override
  public Object getParent(final Object element) {
    return element instanceof File ? ((File) element).getParentFile() : null;
  }

  @Override
  public boolean hasChildren(final Object element) {
    return getChildren(element).length > 0;
  }

  @Override
  public String getText(final Object element) {
    if (element instanceof File) {
      File file = (File) element;
      // A file system root has an empty name, so its path is shown instead.
      return file.getName().isEmpty() ? file.getPath() : file.getName();
    }
    return super.getText(element);
  }

  @Override
  public Image getImage(final Object element) {
    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
  }
}
