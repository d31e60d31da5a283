/*
 * Holds one numeric display format read from a binary archive and turns it into number-format
 * preferences. For v254 and later files, the base class's ioImport calls subIO. subIO reads, in
 * order, the axis flag, units type, comma flag, fixed-probability-axis flag, three digit counts,
 * chop-off code and units text, then resets out-of-range values. setNFPrefs copies the stored
 * fields into a preference set under a caller-given key prefix and returns a matching pattern
 * string. The ioExport overloads write the same layout, one from a preferences cache and one from
 * an importer's fields. ioExportRegionalSettings writes the block that RegionalSettingsImporter
 * reads back.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePrefsReader;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class NumFormImporter extends PrefsableImporter {
   Byte locked;
   Byte isAxis;
    Byte isFixedProbAxis;
    Byte commas;
    Byte evSigDigs, prSigDigs, axisSigDigs;
    /**
     * Chop-off code. After subIO it is one of 0, 3, 6, 9 or -2, and the column export maps a
     * trailing K, M, B or % to 3, 6, 9 or -2.
     */
    Byte chopOff;
    RegionalSettingsImporter iStuff;
    /**
     * Units type. It starts as unitsType_none, so export and setNFPrefs see a non-null value even
     * before any import.
     */
    NumericFormatPrefs.QuantityType quantity;
    /**
     * Units text used as a prefix or suffix. After subIO it is non-null and is empty when the file
     * has none.
     */
    String tagStr;
    int magic;

    void ApplyQuantity(String unitsText,RegionalSettingsImporter iStuff) {}
    void DoFormatting(
String curr, String unitsText,int unitsType,int quantity,RegionalSettingsImporter iStuff) {}
public NumFormImporter() {
 quantity= NumericFormatPrefs.QuantityType.unitsType_none;
   }

   /**
    * Any positive code selects currency, and zero or negative leaves unitsType_none; for example,
    * Dollars(1) gives currency and Dollars(0) gives none.
    */
   void Dollars(int _iso) {
       quantity = NumericFormatPrefs.QuantityType.unitsType_none;
       if (_iso > 0)
           quantity= NumericFormatPrefs.QuantityType.unitsType_currency;
   }
   void setCommas(byte c){
       commas=c;
   }
    void setIsAxis(byte a){
        isAxis=a;
    }
   void setEvSigDigs(byte e){ evSigDigs=e;}

    void setPrSigDigs(byte p){ prSigDigs=p;}

    void setAxisSigDigs(byte ax){ axisSigDigs=ax;}
    void setFixedProb(byte fp){ isFixedProbAxis=fp;}


    void setChopOff(byte co){ chopOff=co;}
    long Magic() {
        return magic;
    }

    public static class NumFormProbs extends PrefsableImporter {
    int override;
    int sigDigsAuto;
    int sciNot;
    int sigDigs;
        NumFormProbs() {
        }


        /**
         * Arguments come in the order override, sigDigs, sciNot, sigDigsAuto, which differs from
         * the field declaration order.
         */
        void Reset(int ovr,int sD,int sN,int sDA) {
           this.override=ovr;
            this.sigDigs=sD;
            this.sciNot=sN;
            this.sigDigsAuto=sDA;
        }
        int ProbSigDigsAuto() {
        return  sigDigsAuto; }
        int ProbSciNot() {return sciNot;}
        int ProbSigDigs() { return sigDigs;}
        int ProbOverride() { return override;}

       @Override
       public void subIO(zArchive s, FileVersion fileVersion) {

   }
    }



      public static void FormatAny(double _value, String formatter2) throws IOException {


       String finalev=Double.toString(_value);
       System.err.println("TO-DO: NumForm.FormatAny -- deal with IntlStuff");
      throw new IOException(); }

        void readFromINI(){}
        void saveToINI(){}

        @Override
        public void subIO(zArchive s, FileVersion vers) {

            try {
                short ts =(short)quantity.ordinal();
                this.isAxis=s.readByte();
                // Before v260 the units type is a one-byte flag, where any positive value means
                // currency and zero or negative means none. From v260 on it is a short holding the
                // enum ordinal.
                if (vers.lt(FileRevision.v260)) {
                    ts = (short) NumericFormatPrefs.QuantityType.unitsType_none.ordinal();
                    byte tc = s.readByte();
                    if (tc > 0)
                        ts = (short) NumericFormatPrefs.QuantityType.unitsType_currency.ordinal();
                } else {
                    ts = s.readShort();
                }
               this.commas=s.readByte();
                this.isFixedProbAxis=s.readByte();
                this.evSigDigs=s.readByte();
                this.prSigDigs=s.readByte();
                this.axisSigDigs=s.readByte();
                this.chopOff=s.readByte();
                // Chop-off codes other than 0, 3, 6, 9 and -2 fall back to 0, so a stored byte of
                // 5 reads as 0.
                switch (chopOff) {
                    case 0:
                    case 3:
                    case 6:
                    case 9:
                    case -2:
                        break;
                    default:
                        chopOff = 0;
                        break;
                }
                if (vers.gte(FileRevision.v260)) {
                    this.tagStr=s.readIndString();
                }
                // older files carry no units text
                if (tagStr == null)
                    tagStr = "";


                // A negative ordinal or one above the last ordinal is clamped to 0.
                quantity = NumericFormatPrefs.QuantityType.values()[ts>0 && ts<NumericFormatPrefs.QuantityType.values().length?ts:0];
                // A zero ordinal drops any units text, and a lone control character counts as no
                // text, so setNFPrefs does not append either.
                if (ts == 0 && !tagStr.isEmpty())
                    tagStr = "";
                else if (tagStr.length() == 1 && StringUtil.isControlCharacter(tagStr.charAt(0)))
                    tagStr = "";


                // Flags outside 0..1 are reset to 0 first, so the check below can only report the
                // other fields.
                if (isAxis>1 || isAxis<0 ) isAxis=0;
                if (isFixedProbAxis>1 || isFixedProbAxis<0) isFixedProbAxis=0;
                // Out-of-range commas or digit counts (valid range 0..20) are only reported, not
                // corrected.
                if (isAxis>1 || isAxis<0 ||
                        commas>1 || commas<0 ||
                        isFixedProbAxis>1 || isFixedProbAxis<0 ||
                        evSigDigs<0 || evSigDigs>20 ||
                        prSigDigs<0 || prSigDigs>20 ||
                        chopOff<-2 || chopOff>10) {
                    System.err.println("Error io_numForm");
                }
            } catch (IOException e) {
                LoggingUtil.getLog().error("", e);
            }
        }

    @Override
    protected boolean readFromText(String text, boolean doRefresh, FileVersion vers) {
        return false;
    }

    /**
     * Writes 16 bytes in the order RegionalSettingsImporter.ioImport reads them: the decimal
     * separator, three currency-symbol bytes and the thousands separator, then fixed percent,
     * list, exponent, group-size, trailer and leading-zero values, the currency-left flag, a
     * negative-parentheses 0 and a final 1. The decimal separator, currency symbol and thousands
     * separator must be non-empty, because charAt(0) throws otherwise.
     */
    public static void ioExportRegionalSettings(TreePrefsReader tpr, zArchive s) throws IOException {
       s.writeByte((short)tpr.get("decimalSeparator").charAt(0));
        final String currencySymbol = tpr.get("currencySymbol");
        s.writeByte((short)currencySymbol.charAt(0));
        // A currency symbol shorter than three characters is padded with 0 bytes, so "$" writes
        // '$', 0, 0. Characters past the third are dropped.
        if (currencySymbol.length() > 1)
            s.writeByte((short)currencySymbol.charAt(1));
        else
            s.writeByte((short)0);
        if (currencySymbol.length() > 2)
            s.writeByte((short)currencySymbol.charAt(2));
        else
            s.writeByte((short)0);
        s.writeByte((short)tpr.get("thousandsSeparator").charAt(0));
        s.writeByte((short)'%');    // Percent sign
        s.writeByte((short)';');    // List separator
        s.writeByte((short)'e');    // Exponent symbol
        s.writeByte((short)3);      // Group size
        s.writeByte((short)'k');    // Thousands trailer
        s.writeByte((short)'m');    // Millions trailer
        s.writeByte((short)'b');    // Billions trailer
        s.writeByte((short)0);      // Leading zeros
        s.writeByte(tpr.booleanToByte("currencySymbolLeft"));
        s.writeByte((short) 0);     // Parentheses for negative amounts
        s.writeByte((short) 1);

    }

    /**
     * Writes a numeric-format record from the preferences whose keys start with fMeth, in the
     * field order subIO reads for v260 and later. The writes happen inside the reader's read
     * callback, and an IOException there is logged rather than thrown.
     */
    public static void ioExport(TreePreferencesCache tpc, String fMeth,zArchive s) {
        new TreePrefsReader(tpc) {
            @Override protected void setToDefault() {}
            @Override protected void read(String sectionName) {
                try {
                    s.writeAppVersion();
                    // The axis flag is written as 0.
                    s.writeByte((short)0);
                    s.writeShort(enumToShort(fMeth+"unitsType", NumericFormatPrefs.QuantityType.values()));
                    s.writeByte(booleanToByte(fMeth+"thousandsSep"));
                    // The fixed-probability-axis flag is written as 0.
                    s.writeByte((short)0);
                    s.writeByte(toByte(fMeth+"evDecPlaces",0));
                    s.writeByte(toByte(fMeth+"probDecPlaces",0));
                    s.writeByte(toByte(fMeth+"axisDecPlaces",0));
                    // The stored chop-off enum is written as its numeric code, which is the form
                    // subIO reads and setNFPrefs looks up with getByNumericName.
                    s.writeByte(NumericFormatPrefs.ChopOff.values()[enumToShort(fMeth + "chopOffKMBPercent", NumericFormatPrefs.ChopOff.values())].getNumericName().shortValue());
                    s.writeIndString(get(fMeth+"unitsText"));
                } catch (IOException e) {
                    LoggingUtil.getLog().error("", e);
                }
            }
        };
    }

    /**
     * Writes an importer's fields in the subIO layout for v260 and later. The
     * fixed-probability-axis flag is always written as 0, and errors are logged, not thrown.
     */
    public static void ioExport(NumFormImporter importer, zArchive s) {
        byte fix_axis = importer.isAxis;
              try {
               s.writeAppVersion();
               s.writeByte(fix_axis);
               s.writeShort((short) importer.quantity.ordinal());
               s.writeByte(importer.commas);
               s.writeByte((short) 0);
               s.writeByte(importer.evSigDigs);
               s.writeByte(importer.prSigDigs);
               s.writeByte(importer.axisSigDigs);
               s.writeByte(importer.chopOff);
               s.writeIndString(importer.tagStr);
           } catch (IOException e) {
            LoggingUtil.getLog().error("", e);
           }
          }

    /**
     * Stores evSigDigs, the comma flag, the chop-off name, the units type and the units text under
     * keys prefixed with nF, and builds a pattern string. For example, evSigDigs 2, commas 1,
     * currency, showInThousands and empty text give "###", then "###.##", "#,###.##", "$ #,###.##"
     * and finally "$ #,###.## K''".
     */
    public String setNFPrefs(TreePreferencesSet fprefs, String nF) {
        String fTerm="###";
        TreePreferencesUtils.setPref(fprefs, nF + "evDecPlaces", Byte.toString(evSigDigs));
        // Adds one '#' per decimal digit, with the point before the first one, so 2 digits turn
        // "###" into "###.##".
        for (int j = 0; j < evSigDigs; j++)
            fTerm += (j == 0 ? "." : "") + '#';
        TreePreferencesUtils.setPrefBoolean(fprefs, nF + "thousandsSep", commas);
        if (commas == 1)
            fTerm = "#," + fTerm;

        NumericFormatPrefs.ChopOff chopOffVal = NumericFormatPrefs.ChopOff.getByNumericName(chopOff);
        TreePreferencesUtils.setPref(fprefs, nF + "chopOffKMBPercent", chopOffVal.name());

        TreePreferencesUtils.setPref(fprefs, nF + "unitsType", quantity.name());

        TreePreferencesUtils.setPref(fprefs, nF + "unitsText", tagStr);
        // Currency gets a "$ " prefix, and prefix units get the units text plus a space in front.
        if (quantity.equals(NumericFormatPrefs.QuantityType.unitsType_currency))
            fTerm = "$ " + fTerm;
        else if (quantity.equals(NumericFormatPrefs.QuantityType.unitsType_prefix))
            fTerm = tagStr + " " + fTerm;

        // Only suffix units handle the exact and percent cases; for other types the percent case
        // adds nothing. K, M and B are added with the quoted units text in both branches.
        if (quantity.equals(NumericFormatPrefs.QuantityType.unitsType_suffix)) {
            if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showExactly))
                fTerm = fTerm + " " + tagStr;
            else if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInPercent))
                fTerm = fTerm + " %'" + tagStr + "'";
            else if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInThousands))
                fTerm = fTerm + " K'" + tagStr + "'";
            else if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInMillions))
                fTerm = fTerm + " M'" + tagStr + "'";
            else if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInBillions))
                fTerm = fTerm + " B'" + tagStr + "'";
        } else {
            if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInThousands))
                fTerm = fTerm + " K'" + tagStr + "'";
            else if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInMillions))
                fTerm = fTerm + " M'" + tagStr + "'";
            else if (chopOffVal.equals(NumericFormatPrefs.ChopOff.showInBillions))
                fTerm = fTerm + " B'" + tagStr + "'";
        }
        return fTerm;
    }
}
