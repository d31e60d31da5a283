/*
 * Writes calculation preferences to an archive and builds an XML fragment of custom payoff names.
 * ioExport drives an anonymous TreePrefsReader whose read method writes a fixed sequence of
 * shorts, bytes, parseable values and number formats. read cannot throw a checked exception, so an
 * IOException is held in a one-slot array and rethrown once the reader has been constructed.
 * getXMLExtraPrefs collects the non-empty payoff names and adds one string to the exporter's
 * zstrings.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePrefsReader;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocExtraInfoExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;

import java.io.IOException;

public class CalcPrefsExporter {
    public static void ioExport(final TreePreferencesCache prefSet, final zArchive arc) throws IOException {
        // A one-element array lets the anonymous class record a failure, because a captured local
        // variable would have to be effectively final.
        final IOException[] failure = new IOException[1];
        new TreePrefsReader(prefSet) {
            @Override
            protected void setToDefault() {
                // leave pref set as is
            }

            @Override
            protected void read(String pref_name) {
                try {
                    arc.writeAppVersion();

                    boolean bMarkov = false;
                    // bMarkov is false, so nine attribute weights and nine payoff option pairs are
                    // written.
                    int NUM_PAYOFFS = bMarkov ? 4 : 9;

                    short markovType = enumToShort("rollbackCalc", PrefConst.RollbackCalculates.values());

                    short calcType = enumToShort("calcType", PrefConst.CalcType.values());

                    boolean useRiskFunction = getBoolean("useRiskFunction");
                    boolean doCostEffFlag = calcType == (short) PrefConst.CalcType.ct_costEff.ordinal();
                    // The flag is 1 only when the risk function is on and the calculation is not
                    // cost-effectiveness; useRiskFunction true with calcType ct_costEff gives 0.
                    short calc_type = (short) ((useRiskFunction) && (!doCostEffFlag) ? 1 : 0);
                    // From here on the write order is the archive layout, so inserting or
                    // reordering a write shifts every later field for the reader.
                    arc.writeShort(markovType);
                    arc.writeByte(calc_type);
                    arc.writeByte(booleanToByte("autoCalculateProbabilities"));
                    arc.writeByte(toByte("mainPayoff",-1));
                    arc.writeByte(booleanToByte("markovMonteFastTermination"));
                    arc.writeByte(toByte("bcCostPayoff",-1));

                    arc.writeByte(toByte("bcBenPayoff",-1));
                    arc.writeByte(toByte("ceCostPayoff",-1));

                    arc.writeByte(toByte("ceEffPayoff",-1));

                    // The full calculation type is written here as a short, separately from the
                    // one-byte risk flag above.
                    arc.writeShort(calcType);

                    arc.writeByte(booleanToByte("allowTerminalNodeActPayoff"));


                    for (int i = 1; i <= NUM_PAYOFFS; i++)
                        ParseableImporter.ioExport(get("attributeWeight" + i), arc);

                    NumFormImporter.ioExport(prefSet, "forCostEffectiveness", arc);

                    NumFormImporter.ioExport(prefSet, "forBenefitCost", arc);

                    NumFormImporter.ioExport(prefSet, "forMultiAttribute", arc);

                    arc.writeByte((byte) enumToShort("optimalPathMultiAttribute", PrefConst.OptType.values()));

                    arc.writeByte((byte) enumToShort("optimalPathBenCost", PrefConst.OptType.values()));


                    arc.writeByte((byte) enumToShort("optimalPathCostEff", PrefConst.OptType.values()));


                    arc.writeByte(booleanToByte("fastRollBack"));

                    // Each payoff contributes an OptType byte followed by its number format,
                    // interleaved rather than in two blocks; for i = 0 the names are optType1 and
                    // forPayoff1.
                    for (int i = 0; i < NUM_PAYOFFS; i++) {
                        arc.writeByte((byte) enumToShort("optType" + (i + 1), PrefConst.OptType.values()));
                        NumFormImporter.ioExport(prefSet, "forPayoff" + (i + 1), arc);
                    }

                    boolean useCustomRegionalNumericSettings = TreePreferencesUtils.getBoolean(prefSet, "useCustomRegionalNumericSettings");
                    // This byte tells the reader whether regional settings follow; when it is 0,
                    // nothing is written for them.
                    arc.writeByte(useCustomRegionalNumericSettings ? (short) 1 : 0);
                    if (useCustomRegionalNumericSettings) {
                        NumFormImporter.ioExportRegionalSettings(this, arc);
                    }
                    arc.writeByte(toByte("numberOfEnabledPayoffs",0));

                    arc.writeByte(booleanToByte("allowProbabilitiesNotSumTo1"));

                    arc.writeByte(booleanToByte("randomizeDiscreteIndividuals"));
                    arc.writeByte(booleanToByte("useAttributesWeights"));

                } catch (IOException e) {
                    // An IOException is logged and the remaining fields are not written; it is
                    // passed on to the caller once the reader returns.
                    LoggingUtil.getLog().error("", e);
                    if (failure[0] == null)
                        failure[0] = e;
                }

            }
        };
        // Only failures recorded by the time the reader's construction returns are seen and
        // rethrown here.
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Checks customPayoffName1 through customPayoffName9 and, if at least one is non-empty, adds
     * one XML string that lists them with zero-based indexes. For example, with only
     * customPayoffName3 set to QALY the string is <customPayoffsInfo><payoff index="2" name="QALY"
     * /></customPayoffsInfo>.
     */
    public static void getXMLExtraPrefs(TreeDocExtraInfoExporter exp, TreePreferencesSet prefs) {
        int NUM_PAYOFFS = 9;
        String[] names = new String[NUM_PAYOFFS];
        int nameCount = 0;
        for (int i = 0; i < NUM_PAYOFFS; i++) {
            String name = StringUtil.nz(TreePreferencesUtils.getPref(prefs, "customPayoffName" + (i + 1)));
            names[i] = name;
            if(!name.isEmpty() )
                nameCount++;
        }
        // The first pass's count decides whether the wrapper element is emitted at all; if every
        // name is empty, nothing is added.
        if (nameCount != 0) {
            StringBuilder payoff_sb = new StringBuilder("<").
                    append("customPayoffsInfo")
                    .append(">");
            for (int i = 0; i < NUM_PAYOFFS; i++) {
                String name = names[i];
                if(!name.isEmpty() ) {
                    payoff_sb.append("<")
                            .append("payoff")
                            .append(" ")
                            .append("index")
                            .append("=\"")
                            .append(i)
                            .append("\" ")
                            .append("name")
                            .append("=\"")
                            .append(escapeXmlAttr(name))
                            .append("\" />");
                }
            }
            payoff_sb.append("</")
                    .append("customPayoffsInfo")
                    .append(">");
            exp.getZstrings().add(payoff_sb.toString());
        }

    }

    // Escapes characters that would otherwise break out of an XML attribute value.
    private static String escapeXmlAttr(String s) {
        // Ampersands are replaced first so the entities added afterwards are not escaped again;
        // a<b becomes a&lt;b, whereas replacing & last would give a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void getExtraNumFormPrefs(TreeDocExtraInfoExporter exp, TreePreferencesSet prefSet) {


    }
}
