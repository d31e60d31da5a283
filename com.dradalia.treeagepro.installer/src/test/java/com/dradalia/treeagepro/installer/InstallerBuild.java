package com.dradalia.treeagepro.installer;

import com.izforge.izpack.api.exception.IzPackException;
import com.izforge.izpack.compiler.CompilerConfig;
import com.izforge.izpack.compiler.container.CompilerContainer;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarOutputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;

/**
 * Compiles the installer jar of a built program with the IzPack 5 compiler: lays out the base directory that
 * src/main/izpack/install.xml expects (its files, lib/ with this module's classes and commons-io, program/) and
 * compiles it. The program folder is the built runtime (its plugins/ and configuration/). Used by the tests and
 * by the "installer" profile (main arguments: program folder, output jar).
 */
public final class InstallerBuild {

	public static void main(String[] args) throws Exception {
		build(Paths.get(args[0]), Paths.get(args[1]));
	}

	public static Path build(Path program, Path output) throws Exception {
		Path module = Paths.get(System.getProperty("basedir", "."));
		Path base = output.resolveSibling(output.getFileName() + ".base");
		FileUtils.deleteDirectory(base.toFile());
		FileUtils.copyDirectory(module.resolve("src/main/izpack").toFile(), base.toFile());
		for (String folder : new String[] { "plugins", "configuration" }) {
			FileUtils.copyDirectory(program.resolve(folder).toFile(), base.resolve("program").resolve(folder).toFile());
		}
		Files.createDirectories(base.resolve("lib"));
		jar(module.resolve("target/classes"), base.resolve("lib/com.dradalia.treeagepro.installer.jar"));
		Files.copy(Paths.get(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				base.resolve("lib/commons-io.jar"));

		CompilerContainer container = new CompilerContainer();
		container.processCompileDataFromArgs(new String[] { base.resolve("install.xml").toString(), "-b",
				base.toString(), "-o", output.toString(), "-k", "standard" });
		container.addComponent(Handler.class, new ConsoleHandler());
		CompilerConfig compiler = container.getComponent(CompilerConfig.class);
		compiler.executeCompiler();
		while (compiler.isAlive()) {
			Thread.sleep(100);
		}
		if (!compiler.wasSuccessful()) {
			throw new IzPackException("The installer did not compile: " + output);
		}
		return output;
	}

	private static void jar(Path classes, Path jar) throws Exception {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, (OutputStream) out);
				out.closeEntry();
			}
		}
	}
}
