package com.dradalia.treeagepro.v200x.importing.readtre.xlists;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * XString wraps a String that can be imported from an archive.
 * 
 * It extends XListable so that it can be ordered in lists.
 */
public class XString extends XListable<XString>
{
   /**
    * The actual String data that this object will encapsulate.
    */
   String s;

   /**
    * Write all the Strings to the appropriate archive.
    * 
    * @param strings The Strings to write.
    * @param ar The archive to write them to.
    * @throws IOException If they cannot be written to the archive.
    */
   public static void ioExport( final String[] strings, final zArchive ar ) throws IOException
   {
      // The delta field carries the string count as well, and the list is marked as owning its
      // items.
      XListBase.ioExport( strings.length, true, strings.length, ar );
      for( final String s2 : strings )
      {
         ar.writeIndString( s2 );
      }
   }

   @Override
   public void ioImport( final zArchive ar ) throws IOException
   {
      s = ar.readIndString();
   }

   /**
    * Cast as a String.
    * 
    * @return The identifying String.
    */
   @Override
   public String toString()
   {
      // Null until ioImport has run.
      return s;
   }

   @Override
   public int compareTo( final XString obj )
   {
      // Throws NullPointerException if either string has not been imported yet.
      return s.compareTo( obj.s );
   }
}
