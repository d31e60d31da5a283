/*
 * Supplies a named new file's contents and image; nested providers default to null, not an empty
 * list.
 */
package com.dradalia.treeagepro.ext;

import java.io.InputStream;
import java.util.List;

public interface NewFileProvider {
    String getName();
    InputStream getFileContents();
    Object getImageDescriptor();
    default List<NewFileProvider> getNestedNewFileProviders() { return null; }
}
