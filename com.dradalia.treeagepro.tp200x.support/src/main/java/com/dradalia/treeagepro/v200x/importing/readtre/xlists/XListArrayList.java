package com.dradalia.treeagepro.v200x.importing.readtre.xlists;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An XList backed by an ArrayList.
 */
public class XListArrayList<T extends XListable<T>> extends XListBase<T>
{
   /**
    * The actual container for the objects in the list.
    */
   public final ArrayList<T> vect = new ArrayList<>();

   @Override
   public boolean add( final T obj )
   {
      // Keeps duplicates in insertion order and always reports success.
      vect.add( obj );
      return true;
   }

   /**
    * Get the elements stored in this list.
    * 
    * @return A vector of elements.
    */
   @Override
   public Collection<T> getVect()
   {
      // The live backing list is returned, not a copy.
      return vect;
   }
}
