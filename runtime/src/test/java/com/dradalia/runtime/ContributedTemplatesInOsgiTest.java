/*
 * Collects every provider contributed to the "com.dradalia.treeagepro.ext.newfile" point from
 * inside the ext.customfile bundle, then checks three things on that list: a CustomNewFileProvider
 * is among them, the "Tutorial Models" provider nests exactly two tutorials whose contents are
 * serialized models, and the custom provider's single bundled template loads into a TreeDocument.
 * The template check goes through an anonymous subclass to reach the template list, then through a
 * tree-diagram resource.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ext.NewFileProvider;
import com.dradalia.treeagepro.ext.customfile.CustomNewFileProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ext.customfile bundle: the contributed new-file provider is registered on the api bundle's point and offers its
 * bundled template, a model that loads; the tutorials bundle offers its tutorial models there.
 */
class ContributedTemplatesInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void contributedProviderOffersItsBundledTemplateAsALoadableModel() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.ext.customfile", Body.class);
    }

    public static final class Body implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            List<NewFileProvider> providers = new ArrayList<>();
            // Each contribution's "class" attribute is instantiated here and cast to
            // NewFileProvider, so a contribution that cannot be built or is another type throws
            // and fails the test before any assertion.
            for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.ext.newfile")) {
                providers.add((NewFileProvider) e.createExecutableExtension("class"));
            }
            assertTrue(providers.stream().anyMatch(p -> p instanceof CustomNewFileProvider), providers::toString);
            // the tutorials bundle's folder of tutorial models, each with its model
            NewFileProvider tutorials = providers.stream().filter(p -> "Tutorial Models".equals(p.getName())).findFirst().orElseThrow();
            // List equality is ordered, so the tutorials must come back in this order as well as
            // with these names.
            assertEquals(List.of("Airline Problem", "Rock Climber"), tutorials.getNestedNewFileProviders().stream().map(NewFileProvider::getName).toList());
            for (NewFileProvider tutorial : tutorials.getNestedNewFileProviders()) {
                // Try-with-resources closes each tutorial stream; the bytes are decoded as UTF-8
                // and only checked to contain "TreeDocument".
                try (var in = tutorial.getFileContents()) {
                    assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("TreeDocument"), tutorial.getName());
                }
            }
            // The subclass adds nothing but a method that returns getTemplatesOptions(), so the
            // body can reach the template list from outside the provider.
            URL[] options = new CustomNewFileProvider() {
                URL[] options() {
                    return getTemplatesOptions();
                }
            }.options();
            assertEquals(1, options.length);
            assertTrue(options[0].getPath().endsWith("/templates/Treatment Decision." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION));
            // The URI only names the resource and gives it the template extension; its contents
            // come from the template's stream two lines below.
            TreeDiagramResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(URI.createURI("template." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION));
            try (var in = options[0].openStream()) {
                resource.load(in, null);
            }
            // The first root object of the loaded resource is taken as the document; the template
            // is expected to have a root labelled "Treatment" with two branches.
            TreeDocument doc = (TreeDocument) resource.getContents().get(0);
            assertEquals("Treatment", doc.getActiveRootNode().getLabel());
            assertEquals(2, doc.getActiveRootNode().getChildren().size());
            return null;
        }
    }
}
