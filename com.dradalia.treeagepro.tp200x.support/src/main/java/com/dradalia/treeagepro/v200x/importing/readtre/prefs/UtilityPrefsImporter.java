/*
 * Reads utility-function preferences from a binary archive into a TreePreferencesSet: the risk
 * function type, two "defined" flags, the risk coefficient and, when present, a fixed block of
 * segment points turned back into LinearSegPoints text. splitPointsMapXtoU goes the other way,
 * parsing that text into x-to-u pairs for UtilityPrefsExporter. Only archive section 0 is handled.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.preferences.TreeUtilPrefsReader;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UtilityPrefsImporter extends PrefsableImporter {

    Boolean useRiskFunction         = false;
    PrefConst.UtilityFunction utilMethod = PrefConst.UtilityFunction.vNonConstantRisk;
    
    Double utilCoeff;                   //Utility Function Coefficient (kappa)
    Byte uConstDefined;                 //Constant Risk Utility Function Defined?
    Byte uLinearDefined;                //Non-Constant Risk Utility Function Defined?
    /**
     * Rebuilt by makeUList each time segments are read, then filled in place from the archive.
     */
    ArrayList<TreeUtilPrefsReader.UPoint> uList;
    final TreePreferencesSet prefs;

    private CalcPrefsImporter calcPrefs;

    public UtilityPrefsImporter(TreePreferencesSet prefs, CalcPrefsImporter calcPrefs) {
        this.prefs = prefs;
        this.calcPrefs = calcPrefs;
    }

    @Override
    protected void subIO(zArchive arc , FileVersion vers) {
        try {
            switch (arc.getCurrSection()) {
                case 0:
                    subIO_section0(arc, vers);
                    break;
            }
        } catch (IOException ex) {
            LoggingUtil.getLog().error("" , ex);
        }
    }

    void subIO_section0(zArchive ar , FileVersion vers) throws IOException {

        short utilNum = ar.readShort();
        // Only the util_const ordinal maps to constant risk; every other number becomes
        // non-constant risk.
        TreePreferencesUtils.setPref(prefs, "riskFunction", utilNum == TreeUtilPrefsReader.UType.util_const.ordinal() ? PrefConst.V_CONSTANT_RISK : PrefConst.V_NON_CONSTANT_RISK);
        TreePreferencesUtils.setPrefBoolean(prefs, "constantRiskDefined", ar.readByte() > 0);
        TreePreferencesUtils.setPrefBoolean(prefs, "nonConstantRiskDefined", ar.readByte() > 0);

        utilCoeff = ar.readDouble();
        TreePreferencesUtils.setPref(prefs, "constantRiskCoefficient", utilCoeff.toString());

        short segmentCount = ar.readShort();
        StringBuffer buf = new StringBuffer();
        // A positive count reads all sixteen points, each as u then x, whatever the count's value,
        // and sets LinearSeg to 16. Otherwise LinearSegPoints becomes empty and LinearSeg is
        // unchanged.
        if (segmentCount > 0) {
            makeUList();
            for (final TreeUtilPrefsReader.UPoint potentialUPoint : uList) {
                    potentialUPoint.u = ar.readDouble();
                    potentialUPoint.x = ar.readDouble();
            }
            TreeUtilPrefsReader.utilsToString(uList , buf , new TreePreferencesCache(prefs).getNumericFormattingHelper());
            TreePreferencesUtils.setPref(prefs,"LinearSeg",Integer.toString(uList.size()));
        }
        TreePreferencesUtils.setPref(prefs, "LinearSegPoints", buf.toString());
    }

    // Fills uList with 16 zeroed points
    void makeUList() {
        // The pre-decrement loop runs with count 15 down to 0; any previous list is replaced.
        uList = new ArrayList<>();
        short count = 16;
        while (--count >= 0) {
            TreeUtilPrefsReader.UPoint point = new TreeUtilPrefsReader.UPoint();
            point.x = 0.0;
            point.u = 0.0;
            uList.add(point);
        }
    }

    @Override
    protected boolean readFromText(String allLines, boolean override , FileVersion vers) {
        // Returns false for any input without parsing the text.
        int data[] = new int[10];
        return false;
    }

    static abstract class BasePoint {
        /**
         * Keeps the text after the first '='; with no '=' indexOf gives -1, so the whole string is
         * kept.
         */
        BasePoint(String pointString, double vVal) {
            s = pointString.substring(pointString.indexOf('=') + 1);
            value = vVal;
        }

        String s;
        Double value;
    }


    /**
     * XValue and UValue do not override equals or hashCode, so as HashMap keys they compare by
     * identity and points with equal x stay separate entries.
     */
    static class XValue extends BasePoint {
        XValue(String pointString, double vVal) {
            super(pointString, vVal);
        }
    }

    static class UValue extends BasePoint {

        UValue(String pointString, double vVal) {
            super(pointString, vVal);
        }
    }

    /**
     * After bracket stripping and CRLF-to-tab conversion, the first two fields are skipped and the
     * rest are read as x, u pairs, which must come in twos; "[a\tb\t0\t1\t100\t0]" gives 0→1 and
     * 100→0.
     */
    static HashMap<XValue, UValue> splitPointsMapXtoU(String str, NumericFormatting pr) {

        str = stripEndBrackets(str);

        str = str.replaceAll("\r\n" , "\t");

        String[] split_one = str.split("\t");

        HashMap<XValue, UValue> points = new HashMap<>();

        for (int ii = 2; ii < split_one.length; ii = ii + 2) {

            String xs = split_one[ii];
            String uString = split_one[ii + 1];

            XValue xVal = new XValue(xs, pr.parseDouble(xs));
            UValue uVal = new UValue(uString, pr.parseDouble(uString));

            points.put(xVal, uVal);
        }

        return points;
    }

    /**
     * "[[x]]" becomes "x"; an empty string is returned as is.
     */
    private static String stripEndBrackets(String str) {
        //this checks in case we've got multiples of the same type
        while (str.length() > 0 && str.charAt(0) == '[')
            str = str.substring(1);
        while (str.length() > 0 && str.charAt(str.length() - 1) == ']')
            str = str.substring(0 , str.length() - 1);

        return str;
    }


    /**
     * Returns true for any arguments without checking anything.
     */
    boolean check(TreeDocumentProxyImporter importerContext , String errMsg , Boolean report) {

        return true;
    }

    public void setCalcPrefs(CalcPrefsImporter calcPrefs) {
        this.calcPrefs = calcPrefs;
    }

    public CalcPrefsImporter getCalcPrefs() {
        return calcPrefs;
    }
}
