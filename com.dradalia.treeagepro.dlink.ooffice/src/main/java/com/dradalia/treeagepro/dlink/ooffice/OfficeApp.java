package com.dradalia.treeagepro.dlink.ooffice;

import com.sun.star.beans.PropertyValue;
import com.sun.star.connection.NoConnectException;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.uri.ExternalUriReferenceTranslator;
import com.sun.star.uri.XExternalUriReferenceTranslator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import ooo.connector.BootstrapSocketConnector;
import ooo.connector.server.OOoServer;

public class OfficeApp {

    private boolean isConnected = false;

    private BootstrapSocketConnector bootstrapSocketConnector;
    private XMultiComponentFactory xRemoteServiceManager;
    private XComponentLoader officeComponentLoader;
    private XComponentContext xOfficeComponentContext;
    private XDesktop desktop;

    /**
     * The installation folder (holding soffice) that is passed to OOoServer when connecting: the
     * system property com.dradalia.ooffice.program, else a fixed folder.
     */
    private final static String OOO_EXEC_FOLDER = System.getProperty("com.dradalia.ooffice.program",
            "C:/Program Files (x86)/OpenOffice.org 3/program");

    public OfficeApp() {
    }

    /**
     * A failure on the first connect attempt is swallowed and one retry is made; an exception from
     * the retry reaches the caller.
     */
    public boolean startApplication() throws Exception {
        try {
            // Try to connect, if we are already connected, we are done
            if (connect()) {
                return true;
            }
        } catch (Exception e) {
            // Ignored
        }

        return connect();
    }

    /**
     * Does nothing if no connection was ever attempted.
     */
    public synchronized void disconnect() {
        if (this.bootstrapSocketConnector == null) {
            return;
        }

        this.bootstrapSocketConnector.disconnect();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Ignored
        }
        setConnected(false);
    }

    public CalcDocument loadCalcDocument(String urlString) throws Exception {
        if (!isConnected()) {
            throw new IllegalStateException("OpenOffice application not started.");
        }

        // Open a given document
        PropertyValue[] props = { new PropertyValue() };
        // Hidden is false, so the document opens in a visible window; "_blank" loads it into a new
        // frame.
        props[0].Name = "Hidden";
        props[0].Value = new Boolean(false);

        String sUnoURL = createUNOFileURL(urlString);
        XComponent xComponent = officeComponentLoader.loadComponentFromURL(sUnoURL, "_blank", 0, props);
        XSpreadsheetDocument xSpreadsheetDoc = UnoResolver.resolve(XSpreadsheetDocument.class, xComponent);
        return new CalcDocument(xSpreadsheetDoc);
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Starts an OpenOffice.org instance and establishes a socket connection
     * with it. Before a connection is attempted this method checks if a
     * connection is already established.
     *
     * @return <code>true</code> if connection was established
     * @throws Exception
     *             if the connection or the desktop lookup fails
     */
    private boolean connect() throws Exception {
        if (isConnected()) {
            return true;
        }

        List<String> options = OOoServer.getDefaultOOoOptions();
        // Suppresses the first-start wizard so that a fresh installation does not stop at an
        // interactive dialog.
        options.add("-nofirststartwizard");
        OOoServer server = new OOoServer(OOO_EXEC_FOLDER, options);

        xOfficeComponentContext = null;
        try {
            bootstrapSocketConnector = new BootstrapSocketConnector(server);

            // Obtain a component context from the connection so that we retrieve
            // the remote service manager via it.
            xOfficeComponentContext = bootstrapSocketConnector.connect();

            xRemoteServiceManager = xOfficeComponentContext.getServiceManager();

            // Obtain the desktop used to access the document loader, created
            // through the remote service manager.
            Object oDesktop = xRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", xOfficeComponentContext);

            // Use the Desktop interface of the service as an internal
            // representation.
            desktop = UnoResolver.resolve(XDesktop.class, oDesktop);

            // Obtain the component loader instance and store it in a global
            // attribute for further use.
            officeComponentLoader = getComponentLoader();

            // Remember that we are connected so that we don't have to do that
            // again.
            setConnected(officeComponentLoader != null);
        } catch (NoConnectException e) {
            setConnected(false);
        } finally {
            if (!isConnected() && xOfficeComponentContext != null) {
                disconnect();
            }
        }
        return isConnected();
    }

    /**
     * helper method constructing an UNO URL out of a file path These can be
     * used for UNO service calls expecting URLs. Windows-style paths may
     * include a drive letter like {@code C:/somedir/somewhere/}.
     *
     * @param fileLocation
     *            the file path.
     * @return the UNO URL.
     * @throws MalformedURLException
     */
    private String createUNOFileURL(String fileLocation) throws MalformedURLException {
        URL url = new File(fileLocation).toURI().toURL();

        XExternalUriReferenceTranslator translator = ExternalUriReferenceTranslator.create(xOfficeComponentContext);
        String urlString = url.toExternalForm();
        urlString = translator.translateToInternal(urlString);

        // An empty translation of a non-empty path is treated as a failed conversion.
        if (urlString.length() == 0 && fileLocation.length() > 0) {
            throw new MalformedURLException("File URL conversion faild. Filelocation contains illegal characters: " + fileLocation);
        }
        return urlString;
    }

    /**
     * Returns the UNO component loader interface used to load components such
     * as documents into OpenOffice.org.
     *
     */
    private XComponentLoader getComponentLoader() throws Exception {
        return UnoRuntime.queryInterface(XComponentLoader.class, desktop);
    }

}
