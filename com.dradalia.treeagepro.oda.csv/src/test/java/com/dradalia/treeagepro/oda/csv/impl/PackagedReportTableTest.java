/*
 * Tests the CSV data driver. One test renders a report through BIRT from a .tab entry in a zip,
 * and the other reads a tab-separated row with an empty last field through ResultSet.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.junit.jupiter.api.Test;

/** A packaged report's table (a .tab entry of its zip) read by the CSV data driver and rendered by BIRT. */
class PackagedReportTableTest {

	@Test
	void reportRendersTheRowsOfThePackagedTable(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
		Path packaged = dir.resolve("report.rptx");
		// The entry's first line names the columns and the second gives their types, then two data
		// rows follow. Wait's cost is the text "null".
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(packaged))) {
			zip.putNextEntry(new ZipEntry("Costs.tab"));
			zip.write("Strategy\tCost\nVARCHAR\tDOUBLE\nTreat\t1250.5\nWait\tnull\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}

		EngineConfig config = new EngineConfig();
		// The platform starts before the factory is made, and shuts down in finally after the
		// engine is destroyed.
		Platform.startup(config);
		IReportEngine engine = ((IReportEngineFactory) Platform
				.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY)).createReportEngine(config);
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		try (ZipFile zip = new ZipFile(packaged.toFile());
				InputStream design = getClass().getResourceAsStream("/costs.rptdesign")) {
			IRunAndRenderTask task = engine.createRunAndRenderTask(engine.openReportDesign(design));
			// Under DATA_CONTEXT_INPUT the app context hands this open zip to Connection.newQuery.
			// Connection.close leaves such a zip open, so the try-with-resources closes it.
			task.getAppContext().put("DATA_CONTEXT_INPUT", zip);
			HTMLRenderOption option = new HTMLRenderOption();
			option.setOutputFormat("html");
			option.setOutputStream(html);
			task.setRenderOption(option);
			task.run();
			// The failure message lists the task's errors.
			assertTrue(task.getErrors().isEmpty(), () -> task.getErrors().toString());
		} finally {
			engine.destroy();
			Platform.shutdown();
		}
		String out = html.toString(StandardCharsets.UTF_8);
		assertTrue(out.contains("Treat"), out);
		assertTrue(out.contains("1250.5"), out);
		assertTrue(out.contains("Wait"), out);
	}

	/** A row whose last field is empty still has that column. */
	@Test
	void trailingEmptyFieldIsRead() throws Exception {
		// String.split with its default limit would drop the empty trailing field of "Wait\t".
		// Column 2 must still exist and read as "".
		ResultSet rows = new ResultSet(null, new java.io.BufferedReader(new java.io.StringReader("Wait\t")));
		assertTrue(rows.next());
		assertEquals("", rows.getString(2));
	}
}
