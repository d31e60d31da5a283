/*
 * Saves calibration iterations as a report archive. Rows go into a table in a freshly created
 * database. That database, a config entry, a report design from the report bundle and the
 * serialized design parameters are zipped into a temporary .rptx file. The temporary file is then
 * copied to filePath, replacing any existing file. The database manager is closed in the finally
 * block, whether saving succeeds or throws.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.google.common.io.ByteStreams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class CalibrationReport {

    public static final String CALIBRATION_CHART_ID = "calibration-chart";
    public static final String CALIBRATION_TEXT_ID = "calibration-text";

    private static final String TABLE_NAME = "CALIBRATION_DATA";

    /**
     * Column layout: Iteration, then one column per input, GoodnessOfFit, then a value column and
     * a _diff column per target. One input p and one target t give Iteration, p, GoodnessOfFit, t,
     * t_diff.
     */
    public static void saveReport(String filePath, Map<String, Object> designParams, String[] inputs, String[] targets, List<CalibrationResults.ResultEntry> iterations) throws Exception {
        DatabaseManager dbm = null;
        try {
            dbm = new DatabaseManager("CALIBRATION", "");
            dbm.connect("");

            // Create table.
            List<String> columns = new ArrayList<>();
            columns.add("Iteration INT");
            for (String col : inputs)
                columns.add(col + " DOUBLE");
            columns.add("GoodnessOfFit DOUBLE");
            for (String col : targets) {
                columns.add(col + " DOUBLE");
                columns.add(col + "_diff DOUBLE");
            }

            dbm.createTable(TABLE_NAME, columns);

            // Populate data table.
            try (PreparedStatement stm = dbm.prepareInsertRequest(TABLE_NAME, inputs.length + targets.length * 2 + 2)) {
                for(int i = 0; i < iterations.size(); i++) {
                    int param = 1;
                    // The stored iteration number is the entry's position in the list plus one,
                    // not its iteration field.
                    stm.setInt(param++, i + 1);
                    for (double d : iterations.get(i).inputs)
                        stm.setDouble(param++, d);
                    stm.setDouble(param++, iterations.get(i).gof);
                    for (double d : iterations.get(i).targets)
                        stm.setDouble(param++, d);
                    stm.execute();
                }
            }

            // The archive is built in a temporary file first, so filePath is only written once the
            // zip is complete.
            IFile report = ResourcesManager.getInstance().createNewTempFile("calibration", ".rptx", null);

            try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(Paths.get(report.getLocation().toString())))) {
                try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
                    ReportHelper.addDatabaseToZip(dbm.getDatabasePath(), zipOutputStream);

                    final ZipEntry e = new ZipEntry("config.properties");
                    zipOutputStream.putNextEntry(e);
                    // This id equals CALIBRATION_TEXT_ID.
                    zipOutputStream.write("id=calibration-text\n".getBytes());
                    zipOutputStream.closeEntry();

                    try(InputStream bundleStream = FileLocator.openStream(Platform.getBundle("com.dradalia.treeagepro.report"), new Path("rpt/calibration-text.rptdesign"), false)) {
                        final ZipEntry entry = new ZipEntry("report.rptdesign");
                        zipOutputStream.putNextEntry(entry);
                        ByteStreams.copy(bundleStream, zipOutputStream);
                        zipOutputStream.closeEntry();
                    }

                    final ZipEntry entry = new ZipEntry("designparams.map");
                    zipOutputStream.putNextEntry(entry);
                    // The object stream is flushed rather than closed, because closing it would
                    // also close the zip stream. Flushing pushes the serialized map into the
                    // current entry before closeEntry. The map contents must be serializable, or
                    // writeObject throws.
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(zipOutputStream);
                    objectOutputStream.writeObject(designParams);
                    objectOutputStream.flush();
                    zipOutputStream.closeEntry();
                }
            }

            Files.copy(Paths.get(report.getLocation().toString()), Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            if (dbm != null)
                dbm.close();
        }
    }
}
