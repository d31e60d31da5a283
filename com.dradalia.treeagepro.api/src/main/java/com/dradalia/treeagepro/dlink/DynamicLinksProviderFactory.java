/*
 * Loads spreadsheet link providers once from the "com.dradalia.treeagepro.dlink" extension point,
 * keys them by content type ID, and serves them by operating system, by clipboard name, or by
 * workbook file content type. The nested FilePathAdaptor turns the link paths stored in a Tree
 * into absolute file paths and back. Each lookup goes through getProviders, which fills the static
 * cache on first use.
 */
package com.dradalia.treeagepro.dlink;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.ResourcesManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public final class DynamicLinksProviderFactory
{
	/**
	 * Both IDs are provider map keys. The no-argument lookup uses the Excel one on win32 and
	 * macosx, and this one on every other OS.
	 */
	public static final String CTYPE_ID_OOFFICE = "com.dradalia.dlink.oofice";
	public static final String CTYPE_ID_EXCEL = "com.dradalia.dlink.excel";
	
	/**
	 * Stays null until the first successful getProviders call and is never refreshed after that.
	 */
	private static Hashtable<String, DynamicLinksProvider> providers = null;
	
	private DynamicLinksProviderFactory()
	{
	}
	
	public static final class FilePathAdaptor
	{
		
		/*
		 * Converts Link paths between absolute form and the form stored in a Tree:
		 * relative to the Tree file's folder, "workspace:" prefixed, or a file URI.
		 */
		
		private static final String WORKSPACE_SCHEME = "workspace";
		
		/**
		 * For null or empty input, spec is returned unchanged. For "file:/d/a%20b.xls" the raw
		 * path "/d/a%20b.xls" is made absolute and then decoded to "/d/a b.xls". For
		 * "workspace:/p/x.xls" the raw path "/p/x.xls" is appended to the workspace root's raw
		 * path.
		 */
		public static String toAbsolutePath( String spec, TreeDocument treeDoc )
		{
			String rv = spec;
			if ( ( rv != null ) && ( ! rv.isEmpty() ) )
			{
				try
				{
					// does spec have file/workspace/anything scheme?
					URI u = new URI( spec );
					try
					{
						String scheme = u.getScheme();
						if ( ( scheme != null ) && ( scheme.equals( "file" ) ) )
						{
							rv = ( new File( u.getRawPath() ) ).getAbsolutePath();
						}
						else if ( ( scheme != null ) && ( scheme.equals( WORKSPACE_SCHEME ) ) )
						{
							final IWorkspace workspace = ResourcesPlugin.getWorkspace();
							URI uri = workspace.getRoot().getLocationURI();
							String wspath = uri.getRawPath();
							rv = ( new File( wspath + u.getRawPath() ) ).getAbsolutePath();
						}
						else // any other scheme, or none
						{
							// A URI with no scheme, such as "data/a.xls", is resolved against the
							// raw, still-encoded path of the Tree file's folder, which is why the
							// result is decoded afterwards.
							File defaultTreeSourceFolder = ResourcesManager.getInstance().getTreeFile( treeDoc ).getParentFile();
							String basePath = defaultTreeSourceFolder.toURI().getRawPath();
							if ( basePath != null )
							{
								rv = ( new File( basePath, spec ) ).getAbsolutePath();
							}
						}
					}
					catch ( Exception exception ) // NullPointerException, etc
					{
					}
				}
				catch ( URISyntaxException e )
				{
					// not a valid URI; treat as a plain file path
					File f = new File( spec );
					// These returns skip decode, since spec is a plain path and not an encoded
					// one.
					if ( f.isAbsolute() )
						return f.getAbsolutePath();
					else
					{
						File defaultTreeSourceFolder = ResourcesManager.getInstance().getTreeFile( treeDoc ).getParentFile();
						return new File( defaultTreeSourceFolder, spec ).getAbsolutePath();
					}
				}
				// Any exception in the inner block leaves rv equal to spec, and that spec is still
				// decoded here.
				rv = decode( rv );
			}
			return rv;
		}
		
		public static String fromPath( String rawPath, TreeDocument treeDoc )
		{
			String rv;
			if ( rawPath == null )
			{
				rv = null;
			}
			else
			{
				final String path;
				if ( rawPath.startsWith( WORKSPACE_SCHEME + ":" ) )
				{
					// Replaces the "workspace:" prefix with the workspace root location, keeping
					// everything after the colon.
					path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + rawPath.substring( WORKSPACE_SCHEME.length() + 1 );
				}
				else
				{
					final boolean absolutePath = new File( rawPath ).isAbsolute();
					if ( absolutePath )
						path = rawPath;
					else // try as relative to open Tree
					{
						final String defaultTreeSourceFolder = ResourcesManager.getInstance().getTreeFile( treeDoc ).getParent();
						path = defaultTreeSourceFolder + File.separator + rawPath;
					}
				}
				// The rebuilt absolute path is converted back to stored form, so a workspace path
				// that lies under the Tree's folder comes out Tree-relative.
				rv = fromAbsolutePath( path, treeDoc );
			}
			return rv;
		}
		
		public static String fromAbsolutePath( String absolutePath, TreeDocument treeDoc )
		{
			// The file URI form escapes characters such as spaces as %20, and toAbsolutePath
			// decodes them on the way back.
			final String path = ( new File( absolutePath ) ).toURI().toString(); // guaranteed to be absolute
			final String wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocationURI().toString();
			final String locPath = ResourcesManager.getInstance().getTreeFile( treeDoc ).getParentFile().toURI().toString();
			String rv;
			// The Tree folder is checked before the workspace root, so a Tree stored inside the
			// workspace keeps its links relative to its own folder. Paths under neither prefix
			// stay full file URIs.
			if ( path.startsWith( locPath ) )
			{
				rv = path.substring( locPath.length() );
			}
			else if ( path.startsWith( wsPath ) )
			{
				rv = WORKSPACE_SCHEME + ":" + path.substring( wsPath.length() );
			}
			else
			{
				rv = path;
			}
			return rv;
		}
		
		public static String decode( String rawPath )
		{
			String rv;
			if ( Strings.isNullOrEmpty( rawPath ) )
			{
				rv = rawPath;
			}
			else
			{
				try
				{
					// URLDecoder would otherwise turn '+' into a space, and a file name may
					// contain a literal '+'.
					rawPath = rawPath.replace( "+", "%2B" );// don't decode a '+'
					rv = URLDecoder.decode( rawPath, Charsets.UTF_8 ); // throws IllegalArgumentException
				}
				catch ( IllegalArgumentException e )
				{
					// A malformed escape such as "%zz" makes decode throw, and the undecoded text
					// is returned instead.
					rv = rawPath;
				}
			}
			return rv;
		}
	}

	public static List< DynamicLinksProvider > getDynamicLinksProviders() throws CoreException
	{
		// Returns a new list on each call, in Hashtable iteration order rather than sorted order.
		return new ArrayList< DynamicLinksProvider >( getProviders().values() );
	}

	public static DynamicLinksProvider getDynamicLinksProvider() throws CoreException
	{
		DynamicLinksProvider rv = null;
		if ( "win32".equals( Platform.getOS() ) || "macosx".equals( Platform.getOS() ) )
		{
			rv = getProviders().get( CTYPE_ID_EXCEL );
		}
		else
		{
			rv = getProviders().get( CTYPE_ID_OOFFICE );
		}
		return rv;
	}

	public static DynamicLinksProvider getDynamicLinksProvider( String[] values ) throws CoreException
	{
		DynamicLinksProvider rv = null;
		// At least three elements are required, although only the first is compared.
		if ( ( values != null ) && ( values.length >= 3 ) )
		{
			for ( DynamicLinksProvider dlp : getDynamicLinksProviders() )
			{
				if ( dlp.getClipboardName().equals( values[ 0 ] ) )
				{
					rv = dlp;
					break;
				}
			}
		}
		return rv;
	}

	public static DynamicLinksProvider getDynamicLinksProvider( String workbookFileName, boolean openDoc, TreeDocument treeDoc ) throws CoreException
	{
		DynamicLinksProvider rv = null;
		if ( workbookFileName != null )
		{
			// A bare file name that does not exist relative to the working directory is treated as
			// relative to the Tree's folder.
			if ( ( treeDoc != null ) && ( ! workbookFileName.contains( "/" ) ) && ( ! workbookFileName.contains( "\\" ) ) )
			{
				File f = new File( workbookFileName );
				if ( f.exists() == false )
				{
					// the Link is relative
					workbookFileName = FilePathAdaptor.toAbsolutePath( f.getName(), treeDoc );
				}
			}
			
			IContentType[] ctypes = Platform.getContentTypeManager().findContentTypesFor( workbookFileName );
			// Boolean false sorts before true, so the Excel content type comes first and the other
			// types keep their relative order because the sort is stable.
			Arrays.sort( ctypes, Comparator.comparing( contentType -> ! CTYPE_ID_EXCEL.equals( contentType.getId() ) ) );
			for ( IContentType ctype : ctypes )
			{
				// The first content type that has a registered provider wins. If openDoc is true
				// that provider opens the workbook, and null is returned when no type matches.
				DynamicLinksProvider temp = getProviders().get( ctype.getId() );
				if ( temp != null )
				{
					rv = temp;
					if ( openDoc )
					{
						rv.openWorkbook( workbookFileName );
					}
					break;
				}
			}
		}
		return rv;
	}

	private static Hashtable< String, DynamicLinksProvider > getProviders() throws CoreException
	{
		if ( providers == null )
		{
			Hashtable< String, DynamicLinksProvider > map = new Hashtable< String, DynamicLinksProvider >();
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IConfigurationElement[] config = reg.getConfigurationElementsFor( "com.dradalia.treeagepro.dlink" );
			ArrayList< DynamicLinksProvider > rv = new ArrayList< DynamicLinksProvider >();
			for ( IConfigurationElement e : config )
			{
				// A CoreException from instantiation propagates and leaves the cache null, so the
				// next call tries the whole load again.
				DynamicLinksProvider ev = (DynamicLinksProvider)e.createExecutableExtension( "class" );
				rv.add( ev );
			}
			if ( ! rv.isEmpty() )
				rv.sort( Comparator.comparing( DynamicLinksProvider::getContentTypeId ) );
			for ( DynamicLinksProvider p : rv )
			{
				map.put( p.getContentTypeId(), p );
			}
			providers = map;
		}
		return providers;
	}
}
