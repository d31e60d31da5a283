package com.dradalia.treeagepro.v200x.importing.readtre.xlists;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

import org.eclipse.emf.common.util.WrappedException;

/**
 * Miscellaneous utilities.
 */
public class XListUtilities
{
   /**
    * Import a list of listables.
    * 
    * @param LO The class of the object that is being imported (the templated type).
    * @param ar The input stream.
    * @return The resultant list.
    * @throws IOException If the file is not in a usable format and cannot be read.
    */
   public static <T extends XListable<T>> XListArrayList<T> ioImportList( final Class<T> LO, final zArchive ar )
         throws IOException
   {
      try
      {
         final XListArrayList<T> list = new XListArrayList<T>();
         list.ioImport( ar );
         final int num = list.getNumItems();
         // Caps the header count before any objects are allocated.
         if( num > 10_000_000 )
         {
            throw new IndexOutOfBoundsException( "Invalid number of list items to import." );
         }
         // All objects are created first, then each reads its state from the archive in list
         // order.
         for( int i = 0; i < num; i++ )
         {
            final T o = LO.newInstance();
            list.add( o );
         }
         for( final T o : list.vect )
         {
            o.ioImport( ar );
         }
         return list;
      }
      catch( final IndexOutOfBoundsException e )
      {
         // Rethrow so the general handler below does not swallow it.
         throw e;
      }
      catch( final IOException e )
      {
         // A read failure is reported to the caller as declared.
         throw e;
      }
      catch( final Exception e )
      {
         // Any other failure is logged and turns into a null result.
         LoggingUtil.getLog().error( "", e );
         return null;
      }
   }

   /**
    * Import a list of mappables.
    * 
    * @param MO The class of the object that is being imported (the templated type).
    * @param ar The input stream.
    * @return The resultant list.
    * @throws IOException If the file is not in a usable format and cannot be read.
    */
   public static <T extends XMappable<T>> XListTreeMap<T> ioImportMap( final Class<T> MO, final zArchive ar )
         throws IOException
   {
      try
      {
         final XListTreeMap<T> list = new XListTreeMap<T>();
         list.ioImport( ar );
         final int num = list.getNumItems();
         for( int i = 0; i < num; i++ )
         {
            final T obj = MO.newInstance();
            // Each object must be read before it is added, because its map key is its string form.
            obj.ioImport( ar );
            list.add( obj );
         }
         return list;
      }
      catch( final WrappedException e )
      {
         // A WrappedException raised while reading is logged and reported as IOException; any
         // other exception becomes a WrappedException naming the class.
         LoggingUtil.getLog().error( "", e );
         throw new IOException( "Unable to import old list." );
      }
      catch( final Exception e )
      {
         throw new WrappedException( "Unable to import old list " + MO.getSimpleName(), e );
      }
   }
}
