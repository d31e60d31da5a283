package com.dradalia.treeagepro.v200x.importing.readtre.xlists;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * XListable is the base class for all objects that can be dealt within lists.
 * 
 * All such objects must be able to compare themselves to other objects, so that
 * they can be ordered in lists.
 */
public abstract class XListable<T> implements Comparable<T>
{
   /**
    * Convenience symbol for comparison results.
    */
   protected final int BEFORE = -1;

   /**
    * Convenience symbol for comparison results.
    */
   protected final int EQUAL = 0;

   /**
    * Convenience symbol for comparison results.
    */
   protected final int AFTER = 1;

   /**
    * Import the state of this object from the appropriate archive.
    * 
    * @param ar The archive from which to read.
    * @throws IOException If the file cannot be read.
    */
   public abstract void ioImport( zArchive ar ) throws IOException;
}
