package com.dradalia.treeagepro.v200x.importing.readtre.xlists;

import java.util.Collection;
import java.util.TreeMap;

/**
 * An XList backed by a TreeMap keyed by each item's string form.
 */
public class XListTreeMap<T extends XMappable<T>> extends XListBase<T>
{
   /**
    * The actual container for the objects in the list.
    */
   public final TreeMap<String, T> vect = new TreeMap<>();

   @Override
   public boolean add( final T o )
   {
      // Keyed by string form: an item whose string matches an earlier one replaces it, and values
      // come back in key order.
      vect.put( o.toString(), o );
      return true;
   }

   /**
    * Get the elements stored in this list.
    * 
    * @return A collection of elements.
    */
   @Override
   public Collection<T> getVect()
   {
      return vect.values();
   }
}
