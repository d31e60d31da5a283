/*
 * Mirrors the accessors of an SWT FileDialog and adds getFilePath for the chosen path, so callers
 * can program against this type rather than the widget.
 */
package com.dradalia.treeagepro.ui.dialogs;

public interface IFileDialog {
    public String getText();
    public void setText (String string);
    public String getFileName ();
    public void setFileName(String string);
    public boolean getOverwrite ();
    public void setOverwrite(boolean overwrite);
    public String getFilterPath ();
    public void setFilterPath(String string);
    public String[] getFilterExtensions ();
    public void setFilterExtensions(String[] extensions);
    public String [] getFilterNames ();
    public void setFilterNames(String[] extensions);
    public int getFilterIndex ();
    public String getFilePath ();
    /**
     * Returns a Window result code rather than the selected path.
     */
    public int open ();
}
