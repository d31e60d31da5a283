/*
 * Writes a tree's display and page-setup preferences into a binary archive in a fixed field order.
 * The writes sit inside the read callback of an anonymous TreePrefsReader built over prefSet, and
 * they take their values through its get, booleanToByte and enumToShort helpers. The callback
 * cannot throw a checked exception, so each IOException is logged and wrapped in
 * UncheckedIOException, and ioExport unwraps it back into IOException.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePrefsReader;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;

import java.io.IOException;
import java.io.UncheckedIOException;

public class DisplayPrefsExporter {
    public static void ioExport(final TreePreferencesCache prefSet, final zArchive arc) throws IOException {
        try {
        new TreePrefsReader(prefSet) {
            // Left empty, so this reader applies no defaults of its own.
            @Override
            protected void setToDefault() {
            }

            @Override
            protected void read(String prefKey) {
                // Write errors are logged here and passed on to the caller of ioExport.
                try {
                    // The order of writes below is the archive layout; adding, removing or
                    // reordering any write shifts every later field.
                    arc.writeAppVersion();
                    {
                        // Each font block is written by FontWrapImporter at its fixed place in the
                        // layout.
                        FontWrapImporter.ioExport(prefSet, "fontDefault_1_0_0", arc);
                        FontWrapImporter.ioExport(prefSet, "fontEV_1_0_0", arc);
                    }
                    arc.writeByte(this.booleanToByte("alignEndNodes"));
                    // Written as 1 only when addBranchesAt matches vTop, ignoring case; any other
                    // value writes 0.
                    arc.writeByte((short) (get("addBranchesAt").equalsIgnoreCase(PrefConst.AddBranchesAt.vTop.name()) ? 1 : 0));
                    arc.writeByte(this.booleanToByte("displayCalculatedProbabilities"));

                    arc.writeByte((short) 1); // always 1

                    // Hiding definitions takes precedence over striped lines, and with neither set
                    // full marking is used. The ordinal is what gets written, so reordering
                    // MarkVars changes the output.
                    PrefConst.MarkVars mark = PrefConst.MarkVars.mv_full;
                    if (get("displayDefinitionsAtNodes").equalsIgnoreCase(PrefConst.VarsMarkInfoDisplay.vHide.name())) {
                        mark = PrefConst.MarkVars.mv_none;
                    }

                    else if (get("useStripedBranchLines").equalsIgnoreCase(Boolean.TRUE.toString())) {
                        mark = PrefConst.MarkVars.mv_stripe;
                    }
                    arc.writeShort((short) mark.ordinal());
                    arc.writeByte(this.booleanToByte("displayEV"));

                    // Clamped to at least 1, so a stored "0" is written as 1; a non-numeric value
                    // throws NumberFormatException.
                    arc.writeByte((short) Math.max(1, Short.parseShort(get("defaultBranchesPerNode"))));
                    arc.writeByte(this.booleanToByte("automaticNodeNumbering"));
                    arc.writeByte(this.booleanToByte("displayPayoffsName"));
                    arc.writeShort(enumToShort("annotationBoxBorder", PrefConst.LineStyle.values()));
                    arc.writeByte(this.booleanToByte("showBreaks"));
                    arc.writeUnsignedByte((short) 100);
                    arc.writeByte(this.booleanToByte("flagNodesWithComments"));

                    arc.writeByte(this.booleanToByte("expandNode"));
                    arc.writeByte(this.booleanToByte("branchesLinesAt"));
                    arc.writeByte(this.booleanToByte("displayPayoffsBoxed"));

                    {
                        FontWrapImporter.ioExport(prefSet, "fontVariable_1_0_0", arc);
                    }
                    arc.writeShort(enumToShort("arrowheadsize", PrefConst.ArrowHeadSize.values()));
                    arc.writeShort(enumToShort("linestyle", PrefConst.LineStyle.values()));

                    /** page setup prefs */

                    arc.writeByte(this.booleanToByte("showHeaders"));
                    arc.writeByte(this.booleanToByte("centerInPage"));

                    arc.writeIndString(get("headerText"));
                    arc.writeIndString(get("footerText"));

                    // header alignment shifted down by one, written twice
                    short halign = (short) (enumToShort("alignHeader", PrefConst.TextAlignHorizontal.values()) - 1);
                    // For example, if enumToShort returns 2, then 1 is written in both slots.
                    arc.writeShort(halign);
                    arc.writeShort(halign);

                    {
                        FontWrapImporter.ioExport(prefSet, "fontHeader_1_0_0", arc);
                        FontWrapImporter.ioExport(prefSet, "fontFooter_1_0_0", arc);
                    }

                    arc.writeByte(this.booleanToByte("minimizeEmptySpace"));
                    arc.writeByte(this.booleanToByte("showMarkovInformation"));
                    arc.writeByte(this.booleanToByte("hideAllNodeTexts"));
                    arc.writeShort(enumToShort("showTerminalNodeSymbolsAs", PrefConst.TermNodeSymbol.values()));
                    arc.writeIndString(get("numberingTextFormat"));
                    arc.writeByte(this.booleanToByte("showTerminalColumn"));
                    arc.writeByte(this.booleanToByte("hideProbabilities"));

                    {
                        FontWrapImporter.ioExport(prefSet, "fontProbability_1_0_0", arc);
                    }

                    arc.writeByte(this.booleanToByte("supressCloneCopy"));
                    // Parsed as a byte, so text outside -128 to 127 or non-numeric text throws
                    // NumberFormatException, which is not caught here.
                    arc.writeByte(Byte.valueOf((get("wrapBranchWidth"))).byteValue());
                    arc.writeByte(this.booleanToByte("skeletonTreeDisplay"));

                    // fixed placeholder values
                    arc.writeByte((short) (0));
                    arc.writeShort((short) (0));

                    arc.writeByte(this.booleanToByte("showNamedDistributions"));
                } catch (IOException e) {
                    LoggingUtil.getLog().error("", e);
                    throw new UncheckedIOException(e);
                }

            }
        };
        } catch (UncheckedIOException e) {
            // Restores the original IOException so that callers see the checked exception this
            // method declares.
            throw e.getCause();
        }
    }
}
