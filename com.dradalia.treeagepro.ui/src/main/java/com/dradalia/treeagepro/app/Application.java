/*
 * Starts the application and runs the workbench until it closes. It first normalizes the
 * product-type system property and applies library-path and RMI settings through ApplicationUtil.
 * It then creates the display and titles the splash shell, checks the launch location and data
 * location, starts the listed feature bundles and runs the workbench. A workbench restart maps to
 * EXIT_RESTART and any other return to EXIT_OK; on every exit the display is disposed and the
 * instance location released. stop closes a running workbench on its UI thread.
 */
package com.dradalia.treeagepro.app;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.ApplicationType;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Represents an entry point of the whole application.
 */
public class Application implements IApplication
{
    /**
     * Creates instance of the class.
     */
    public Application()
    {
    }

    @Override
    public Object start( IApplicationContext context ) throws Exception
    {
        // Done before the rest of start, so every later step sees the normalized product-type
        // value.
        setProductTypeProperty();
        ApplicationUtil.setJavaLibraryPath();
        ApplicationUtil.setRMIParameters();

        Display display = PlatformUI.createDisplay();
        // May be null; the title setup and the launch-location check both test for that before
        // using it.
        Shell originalShell = WorkbenchPlugin.getSplashShell( display );
        setShellTextAndImages( originalShell );

        // The display is disposed on every exit from this block, including the early returns and
        // any thrown error. Disposal happens before the instance location is released in finally.
        try( AutoCloseable $ = display::dispose )
        {
            // Without a splash shell this launch-location check is skipped entirely and start goes
            // on to the data-location check.
            if( originalShell != null && !ApplicationUtil.checkStartedFromDMG( originalShell ) )
                return IApplication.EXIT_OK;

            // A failed data-location check ends the application with EXIT_OK, not an error code,
            // after the display is disposed.
            if( !ApplicationUtil.checkDataLoc( ApplicationType.TP, false, false, originalShell ) )
                return IApplication.EXIT_OK;

            // Start our bundles explicitly.
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.markov" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.report" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.report.ce" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.report.cohort" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.report.montecarlo" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.report.sensitivity" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.report.storedanalysis" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.ui.feedclient" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.update" ); //$NON-NLS-1$
            ApplicationUtil.startBundle( "com.dradalia.treeagepro.stdx.editor" ); //$NON-NLS-1$

            // Blocks on the UI event loop until the workbench closes.
            int returnCode = PlatformUI.createAndRunWorkbench( display, new ApplicationWorkbenchAdvisor( display ) );
            // A restart request from the workbench becomes EXIT_RESTART for the platform; every
            // other code, including a normal close, becomes EXIT_OK.
            return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        }
        catch( Throwable t )
        {
            // The error is printed and rethrown, so the platform still sees the failure; the
            // finally block runs either way.
            t.printStackTrace();
            throw t;
        }
        finally
        {
            // Runs after the try-with-resources close has already disposed the display.
            Location instanceLoc = Platform.getInstanceLocation();
            if( instanceLoc != null )
                instanceLoc.release();
        }
    }

    /**
     * When the property is unset or empty it is filled from ProductType; otherwise only its first
     * letter is upper-cased, e.g. "pro" becomes "Pro" and "x" becomes "X".
     */
    private static void setProductTypeProperty()
    {
        String sProductTypeProp = System.getProperty( "com.dradalia.product.type" ); //$NON-NLS-1$
        String sProductTypeValue;
        if( Strings.isNullOrEmpty( sProductTypeProp ) )
        {
            sProductTypeValue = ProductType.get().getName();
        }
        else
        {
            sProductTypeValue = Character.toUpperCase( sProductTypeProp.charAt( 0 ) ) + sProductTypeProp.substring( 1 );
        }
        System.setProperty( "com.dradalia.product.type", sProductTypeValue ); //$NON-NLS-1$
    }

    /**
     * Does nothing without a splash shell; the title is set only when a product is defined, but
     * the default window images are always applied.
     */
    private static void setShellTextAndImages( Shell originalShell )
    {
        if( originalShell == null )
            return;

        IProduct product = Platform.getProduct();
        if( product != null )
            originalShell.setText( product.getName() );
        originalShell.setImages( Window.getDefaultImages() );
    }

    @Override
    public void stop()
    {
        // Returns at once when no workbench is running, since there is nothing to close.
        if( !PlatformUI.isWorkbenchRunning() )
            return;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if( workbench == null )
            return;
        final Display display = workbench.getDisplay();
        // syncExec waits until the UI thread has run the close; the disposed check covers a
        // display disposed before the runnable gets its turn.
        display.syncExec( () -> {
            if( !display.isDisposed() )
                workbench.close();
        } );
    }
}
