package com.dradalia.treeagepro.identifiers;

import com.google.common.base.Suppliers;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.core.runtime.CoreException;

/**
 * Table of dynamic links.
 */
public class TreeDynamicLinkTable extends DradaLiaCaseInsensitiveTable<TreeDynamicLink> {

    /**
     * Preserves the insertion ordering of the dynamic links.
     */
    private final List<TreeDynamicLink> linksList = new ArrayList<>();

    private DynamicLinkPrefs dynamicLinkPrefs;
    private Supplier<DynamicLinksProvider> dlinkProvider;

    /**
     * Creates a new {@link TreeDynamicLink} instance using the specified
     * {@link DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet} instance, and registers this new instance in this
     * {@link TreeDynamicLinkTable}.
     * If there is already a {@link TreeDynamicLink} instance with the same name registered in this
     * {@link TreeDynamicLinkTable}, this method does nothing and returns {@code null}
     *
     * @param dlinkDefinition a definition of a dynamic link
     * @return the newly created {@link TreeDynamicLink} instance, or {@code null} if there is already a {@link TreeDynamicLink} instance
     * with the same name registered in this {@link TreeDynamicLinkTable}
     */
    public TreeDynamicLink addDynamicLink(DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet dlinkDefinition) {
        TreeDynamicLink dlink = new TreeDynamicLink(this, dlinkDefinition);
        // The link is built first because its name comes from the definition; the key is that name
        // lower-cased, so names differing only in case count as duplicates.
        if (table.containsKey(dlink.getName().toLowerCase())) {
            // Duplicate case-insensitive name.
            return null;
        }
        table.put(dlink.getName().toLowerCase(), dlink);
        // Added only after the table accepts the link, so this list never holds two links whose
        // names differ only in case.
        linksList.add(dlink);
        return dlink;
    }

    /**
     * Returns the live list, so changes made by callers are not reflected in the name table.
     */
    public List<TreeDynamicLink> getLinksList() {
        return linksList;
    }

    public void setDynamicLinkPrefs(DynamicLinkPrefs dynamicLinkPrefs, TreeDocument treeDocument) {
        this.dynamicLinkPrefs = dynamicLinkPrefs;

        // The provider is created lazily on first use and then cached.
        dlinkProvider = Suppliers.memoize(() -> {
            try {
                String dlinkFilename = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(dynamicLinkPrefs.getFile(), treeDocument);
                return DynamicLinksProviderFactory.getDynamicLinksProvider(dlinkFilename, true, treeDocument);
            } catch (CoreException ex) {
                // Supplier cannot throw the checked CoreException, so it is wrapped. A failed
                // build is not cached, so the next get tries again.
                throw ErrorHandler.wrap(ex);
            }
        });
    }

    public DynamicLinkPrefs getDynamicLinkPrefs() {
        return dynamicLinkPrefs;
    }

    public DynamicLinksProvider getDlinkProvider() {
        // Throws NullPointerException if setDynamicLinkPrefs has not been called yet.
        return dlinkProvider.get();
    }
}
