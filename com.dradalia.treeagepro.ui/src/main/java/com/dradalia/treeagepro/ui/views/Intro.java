/*
 * Builds the welcome screen on a gray parent with a form layout. The screen has an optional
 * background image read from the plugin bundle, a large centered label, a link that closes the
 * intro, a browser showing inline HTML and a second browser loading an address from a system
 * property. setPosition pins each control at fixed pixel offsets from the parent's top-left
 * corner. setLook applies a font size and system colors. The font and image it creates are
 * disposed through dispose listeners on the widgets that own them.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.part.IntroPart;

@SuppressWarnings("restriction")
public class Intro extends IntroPart
{
    private static final String ICONS_PATH = "/icons/full/intro/";
    private static final String INTRO_TREE_ICON_NAME = "introtree.png";

    public Intro()
    {
    }

    /**
     * Standby changes are ignored, so the layout stays the same in both states.
     */
    @Override
    public void standbyStateChanged(boolean standby){}

    @Override
    public void createPartControl(Composite parent)
    {
        //create colors
        Color whiteColor = getIntroSite().getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE);
        Color grayColor = getIntroSite().getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY);
        Color bgColor = grayColor;

        //set form layout
        parent.setLayout(new FormLayout());

        //set background
        parent.setBackground(bgColor);

        //load background image from the bundle (if it's available)
        InputStream is = null;
        // If the stream cannot be opened, the error is logged and is stays null, so the screen is
        // built without a background image.
        try
        {
            is = FileLocator.openStream(Activator.getDefault().getBundle(), new Path(ICONS_PATH + INTRO_TREE_ICON_NAME), false);
        }
        catch (IOException e)
        {
            LoggingUtil.getLog().error("", e);
        }
        if (is != null)
        {
            //set background image
            final Image bgImage;
            // The finally block closes the stream even when decoding fails. A decoding exception
            // still leaves createPartControl, but only after the stream is closed.
            try
            {
                bgImage = new Image(Display.getCurrent(), is);
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    LoggingUtil.getLog().error("", e);
                }
            }
            parent.setBackgroundImage(bgImage);
            // An SWT Image holds native resources that garbage collection does not free, so it is
            // disposed together with the parent.
            parent.addDisposeListener(new DisposeListener()
            {
                @Override
                public void widgetDisposed(DisposeEvent e)
                {
                    bgImage.dispose();
                }
            });
        }

        //create Label
        Label labelControl = new Label(parent, SWT.CENTER);
        labelControl.setText(Messages.dlg_Intro_HereWillBeAnIntroductionPage);
        // Gives a 20-point font, a gray background and blue text.
        setLook(labelControl, 20, SWT.COLOR_GRAY, SWT.COLOR_BLUE);
        setPosition(labelControl, 50, 50);

        //create Link
        Link linkControl = new Link(parent, SWT.NONE);
        linkControl.setText(Messages.dlg_Intro_GoToWorkbench);
        // A size of 0 keeps the default font and -1 keeps the default text color, so only the
        // background turns white.
        setLook(linkControl, 0, SWT.COLOR_WHITE, -1);
        setPosition(linkControl, 100, 100);

        linkControl.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Selecting the link closes the intro and shows the workbench.
                getIntroSite().getWorkbenchWindow().getWorkbench().getIntroManager().closeIntro(Intro.this);
            }
        });

        //create Browser
        Browser browserControl = new Browser(parent, SWT.CENTER);
        // Renders the given HTML string directly rather than loading a page.
        browserControl.setText("<p>Read more about the changes in Sample Pro 2010:</p> <ul><li>Workbench...</ul>");
        setPosition(browserControl, 450, 50);
        browserControl.setSize(300, 200);
        browserControl.setBackground(bgColor);

        //create Browser url
        Browser urlBrowserControl = new Browser(parent, SWT.CENTER);
        // The address can be overridden with the system property; otherwise the built-in default
        // is loaded.
        urlBrowserControl.setUrl(System.getProperty("com.dradalia.introLocation", "http://www.sample-vendor.example"));
        setPosition(urlBrowserControl, 50, 275);
        urlBrowserControl.setSize(700, 300);
        urlBrowserControl.setBackground(bgColor);
    }

    /**
     * FormAttachment(0, offset) means 0% of the parent plus offset pixels. For example, (450, 50)
     * places the control 450 px from the left and 50 px from the top at any parent size. There is
     * no right or bottom attachment, so the layout sizes the control itself.
     */
    private void setPosition(Control control, int left, int top)
    {
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, left);

        fd.top = new FormAttachment(0, top);
        control.setLayoutData(fd);
    }

    /**
     * A fontSize of 0 or less skips the font, and a negative color constant skips that color. For
     * example, (link, 0, COLOR_WHITE, -1) changes only the background.
     */
    private void setLook(Control control, int fontSize, int bgColorNo, int textColorNo)
    {
        if (fontSize > 0)
        {
            // Only the height is set; every other attribute keeps its FontData default.
            FontData fd = new FontData();
            fd.height = fontSize;
            final Font labelFont = new Font(control.getParent().getDisplay().getSystemFont().getDevice(), fd);
            control.setFont(labelFont);
            // setFont does not take ownership of the Font, so it is disposed when the control is
            // disposed.
            control.addDisposeListener(new DisposeListener()
            {
                @Override
                public void widgetDisposed(DisposeEvent e)
                {
                    labelFont.dispose();
                }
            });
        }

        // System colors belong to the Display and are not disposed here, unlike the font above.
        if (bgColorNo >= 0)
            control.setBackground(getIntroSite().getShell().getDisplay().getSystemColor(bgColorNo));

        if (textColorNo >= 0)
            control.setForeground(getIntroSite().getShell().getDisplay().getSystemColor(textColorNo));
    }

    @Override
    public void setFocus(){}
}
