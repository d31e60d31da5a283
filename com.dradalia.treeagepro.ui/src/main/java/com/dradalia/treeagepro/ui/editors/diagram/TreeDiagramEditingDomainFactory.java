/*
 * Builds GMF transactional editing domains for tree diagrams, each tagged with one fixed ID.
 * configure prepares the domain's resource set: it adds a tree-specific cross-reference adapter,
 * and it makes every resource load through TreeDiagramResourceFactory. Both steps are skipped when
 * the set already holds such an adapter or a pathmap manager, so configuring a set twice does not
 * stack a second copy.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.DiagramEditingDomainFactory;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;
import org.eclipse.gmf.runtime.emf.core.internal.resources.PathmapManager;
import org.eclipse.gmf.runtime.emf.core.util.CrossReferenceAdapter;

public class TreeDiagramEditingDomainFactory
    extends DiagramEditingDomainFactory
{

    /**
     * Set on every domain this factory creates, so the domain can be told apart by its ID.
     */
    public static final String EDITING_DOMAIN_ID =
        "com.dradalia.treeagepro.ui.editors.EditingDomain";

    /**
     * Created eagerly when the class loads; getInstance returns this one shared factory.
     */
    private static final TreeDiagramEditingDomainFactory INSTANCE =
        new TreeDiagramEditingDomainFactory();

    public static TreeDiagramEditingDomainFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    public TransactionalEditingDomain createEditingDomain()
    {
        TransactionalEditingDomain domain = super.createEditingDomain();
        // Set after the superclass has created and configured the domain.
        domain.setID(EDITING_DOMAIN_ID);
        return domain;
    }

    @Override
    protected void configure(final TransactionalEditingDomain domain)
    {
        // set Tree model specific CrossReferenceAdapter to EditingDomain's ResourceSet
        ResourceSet resourceSet = domain.getResourceSet();
        if (CrossReferenceAdapter
            .getExistingCrossReferenceAdapter(resourceSet) == null)
        {
            // Added only when no cross-reference adapter is attached yet, so the resource set
            // never holds two.
            TreeCrossReferenceAdapter crossReferenceAdapter =
                new TreeCrossReferenceAdapter();
            resourceSet.eAdapters().add(crossReferenceAdapter);
        }

        // set Tree model specific ResourceFactory, PathmapManager to EditingDomain's ResourceSet
        if (PathmapManager.getExistingPathmapManager(resourceSet) == null)
        {
            // get ignores the key and always returns the tree factory, so a lookup by any
            // extension, protocol or content type finds it. The "*" entry gives the map one
            // visible entry when it is iterated or queried with containsKey.
            HashMap<String, Object> factoryMap = new HashMap<String, Object>()
            {
                {
                    put("*", TreeDiagramResourceFactory.FACTORY_INSTANCE);
                }

                // Overriding get means keys added later have no effect on lookups, since every get
                // returns the same factory.
                @Override
                public Object get(Object key)
                {
                    return TreeDiagramResourceFactory.FACTORY_INSTANCE;
                }
            };

            // Every URI resolves to the tree factory, whatever its content type. All three map
            // getters return the same map object, so a put through one shows in the others. The
            // registry is replaced only when no pathmap manager is attached, so a set that already
            // has one keeps its existing registry.
            resourceSet.setResourceFactoryRegistry(
                new Resource.Factory.Registry()
                {

                    @Override
                    public Resource.Factory getFactory(URI uri, String contentType)
                    {
                        return TreeDiagramResourceFactory.FACTORY_INSTANCE;
                    }

                    @Override
                    public Resource.Factory getFactory(URI uri)
                    {
                        return TreeDiagramResourceFactory.FACTORY_INSTANCE;
                    }

                    @Override
                    public Map<String, Object> getProtocolToFactoryMap()
                    {
                        return factoryMap;
                    }

                    @Override
                    public Map<String, Object> getExtensionToFactoryMap()
                    {
                        return factoryMap;
                    }

                    @Override
                    public Map<String, Object> getContentTypeToFactoryMap()
                    {
                        return factoryMap;
                    }
                });

            // Attached in the same guarded branch as the registry, so its presence is what marks
            // the set as already configured.
            PathmapManager pathmapManager = new PathmapManager();
            resourceSet.eAdapters().add(pathmapManager);
        }

        // EMF transaction 1.1 has no default transaction options, so no "validate_edit" option is set here.

        configureResourceModificationManagement(domain);
    }

}
