/*
 * Supplies a folder-like new-file entry whose nested entries are the fixed tutorial templates,
 * each read out of the plugin bundle. The outer provider has no contents of its own.
 * getNestedNewFileProviders builds one anonymous provider per template name, and each one looks up
 * its file under /tutorials/ only when its getFileContents is called.
 */
package com.dradalia.treeagepro.tutorials;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ext.NewFileProvider;
import com.dradalia.treeagepro.tutorials.l10n.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class TutorialTemplatesProvider implements NewFileProvider {
    public static final String TUTORIALS_PLUGIN_NAME = "com.dradalia.treeagepro.tutorials"; //$NON-NLS-1$

    /**
     * Template file names; each must contain a dot, because getName cuts the text at the last dot.
     */
    private final String[] templates = { "Airline Problem.trex", "Rock Climber.trex" };

    @Override
    public InputStream getFileContents() {
        // Returns null because this entry only groups the nested template entries.
        return null;
    }

    @Override
    public ArrayList<NewFileProvider> getNestedNewFileProviders() {
        // The bundle is looked up once here and captured by every nested provider built in the
        // loop.
        final Bundle bundle = Platform.getBundle(TUTORIALS_PLUGIN_NAME);
        ArrayList<NewFileProvider> res = new ArrayList<NewFileProvider>();
        for (String template: templates) {
            res.add(new NewFileProvider() {
                // Getting the name
                @Override
                public String getName() {
                    // Keeps only the text after the last slash, if there is one, and then drops
                    // the extension: "Rock Climber.trex" gives "Rock Climber". A name with no dot
                    // makes lastIndexOf return -1, and substring then throws.
                    String pureName = template.contains("/") ? template.substring(template.lastIndexOf('/') + 1) : template;
                    return pureName.substring(0, pureName.lastIndexOf('.'));
                }

                // Getting the image
                @Override
                public ImageDescriptor getImageDescriptor() {
                    return null;
                }

                // Getting the template
                @Override
                public InputStream getFileContents() {
                    try {
                        // Searches /tutorials/ and its subfolders for entries that match the
                        // template name.
                        Enumeration<URL> urls = bundle.findEntries("/tutorials/", template, true); //$NON-NLS-1$

                        // A null or empty result means the bundle lacks the template, so the
                        // caller gets null.
                        if (urls == null || !urls.hasMoreElements()) {
                            return null;
                        }

                        URL url = urls.nextElement();

                        // When there are several matches, the first is used and a warning is
                        // logged.
                        if (urls.hasMoreElements()) {
                            LoggingUtil.getLog().warn("More than one entry found for template \"" + template + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                        }

                        // The caller owns the returned stream and must close it.
                        return url.openStream();
                    } catch (IOException e1) {
                        // Failures to open the file are logged and then fall through to return
                        // null.
                        LoggingUtil.getLog().error("", e1);
                    }
                    return null;
                }
            });
        }
        return res;
    }

    // Getting the name
    @Override
    public String getName() {
        return Messages.TutorialTemplatesProvider_tutorialFileTemplates;
    }

    // Getting the image
    @Override
    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
    }
}
