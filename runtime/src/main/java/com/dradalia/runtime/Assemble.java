package com.dradalia.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

/**
 * Build step of the runtime module (run by the pom after the dependencies are copied): wraps every jar in the
 * plugins folder that is no OSGi bundle (no Bundle-ManifestVersion 2) as one, exporting all its packages and
 * importing dynamically, unpacks the bundles marked Eclipse-BundleShape: dir into folders, and writes config.ini
 * listing every bundle but those of other systems (an Eclipse-PlatformFilter that the platform of the runtime's SWT
 * fragment does not meet), which it names in com.dradalia.runtime.otherSystems.
 * Arguments: plugins folder, configuration folder, then artifactId=symbolicName pairs for wrapped jars and
 * wrap:artifactId for bundles to wrap all the same (their imports cannot be met; they keep their name), and
 * relax:artifactId for 2007 bundles whose Require-Bundle version ranges the 2024-09 bundles do not meet (the ranges
 * are dropped; the bundles are kept as they are otherwise), and host:artifactId=symbolicName for wrapped jars that
 * become fragments of the named bundle of the same version (their classes then share its class loader).
 */
public final class Assemble {

    /** Bundles started early; the rest are installed and start on demand (lazy activation). */
    private static final Map<String, String> START = Map.of(
            "org.eclipse.equinox.common", "@2:start",
            "org.apache.felix.scr", "@2:start",
            "org.eclipse.equinox.event", "@2:start",
            "org.apache.aries.spifly.dynamic.bundle", "@2:start",
            "org.eclipse.core.runtime", "@start",
            // registers its JDBC driver with DriverManager when started
            "com.h2database", "@start",
            // SPI Fly registers the services of started bundles only (eclipse-collections' implementation, see below)
            "org.eclipse.collections.impl", "@start",
            "slf4j.simple", "@start");

    /**
     * Activators of wrapped jars, by symbolic name; such a bundle activates lazily, on the first class loaded from it.
     * BIRT's merged runtime: its core plug-in's activator sets BIRT's platform over this framework (the report and chart
     * engines then find their extensions in the registry).
     */
    private static final Map<String, String> ACTIVATORS = Map.of(
            "org.eclipse.birt.runtime", "org.eclipse.birt.core.internal.plugin.CorePlugin");

    public static void main(String[] args) throws IOException, InvalidSyntaxException {
        Path plugins = Path.of(args[0]);
        Map<String, String> names = new HashMap<>();
        Set<String> forced = new TreeSet<>();
        Set<String> relaxed = new TreeSet<>();
        Map<String, String> hosts = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("relax:")) {
                relaxed.add(args[i].substring("relax:".length()));
                continue;
            }
            if (args[i].startsWith("host:")) {
                hosts.put(args[i].substring("host:".length(), args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
                continue;
            }
            if (args[i].startsWith("wrap:")) {
                forced.add(args[i].substring("wrap:".length()));
                continue;
            }
            names.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        Set<String> jdkPackages = ModuleLayer.boot().modules().stream()
                .flatMap(m -> m.getPackages().stream()).collect(Collectors.toSet());
        List<String> bundles = new ArrayList<>();
        // config.ini entry -> platform filter, and the runtime's platform: that of the SWT fragment it holds
        Map<String, String> filters = new TreeMap<>();
        Map<String, String> platform = new HashMap<>();
        List<Path> jars;
        try (Stream<Path> list = Files.list(plugins)) {
            jars = list.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            String file = jar.getFileName().toString();
            String bsn;
            boolean dir;
            String filter;
            try (JarFile in = new JarFile(jar.toFile(), false)) {
                Manifest mf = in.getManifest();
                Attributes main = mf == null ? new Attributes() : mf.getMainAttributes();
                bsn = main.getValue("Bundle-SymbolicName");
                // a bundle that runs files of its own folder (Eclipse-BundleShape: dir) is installed unpacked
                dir = "dir".equals(main.getValue("Eclipse-BundleShape"));
                filter = main.getValue("Eclipse-PlatformFilter");
                if (filter != null && String.valueOf(main.getValue("Fragment-Host")).startsWith("org.eclipse.swt")) {
                    Matcher m = Pattern.compile("\\((osgi\\.\\w+)=([^)\\s]+)\\)").matcher(filter);
                    while (m.find()) {
                        platform.put(m.group(1), m.group(2));
                    }
                }
                // (a jar wrapped by an earlier build without its activator is wrapped again)
                if (!"2".equals(main.getValue("Bundle-ManifestVersion")) || forced.contains(artifactId(file))
                        && !"*".equals(main.getValue("DynamicImport-Package"))
                        || bsn != null && ACTIVATORS.containsKey(bsn.split(";")[0]) && main.getValue("Bundle-Activator") == null) {
                    bsn = wrap(in, jar, bsn, names, hosts, jdkPackages);
                } else if (bsn != null && bsn.startsWith("com.h2database") && main.getValue("DynamicImport-Package") == null) {
                    // H2 loads the stored procedures' class (com.dradalia.h2.Procedures) by name from its own loader
                    main.putValue("DynamicImport-Package", "com.dradalia.h2");
                    rewrite(in, jar, mf, xml -> xml);
                } else if (relaxed.contains(artifactId(file))) {
                    main.putValue("Require-Bundle", main.getValue("Require-Bundle").replaceAll(";\\s*bundle-version=\"[^\"]*\"", ""));
                    rewrite(in, jar, mf, xml -> xml);
                }
            }
            bsn = bsn.split(";")[0].trim();
            if (dir) {
                file = file.substring(0, file.length() - ".jar".length());
                unpack(jar, plugins.resolve(file));
            }
            if (!bsn.equals("org.eclipse.osgi")) {
                bundles.add("reference:file:" + file + START.getOrDefault(bsn, ""));
                if (filter != null) {
                    filters.put(bundles.getLast(), filter);
                }
            }
        }
        // the bundles of other systems (the Windows and macOS modules) are left out, as an installation for this
        // platform leaves them out: listed, lazy, they would fail to start at every start (the tests that run them
        // add them)
        List<String> otherSystems = new ArrayList<>();
        for (Map.Entry<String, String> e : filters.entrySet()) {
            if (!FrameworkUtil.createFilter(e.getValue()).matches(platform)) {
                otherSystems.add(e.getKey());
            }
        }
        bundles.removeAll(otherSystems);
        Path config = Path.of(args[1]);
        Files.createDirectories(config);
        Files.writeString(config.resolve("config.ini"), "osgi.bundles=" + String.join(",\\\n ", bundles) + "\n"
                + "osgi.bundles.defaultStartLevel=4\n"
                // the bundles left out (the tests that run them add them)
                + "com.dradalia.runtime.otherSystems=" + String.join(",", otherSystems) + "\n"
                // eclipse-collections' API finds its implementation with ServiceLoader (through the context class
                // loader); neither jar has the headers that ask SPI Fly to weave those calls and register the services
                + "org.apache.aries.spifly.auto.consumers=org.eclipse.collections.api\n"
                + "org.apache.aries.spifly.auto.providers=org.eclipse.collections.impl\n"
                // p2's profile of this installation (install new software and updates work on it; the ui bundle creates
                // it with the installed bundles on first use) and p2's data beside the configuration
                + "eclipse.p2.profile=DradaLiaProfile\neclipse.p2.data.area=@config.dir/../p2\n"
                // no application yet: run.sh sets eclipse.application/eclipse.product once the ui bundle brings it
                + "eclipse.ignoreApp=true\nosgi.noShutdown=true\n");
    }

    /** Rewrites the jar in place with a bundle manifest; returns its symbolic name. */
    private static String wrap(JarFile in, Path jar, String bsn, Map<String, String> names, Map<String, String> hosts,
            Set<String> jdkPackages)
            throws IOException {
        String file = jar.getFileName().toString();
        String artifactId = artifactId(file);
        int end = file.length() - ".jar".length();
        String version = osgiVersion(artifactId.length() < end ? file.substring(artifactId.length() + 1, end) : "0");
        if (bsn == null) {
            bsn = names.getOrDefault(artifactId, artifactId);
        }
        bsn = bsn.split(";")[0].trim();
        Set<String> packages = new TreeSet<>();
        for (JarEntry e : in.stream().toList()) {
            String n = e.getName();
            if (n.endsWith(".class") && n.indexOf('/') > 0 && !n.startsWith("META-INF/")) {
                String p = n.substring(0, n.lastIndexOf('/')).replace('/', '.');
                if (!p.startsWith("java.") && !jdkPackages.contains(p)) {
                    packages.add(p);
                }
            }
        }
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        // the extension registry reads plugin.xml only from singleton bundles
        a.putValue("Bundle-SymbolicName", bsn + (in.getEntry("plugin.xml") != null ? ";singleton:=true" : ""));
        a.putValue("Bundle-Version", version);
        a.putValue("Bundle-Name", file + " (wrapped)");
        if (!packages.isEmpty()) {
            a.putValue("Export-Package", packages.stream().map(p -> p + ";version=\"" + version + "\"")
                    .collect(Collectors.joining(",")));
        }
        a.putValue("DynamicImport-Package", "*");
        if (ACTIVATORS.containsKey(bsn)) {
            a.putValue("Bundle-Activator", ACTIVATORS.get(bsn));
            a.putValue("Bundle-ActivationPolicy", "lazy");
        }
        if (hosts.containsKey(artifactId)) {
            a.putValue("Fragment-Host", hosts.get(artifactId) + ";bundle-version=\"[" + version + "," + version + "]\"");
        }
        rewrite(in, jar, mf, xml -> {
            // without this mark the registry reads it in the pre-3.2 form and prefixes every
            // extension-point id with the bundle name (a merged jar's ids are full ids)
            if (!xml.contains("<?eclipse")) {
                int decl = xml.startsWith("<?xml") ? xml.indexOf("?>") + 2 : 0;
                xml = xml.substring(0, decl) + "<?eclipse version=\"3.2\"?>" + xml.substring(decl);
            }
            return xml;
        });
        return bsn;
    }

    /** Rewrites the jar in place with the given manifest and its plugin.xml transformed; drops signature files. */
    private static void rewrite(JarFile in, Path jar, Manifest mf, java.util.function.UnaryOperator<String> pluginXml)
            throws IOException {
        Path tmp = jar.resolveSibling(jar.getFileName() + ".tmp");
        try (OutputStream os = Files.newOutputStream(tmp); JarOutputStream out = new JarOutputStream(os, mf)) {
            for (JarEntry e : in.stream().toList()) {
                String n = e.getName();
                if (n.equalsIgnoreCase("META-INF/MANIFEST.MF") || n.matches("(?i)META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                out.putNextEntry(new JarEntry(n));
                try (InputStream is = in.getInputStream(e)) {
                    if (n.equals("plugin.xml")) {
                        String xml = new String(is.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                        out.write(pluginXml.apply(xml).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    } else {
                        is.transferTo(out);
                    }
                }
                out.closeEntry();
            }
        }
        Files.move(tmp, jar, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Unpacks the jar into the folder (replacing it) and deletes the jar. */
    private static void unpack(Path jar, Path folder) throws IOException {
        if (Files.isDirectory(folder)) {
            try (Stream<Path> old = Files.walk(folder)) {
                for (Path p : old.sorted(java.util.Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
        try (JarFile in = new JarFile(jar.toFile(), false)) {
            for (JarEntry e : in.stream().toList()) {
                Path target = folder.resolve(e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (InputStream is = in.getInputStream(e)) {
                        Files.copy(is, target);
                    }
                }
            }
        }
        Files.delete(jar);
    }

    /** The artifactId part of a copied jar's name: up to the first "-" that a digit follows. */
    private static String artifactId(String file) {
        int dash = file.indexOf('-');
        while (dash >= 0 && !Character.isDigit(file.charAt(dash + 1))) {
            dash = file.indexOf('-', dash + 1);
        }
        return dash < 0 ? file.substring(0, file.length() - ".jar".length()) : file.substring(0, dash);
    }

    /** Maven version to OSGi version: up to three numbers, the rest as qualifier (e.g. 4.6.0-20160607 -> 4.6.0.20160607). */
    static String osgiVersion(String maven) {
        String[] parts = maven.split("[.\\-_]", -1);
        List<String> numbers = new ArrayList<>();
        int i = 0;
        while (i < parts.length && numbers.size() < 3 && parts[i].matches("\\d+")) {
            numbers.add(String.valueOf(Integer.parseInt(parts[i++])));
        }
        while (numbers.size() < 3) {
            numbers.add("0");
        }
        String qualifier = String.join("_", List.of(parts).subList(i, parts.length)).replaceAll("[^A-Za-z0-9_\\-]", "_");
        return String.join(".", numbers) + (qualifier.isEmpty() ? "" : "." + qualifier);
    }
}
