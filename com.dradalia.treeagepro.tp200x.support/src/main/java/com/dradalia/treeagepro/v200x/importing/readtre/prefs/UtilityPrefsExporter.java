/*
 * Writes a tree's utility-function preferences to an archive: an anonymous TreePrefsReader over
 * the tree's preference cache does the writing inside its read callback, in the order
 * UtilityPrefsImporter.subIO_section0 reads them back. IOException is logged rather than thrown,
 * so a failed write can leave the archive partly written.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePrefsReader;
import com.dradalia.treeagepro.preferences.TreeUtilPrefsReader;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilityPrefsExporter {

    public static void ioExport(DiagramExporter tree , final zArchive arc) {

        new TreePrefsReader(tree.getTreePrefsCache()) {

            @Override
            protected void setToDefault() {
            }

            @Override
            protected void read(String type) {
                try {
                    arc.writeAppVersion();
                    // The type short is util_const's ordinal only when riskFunction equals
                    // V_CONSTANT_RISK; any other value writes util_linear's ordinal.
                    boolean useRiskFunction = PrefConst.V_CONSTANT_RISK.equals(get("riskFunction"));
                    boolean isConstUtility = useRiskFunction;
                    arc.writeShort((short)(isConstUtility ? TreeUtilPrefsReader.UType.util_const.ordinal() : TreeUtilPrefsReader.UType.util_linear.ordinal()));
                    arc.writeByte(booleanToByte("constantRiskDefined"));
                    arc.writeByte(booleanToByte("nonConstantRiskDefined"));

                    // Only IOException is caught, so a non-numeric coefficient throws
                    // NumberFormatException out of read.
                    arc.writeDouble(Double.parseDouble(get("constantRiskCoefficient")));


                    String segPoints = get("LinearSegPoints");
                    if (!segPoints.isEmpty()) {

                        // Points are written only when exactly four parse; any other count, like
                        // an empty preference, writes a segment count of 0 and no points.
                        HashMap<UtilityPrefsImporter.XValue, UtilityPrefsImporter.UValue> valuesHash = UtilityPrefsImporter.splitPointsMapXtoU(segPoints, tree.getNumericFormatting());


                        // its valid
                        if (valuesHash.size()==4) {
                            // segPoints is non-empty in this branch, so this always writes 1.
                            arc.writeShort((short) (segPoints.isEmpty() ? 0 : 1));

                            List<Map.Entry<UtilityPrefsImporter.XValue, UtilityPrefsImporter.UValue>> entries = new ArrayList<>(valuesHash.entrySet());
                            // Pairs go out in ascending x order, each as u then x; x values 50, 0,
                            // 100, 25 are written as 0, 25, 50, 100.
                            entries.sort((a, b) -> Double.compare(a.getKey().value, b.getKey().value));
                            for(Map.Entry<UtilityPrefsImporter.XValue, UtilityPrefsImporter.UValue> entry : entries)
                            {
                                arc.writeDouble(entry.getValue().value);
                                arc.writeDouble(entry.getKey().value);
                            }
                            // The importer always reads maxUseg pairs, so zero pairs fill the rest.
                            for (int i = entries.size(); i < TreeUtilPrefsReader.maxUseg; i++) {
                                arc.writeDouble(0);
                                arc.writeDouble(0);
                            }
                        } else {
                            arc.writeShort((short)0);
                        }

                    } else {
                        arc.writeShort((short)0);
                    }

                } catch (IOException e) {
                    LoggingUtil.getLog().error("", e);
                }
            }
        };

    }

}
