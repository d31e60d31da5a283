/*
 * Reads the 16-byte regional-settings block written by NumFormImporter.ioExportRegionalSettings
 * and keeps each value in a field. It also copies the decimal separator, currency symbol,
 * thousands separator and currency-left flag into the given preference set. A read failure is
 * logged and rethrown as an UncheckedIOException.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class RegionalSettingsImporter {

    public void ioImport(zArchive s, TreePreferencesSet fprefs) {
        try {
       // The byte is widened with sign extension, so bytes above 127 become characters from U+FF80
       // up.
       this.decimalPt = (char) (short) s.readByte();
       TreePreferencesUtils.setPref(fprefs, "decimalSeparator", decimalPt.toString());

       curr1 = (char) (short) s.readByte();
       curr2 = (char) (short) s.readByte();
       curr3 = (char) (short) s.readByte();
       String t = curr1.toString();
       if (curr2 > 20) {
           t += curr2;
           if (curr3 > 20)
               t += curr3;
       }
       // The second currency byte is kept when above 0 and the third when above 13, so '$', 0, 0
       // yields "$".
       TreePreferencesUtils.setPref(fprefs, "currencySymbol", curr1.toString() + (curr2 > 0 ? curr2 : "") + (curr3 > 13 ? curr3 : ""));

       this.thousandsSep = (char) (short) s.readByte();
       TreePreferencesUtils.setPref(fprefs, "thousandsSeparator", thousandsSep.toString());

       this.percentSign = (char) (short) s.readByte();
       this.listSeparator = (char) (short) s.readByte();
       this.exponent = (char) (short) s.readByte();
       this.groupSize = (char) (short) s.readByte();
       this.thousTrail = (char) (short) s.readByte();
       this.millTrail = (char) (short) s.readByte();
       this.billTrail = (char) (short) s.readByte();
       this.leadingZeros=s.readByte();
       this.currencyLeads  = s.readByte();
       TreePreferencesUtils.setPrefBoolean(fprefs, "currencySymbolLeft", currencyLeads);
       this.parensNeg = s.readByte();
      this.doGroup = s.readByte();
    } catch (IOException e) {
    LoggingUtil.getLog().error("", e);
    throw new java.io.UncheckedIOException(e);
    }
 }
    Character decimalPt, curr1, curr2, curr3, thousandsSep, percentSign, listSeparator, exponent, groupSize, thousTrail, millTrail, billTrail;
    Byte leadingZeros, currencyLeads, parensNeg, doGroup;
}
