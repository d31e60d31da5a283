/*
 * Reads and writes one rollback column definition in this order: column type, alignment,
 * number-format type, custom calculation, header, an optional custom numeric format and an
 * optional custom font. ioExport builds records from the terminal-column preferences, skips
 * entries whose value is not an integer, and turns a custom format pattern string back into
 * NumFormImporter fields. ioImport reads the same order through the setters, with each optional
 * part preceded by a presence short. NodeColumn reads a single value and its text.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayCoordinateImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RollbackColumnImporter extends XListable<RollbackColumnImporter> {

    /**
     * Ordinals are stored minus one, so col_left travels as -1 and ioImport adds 1 back.
     */
    enum ColumnAlignPlusOne
    {
        col_left, col_center, col_right, col_decimal
    };

    public class NodeColumn extends XListable<NodeColumn> {
        String valueStr;
        double value;
        DisplayCoordinateImporter width;
        /**
         * Reads the file version, the value and its text form only when the archive is not in
         * output mode; otherwise nothing is read.
         */
        @Override
        public void ioImport(zArchive s) throws IOException {
            if (!s.isOutput()) {
                s.readFileVersion();
                this.value=s.readDouble();
                this.valueStr=s.readIndString();
            }
        }

        @Override
        public int compareTo(NodeColumn o) {
            return 0;
        }
    }


    /**
     * Writes the list header, then for each numeric column: the app version, type ordinal,
     * alignment, format type, custom calculation and header. After these come either 1 plus a
     * numeric-format record or 0, then either 1 plus a font record or 0.
     */
    public static void ioExport(DiagramExporter exporter, zArchive s) throws IOException {
        TreePreferencesSet fprefs = exporter.getTreePreferencesSet();
        List<Map.Entry<String, Preference>> columnEntries = PrefConst.getTerminalColumnPreferenceItems(fprefs);

        // The list header is sized from the column preferences whose value is a column number,
        // matching the entries written below.
        int columnCount = 0;
        for (Map.Entry<String, Preference> columnEntry : columnEntries) {
            try {
                Integer.valueOf(columnEntry.getValue().getValue());
                columnCount++;
            } catch (NumberFormatException nfe) {
                // not a column number, so not counted
            }
        }
        XListBase.ioExport(columnCount, true, columnEntries.size() + 1, s);
        for (Map.Entry<String, Preference> columnEntry : columnEntries) {
            String numberString = columnEntry.getValue().getValue();
            Integer columnNumber;
            try {
                columnNumber = Integer.valueOf(numberString);
            } catch (NumberFormatException nfe) {
                // not a column number, so skip the column
                continue;
            }
            PrefConst.ColumnDefinition c = new PrefConst.ColumnDefinition(numberString, columnNumber, fprefs);
            // The font is looked up for every column but written only when c.font is set.
            FontDataEx font = FontDataEx.getPreferencesFontData("fontCustom_1_0_0" + numberString, fprefs);

            s.writeAppVersion();
            s.writeShort((short) c.type.ordinal());
            // Every exported column is left-aligned: ordinal 0 minus 1 writes -1, which ioImport
            // reads back as values()[0].
            s.writeShort((short) (ColumnAlignPlusOne.col_left.ordinal() - 1));
            s.writeShort((short) c.nf.columnNF.ordinal());

            ParseableImporter.ioExport(c.customCalculation, s);
            s.writeIndString(c.header);

            if (c.nf.columnNF.equals(PrefConst.ColumnNF.columnNumericFormat_Custom)
                    && c.nf.customNF != null) {
                s.writeShort((short) 1);

                // c.nf holds the custom format as a string, so convert it to a NF object to write out
                final NumFormImporter nFormat = new NumFormImporter();
                nFormat.axisSigDigs = 1;

                String nF = c.nf.customNF;
                byte chopOff =0;
                // Only the last character sets chop-off: K or k gives 3, M or m gives 6, B or b
                // gives 9, % gives -2, and anything else gives 0. A one-character pattern keeps 0.
                if (nF.length() > 1) {
                    final String chopOffString = nF.substring(nF.length() - 1);
                    if (chopOffString.matches("[Kk]"))
                        chopOff = 3;
                    if (chopOffString.matches("[Mm]"))
                        chopOff = 6;
                    if (chopOffString.matches("[Bb]"))
                        chopOff = 9;
                    if (chopOffString.matches("[%]"))
                        chopOff = -2;
                }
                nFormat.chopOff=chopOff;
                nFormat.commas = (byte)(nF.contains(",") ? 1 : 0);
                nFormat.evSigDigs = 0;
                // Decimal digits are the characters after the first point, capped at 9. For
                // example, "$#,##0.00" has length 9 with the point at index 6, giving 2.
                if (nF.length() > 1 && nF.contains("."))
                    nFormat.evSigDigs = (byte)Math.min(9, nF.length() - nF.indexOf('.') - 1);
                // Probability digits copy the value digits, and axisSigDigs stays at the 1 set
                // above.
                nFormat.prSigDigs = nFormat.evSigDigs;
                nFormat.isAxis = 0;
                nFormat.isFixedProbAxis = 0;
               nFormat.quantity = NumericFormatPrefs.QuantityType.unitsType_none;
               nFormat.tagStr = "";
                // A leading '$' means currency. Any other first character that is not '#' becomes
                // a one-character prefix. Otherwise a non-'#' ending with no chop-off becomes a
                // suffix, taken from after the last '#' or '0', with that character excluded.
                if (nF.length() > 1 && nF.startsWith("$"))
                    nFormat.quantity = NumericFormatPrefs.QuantityType.unitsType_currency;
                else if (nF.length() > 1 &&  !nF.startsWith("#")) {
                    nFormat.quantity = NumericFormatPrefs.QuantityType.unitsType_prefix;
                    // Only the first character becomes the prefix, so "£#,##0" stores "£".
                    nFormat.tagStr = nF.substring(0, 1);
                } else if (nF.length() > 1 && !nF.endsWith("#") && nFormat.chopOff == 0) {
                    nFormat.quantity = NumericFormatPrefs.QuantityType.unitsType_suffix;
                    // The suffix starts after the last '#' or '0'. For example, "### pts" has its
                    // last '#' at index 2 and no '0', so the suffix is " pts" with its leading
                    // space.
                    nFormat.tagStr = nF.substring(Math.max(nF.lastIndexOf('#'), nF.lastIndexOf('0')) + 1);
                }
                // Written in the layout NumFormImporter.subIO reads back on import.
                NumFormImporter.ioExport(nFormat, s);
            } else
                s.writeShort((short) 0);

            if (c.font) {
                s.writeShort((short) 1);
                FontWrapImporter.ioExport(font, s);
            } else
                s.writeShort((short) 0);
        }
    }

    /**
     * Reads fields in the order ioExport writes them. Each short indexes an enum's values, so an
     * out-of-range ordinal throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void ioImport(zArchive s) throws IOException {
        s.readFileVersion();
        this.setType(PrefConst.ColumnType.values()[s.readShort()]);
        this.setAlign((ColumnAlignPlusOne.values()[1+s.readShort()]));
        this.setNfType(PrefConst.ColumnNF.values()[s.readShort()]);
        // From v50b4 on the custom calculation is a parseable record; older files store it as a
        // plain indexed string.
        if (s.getVers().gte(FileRevision.v50b4))
            this.setCustomCalc(ParseableImporter.ioImport(s));
        else
            this.setCustomCalc(s.readIndString());
        this.setHeader(s.readIndString());

        // Each optional part is preceded by a presence short, matching the 1 or 0 that ioExport
        // writes.
        if (s.hasItShort()) {
            this.setCustomNF(new NumFormImporter());
            this.getCustomNF().ioImport(s);
        }

        if (s.hasItShort()) {
            this.setCustomFont(new FontWrapImporter());
            this.getCustomFont().ioImport(s);
        }
    }

    /**
     * Every pair compares as equal.
     */
    @Override
    public int compareTo(RollbackColumnImporter o) {
        return 0;
    }


    private PrefConst.ColumnType type;
    private ColumnAlignPlusOne align;
    private PrefConst.ColumnNF nfType;
    private String header;
    private String customCalc;
    private NumFormImporter customNF;
    private FontWrapImporter customFont;
    DisplayCoordinateImporter leftEdge;
    DisplayCoordinateImporter width;
    DisplayCoordinateImporter hdrWidth;


    public void setType(PrefConst.ColumnType type) {
        this.type = type;
    }

    public PrefConst.ColumnType getType() {
        return type;
    }

    public void setAlign(ColumnAlignPlusOne align) {
        this.align = align;
    }

    public ColumnAlignPlusOne getAlign() {
        return align;
    }

    public void setNfType(PrefConst.ColumnNF nfType) {
        this.nfType = nfType;
    }

    public PrefConst.ColumnNF getNfType() {
        return nfType;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public void setCustomCalc(String customCalc) {
        this.customCalc = customCalc;
    }

    public String getCustomCalc() {
        return customCalc;
    }

    public void setCustomNF(NumFormImporter customNF) {
        this.customNF = customNF;
    }

    public NumFormImporter getCustomNF() {
        return customNF;
    }

    public void setCustomFont(FontWrapImporter customFont) {
        this.customFont = customFont;
    }

    public FontWrapImporter getCustomFont() {
        return customFont;
    }
}
