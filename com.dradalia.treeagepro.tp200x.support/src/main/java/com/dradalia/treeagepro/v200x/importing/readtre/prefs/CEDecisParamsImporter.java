/*
 * Moves cost-effectiveness settings between a tree preference set and an archive. ioExport takes
 * preferences from the exporter and writes three parseable values, three flag shorts, an inversion
 * short and one more parseable value. subIO reads the same sequence back into the preference set
 * given to the constructor. The archive carries no field names, so both sides must stay in step
 * field by field. The inversion short and the final parseable value are read only from archives at
 * revision v40 or later.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;

import java.io.IOException;

public class CEDecisParamsImporter extends PrefsableImporter {

    public enum eff_inv_type {
        eff_inv_none,
        eff_inv_avg,
        eff_inv_incr
    }

    TreePreferencesSet prefs;

    public CEDecisParamsImporter(TreePreferencesSet pref) {
        this.prefs = pref;
    }

    public static void ioExport(DiagramExporter exporter, zArchive arc) throws IOException {

        TreePreferencesSet pref = exporter.getTreePreferencesSet();

        short elimDominated = TreePreferencesUtils.getBoolean(pref, "elimExtendedDominance") ? (short) 1 : (short) 0;
        short maxCost = TreePreferencesUtils.getBoolean(pref, "useMaximumCost") ? (short) 1 : (short) 0;
        short minEffectiveness = TreePreferencesUtils.getBoolean(pref, "useMinimumEffectiveness") ? (short) 1 : (short) 0;

        String invertEff = TreePreferencesUtils.getPref(pref, "invertIncrementalEff");

        // Only willingnessToPay has an empty-string fallback; the other three strings come
        // straight from getPref.
        String wtp = TreePreferencesUtils.getPrefOrDefault(pref, "willingnessToPay", "");
        String maxCosts = TreePreferencesUtils.getPref(pref, "maximumCost");
        String minEffs = TreePreferencesUtils.getPref(pref, "minimumEffectiveness");
        String ravg = TreePreferencesUtils.getPref(pref, "average");

        ParseableImporter.ioExport(wtp, arc);
        ParseableImporter.ioExport(maxCosts, arc);
        ParseableImporter.ioExport(minEffs, arc);
        // Each flag is written as the short 1 or 0, in the same order as the three readShort calls
        // on import.
        arc.writeShort(elimDominated);
        arc.writeShort(maxCost);
        arc.writeShort(minEffectiveness);
        // The stored invertIncrementalEff name becomes its enum ordinal: eff_inv_incr gives 2,
        // eff_inv_avg gives 1, and any other name gives 0.
        if (invertEff.equals(eff_inv_type.eff_inv_incr.name())) {
            arc.writeShort((short) eff_inv_type.eff_inv_incr.ordinal());
        } else if (invertEff.equals(eff_inv_type.eff_inv_avg.name())) {
            arc.writeShort((short) eff_inv_type.eff_inv_avg.ordinal());
        } else {
            arc.writeShort((short) eff_inv_type.eff_inv_none.ordinal());
        }
        ParseableImporter.ioExport(ravg, arc);
    }


    @Override
    public void ioImport(zArchive arc) throws IOException {
        // The version argument is null; subIO takes the revision from the archive through getVers
        // instead of from its parameter.
        subIO(arc, null);
    }

    @Override
    protected void subIO(zArchive arc, FileVersion fileVersion) throws IOException {
        TreePreferencesUtils.setPref(prefs, "willingnessToPay", ParseableImporter.ioImport(arc));
        TreePreferencesUtils.setPref(prefs, "maximumCost", ParseableImporter.ioImport(arc));
        TreePreferencesUtils.setPref(prefs, "minimumEffectiveness", ParseableImporter.ioImport(arc));
        TreePreferencesUtils.setPrefBoolean(prefs, "elimExtendedDominance", arc.readShort());
        TreePreferencesUtils.setPrefBoolean(prefs, "useMaximumCost", arc.readShort());
        TreePreferencesUtils.setPrefBoolean(prefs, "useMinimumEffectiveness", arc.readShort());

        // For earlier revisions nothing more is read, so invertIncrementalEff and average keep
        // whatever the preference set already held.
        if (arc.getVers().gte(FileRevision.v40)) {
            eff_inv_type inv_eff;
            // The short indexes eff_inv_type.values(), so 0, 1 and 2 map to none, avg and incr,
            // and a negative value or one above 2 throws ArrayIndexOutOfBoundsException.
            inv_eff = eff_inv_type.values()[arc.readShort().shortValue()];


            TreePreferencesUtils.setPref(prefs, "invertIncrementalEff", inv_eff.name());

            TreePreferencesUtils.setPref(prefs, "average", ParseableImporter.ioImport(arc));

        }

    }


}
