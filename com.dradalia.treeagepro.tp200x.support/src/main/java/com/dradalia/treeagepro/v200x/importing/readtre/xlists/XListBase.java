package com.dradalia.treeagepro.v200x.importing.readtre.xlists;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;
import java.util.Collection;

/**
 * Base class for both Array and Tree based lists.
 */
public abstract class XListBase<T>
{
   /**
    * The list's delta value as read from the archive header.
    */
   int delta;

   /**
    * Whether or not the list owns the objects in it.
    */
   byte owns = 0;

   /**
    * The number of items in the list, as read from the archive header.
    */
   private int numItems = 0;

   protected XListBase()
   {
   }

   /**
    * This will add the object to the correct container. It will be implemented by the classes derived from this one.
    * 
    * @param o The object to add.
    * @return A boolean indication of success.
    */
   public abstract boolean add( T o );

   /**
    * Get the elements stored in this list.
    * 
    * @return A vector of elements.
    */
   public abstract Collection<T> getVect();

   /**
    * Do the export of the common header info.
    * 
    * @param num The number of items in the list.
    * @param owner Whether or not the list owns the items in it.
    * @param del The list's delta value.
    * @param ar The archive to write it to.
    * @throws IOException If the file cannot be written.
    */
   public static void ioExport( final int num, final boolean owner, final int del, final zArchive ar ) throws IOException
   {
      // Field order here must match what ioImport reads in its int-width branch: version, delta,
      // owns, count, then the 213 marker.
      final int marker = 213;
      final int numItems = num;
      final byte ownsByte = (byte) ( owner ? 1 : 0 );
      ar.writeAppVersion();
      ar.writeInt( del );
      ar.writeByte( ownsByte );
      ar.writeInt( numItems );
      ar.writeShort( (short) marker );
   }

   /**
    * Get the common header information from the given input stream.
    * 
    * @param ar The input stream.
    * @throws IOException If the file cannot be read.
    */
   public void ioImport( final zArchive ar ) throws IOException
   {
      int marker = 213;
      int itemCount = numItems;
      byte ownsByte = owns;

      // The header's own version decides whether a marker follows, while the archive's version
      // decides the field widths.
      final FileVersion version = ar.readFileVersion();
      if( ar.getVers().lt( FileRevision.v40 ) )
      {
         // Before v40, delta and count are 16-bit shorts, widened to int here.
         delta = ar.readShort();
         ownsByte = ar.readByte();
         itemCount = ar.readShort();
      }
      else
      {
         delta = ar.readInt();
         ownsByte = ar.readByte();
         itemCount = ar.readInt();
      }
      owns = ownsByte;
      // Up to v255 no marker is stored, so the default 213 lets the check pass.
      if( version.gt( FileRevision.v255 ) )
      {
         marker = ar.readShort();
      }
      // Newer files end the header with a fixed marker value
      if( marker != 213 )
      {
         throw new IOException();
      }
      // The count is stored only once the marker has checked out; owns is already updated by then.
      numItems = itemCount;
   }

   /**
    * Set the number of items in the list.
    * @param num The number of items.
    */
   public void setNumItems( final int num )
   {
      numItems = num;
   }

   /**
    * Get the number of items in the list.
    * @return The number of items in the list.
    */
   public int getNumItems()
   {
      return numItems;
   }
}
