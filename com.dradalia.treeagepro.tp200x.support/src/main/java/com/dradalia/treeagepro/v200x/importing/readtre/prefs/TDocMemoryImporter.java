/*
 * Moves sensitivity and Monte Carlo analysis preferences between a TreePreferencesSet and a binary
 * archive. The static ioExport writes values from a tree's preference set, and subIO reads them
 * back into the prefs field in the same order, so the two must change together.
 * getPrefsFromExtraDocInfo fills further Monte Carlo preferences from extra document data, gated
 * on how many long values that data holds.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoMgr;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocExtraInfoImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TDocMemoryImporter extends PrefsableImporter {

    /**
     * subIO and getPrefsFromExtraDocInfo write into this set; ioExport is static and reads the
     * tree's own set instead.
     */
    TreePreferencesSet prefs;

    public TDocMemoryImporter(TreePreferencesSet prefs) {
        this.prefs = prefs;
    }

    //@ Reading
    @Override
    public void ioImport(zArchive ar) throws IOException {
        // A null version is harmless because subIO checks ar.getVers(), not its vers argument.
        subIO(ar, null);
    }

    /**
     * Write order: six indexed strings, four ints, the identifying-variables string list, a count
     * followed by that many distribution ints, then the downstream method int; subIO reads exactly
     * this sequence.
     */
    public static void ioExport(DiagramExporter tree, zArchive ar) throws IOException {
        TreePreferencesSet prefs = tree.getTreePreferencesSet();
        ar.writeIndString(TreePreferencesUtils.getPref(prefs, "sens1WayVariable"));
        ar.writeIndString(TreePreferencesUtils.getPref(prefs, "sens2WayVariable1"));
        ar.writeIndString(TreePreferencesUtils.getPref(prefs, "sens2WayVariable2"));
        ar.writeIndString(TreePreferencesUtils.getPref(prefs, "sens3WayVariable1"));
        ar.writeIndString(TreePreferencesUtils.getPref(prefs, "sens3WayVariable2"));
        ar.writeIndString(TreePreferencesUtils.getPref(prefs, "sens3WayVariable3"));

        ar.writeInt(TreePreferencesUtils.getInt(prefs, "monteNumSamples"));
        ar.writeInt(TreePreferencesUtils.getInt(prefs, "monteNumTrials"));
        ar.writeInt(TreePreferencesUtils.getInt(prefs, "monteRunTrials"));
        // The sample type is stored by name but written as its numeric value, found through
        // getByName.
        ar.writeInt(AnalysisMemoryPrefs.MonteSampleType.getByName(TreePreferencesUtils.getPref(prefs, "monteSampleFlag")).getValue());


        // Turns "[A, B]" into "A,B"; spaces inside items are dropped as well.
        String str = TreePreferencesUtils.getPref(prefs, "monteIdentifyingVrs").replace("[","").replace("]","").replace(" ","");
        String [] strsArry = str.split(",");
        // Splitting an empty string yields one empty element, so an empty list becomes a
        // zero-length array and is written with no items.
        if (strsArry[0].isEmpty()) strsArry = new String[0];

        XString.ioExport(strsArry, ar);

        // "[2, 5]" writes 2, then 2 and 5; an empty preference writes a count of 0. A non-integer
        // item makes parseInt throw NumberFormatException.
        str = TreePreferencesUtils.getPref(prefs, "monteSampleDistributions");
        if (!str.isEmpty()) {
            str = (str).replace("]","").replace("[","").replace(" ", "");
            String[] dists = str.split(",");
            if (dists[0].isEmpty()) dists = new String[0];

            ar.writeInt(dists.length);
            for (int i = 0; i < dists.length; i++) ar.writeInt(Integer.parseInt(dists[i].trim()));
        } else {
            ar.writeInt(0);
        }

        ar.writeInt(TreePreferencesUtils.getInt(prefs, "monteDownstreamMethod"));
    }

    @Override
    public void subIO(zArchive ar, FileVersion vers) throws IOException {
        TreePreferencesUtils.setPref(prefs, "sens1WayVariable", ar.readIndString());
        TreePreferencesUtils.setPref(prefs, "sens2WayVariable1", ar.readIndString());
        TreePreferencesUtils.setPref(prefs, "sens2WayVariable2", ar.readIndString());
        TreePreferencesUtils.setPref(prefs, "sens3WayVariable1", ar.readIndString());
        TreePreferencesUtils.setPref(prefs, "sens3WayVariable2", ar.readIndString());
        TreePreferencesUtils.setPref(prefs, "sens3WayVariable3", ar.readIndString());


        TreePreferencesUtils.setPref(prefs, "monteNumSamples", Integer.toString(ar.readInt()));
        TreePreferencesUtils.setPref(prefs, "monteNumTrials", Integer.toString(ar.readInt()));
        TreePreferencesUtils.setPrefBoolean(prefs, "monteRunTrials", ar.readInt() > 0);
        // Reverses the export mapping: getByValue finds the type and its enum name is stored.
        TreePreferencesUtils.setPref(prefs, "monteSampleFlag", AnalysisMemoryPrefs.MonteSampleType.getByValue(ar.readInt()).name());

        //Import Monte Identifying VRs
		XListArrayList<XString> identifyingVrs = XListUtilities.ioImportList(XString.class, ar);
        TreePreferencesUtils.setPref(prefs, "monteIdentifyingVrs",identifyingVrs.vect.toString());

        //Import Monte Sample Distributions
        int count = ar.readInt();
        // With a count of zero or less, nothing more is read and monteSampleDistributions keeps
        // its existing value.
        if (count > 0) {
            List<Integer> distributions = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                distributions.add(ar.readInt());
            }
            TreePreferencesUtils.setPref(prefs, "monteSampleDistributions",distributions.toString());
        }
        // Only archives at v40b4 or later carry this int; for older ones the preference is
        // unchanged. The int indexes MonteDownstreamDecisionTypes.values(), so a value outside
        // that range throws.
        if (ar.getVers().gte(FileRevision.v40b4)) {
            TreePreferencesUtils.setPref(prefs, "monteDownstreamMethod", AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.values()[ar.readInt()].name());
        }
    }

    public void getPrefsFromExtraDocInfo(TreeDocExtraInfoImporter docInfoImporter)
    {
        // Each pair is set only when the extra info holds at least as many longs as the matching
        // LAST_INDEX; the two checks are independent, and preferences whose check fails stay
        // untouched.
        if (docInfoImporter.ctLongs() >= ExtraDocInfoMgr.prefs_0631_LAST_INDEX)
        {
            TreePreferencesUtils.setPref(prefs,"monteNumVOISamples", docInfoImporter.getLong(ExtraDocInfoMgr.extraLongs.prefs_tdocmem_numVOI).toString());
            TreePreferencesUtils.setPref(prefs,"monteRunParallelTrials", docInfoImporter.getLong(ExtraDocInfoMgr.extraLongs.prefs_tdocmem_run1stOrderParallel).toString());
        }
        if (docInfoImporter.ctLongs() >= ExtraDocInfoMgr.prefs_0640_LAST_INDEX)
        {
            TreePreferencesUtils.setPref(prefs,"monteNumSetsParallelTrials", docInfoImporter.getLong(ExtraDocInfoMgr.extraLongs.prefs_tdocmem_numSetsParallelTrials).toString());
            TreePreferencesUtils.setPref(prefs,"monteSumTrialSets", docInfoImporter.getLong(ExtraDocInfoMgr.extraLongs.prefs_tdocmem_sumParallelTrials).toString());

        }

    }

}
