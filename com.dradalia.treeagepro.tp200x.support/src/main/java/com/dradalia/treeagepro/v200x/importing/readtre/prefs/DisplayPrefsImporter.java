/*
 * Reads display preferences from a version-dependent binary tree document and copies each value
 * into a field and into the TreePreferencesSet passed to the constructor. subIO consumes the
 * archive in the exact stored order, and each block guarded by a FileRevision test matches fields
 * that later file revisions append. A second path, getPrefsFromExtraDocInfo, reads indexed integer
 * values and an XML "Prefs" element from a TreeDocExtraInfoImporter. setExtraDocInfoToDefault must
 * run before that path, because it creates the OldDockInfo that the integer step writes into. Dock
 * layout values are only kept in OldDockInfo, while most other values are also written to named
 * preferences.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoMgr;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocExtraInfoImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.utils.ImportUtilities;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * A class for importing all the "Display Preferences" information from a .TRE document
 */
@SuppressWarnings("JavaDoc")
public class DisplayPrefsImporter extends PrefsableImporter {

    /** max debug lines default value. */
    private static final Integer MAX_DEBUG_LINES_DEFAULT = 100000;

    /**
     * Holds the old dock information read from the document.
     * None of these values are used by the current preferences.
     */
    public static class OldDockInfo {
        // default dock sizes
        int leftDockSize = 200;
        int topDockSize = 160;
        int rightDockSize = 200;
        int bottomDockSize = 160;

        /* ExtraPaneMask = treeExplorerFlags, propertyGridFlags, debugPaneFlags and nodeOutlinePaneFlags */
        int treeExplorerDockIndicator = DockIndicator.DOCKLEFT.ordinal();
        // window order
        int treeExplorerDockOrder = 0;
        // default window rect sizes
        int treeExplorerWidth = 200;
        int treeExplorerHeight = 200;
        int treeExplorerFloatingX = 20;
        int treeExplorerFloatingY = 40;
        /**
         * Stores the SHOWPANE ordinal, which is 1, so the tree explorer starts as shown; a flags
         * value of 0 means the DEFAULT ordinal, which is not shown.
         */
        int treeExplorerFlags = ExtraPaneMask.SHOWPANE.ordinal();

        /**
         * The property grid docks on the same side as the tree explorer; its order 1 places it
         * after the tree explorer's order 0.
         */
        int propertyGridDockIndicator = DockIndicator.DOCKLEFT.ordinal();
        // window order
        int propertyGridDockOrder = 1;
        // default window rect sizes
        int propertyGridWidth = 200;
        int propertyGridHeight = 400;
        int propertyGridFloatingX = 20;
        int propertyGridFloatingY = 40;
        // whether the pane is shown by default
        int propertyGridFlags = ExtraPaneMask.SHOWPANE.ordinal();
        /**
         * DOCKBOTTOM has ordinal 4, so the debug and node outline panes both default to the bottom
         * dock, with orders 0 and 1.
         */
        int debugPaneDockIndicator = DockIndicator.DOCKBOTTOM.ordinal();
        // window order
        int debugPaneDockOrder = 0;
        // default window rect sizes
        int debugPaneWidth = 200;
        int debugPaneHeight = 175;
        int debugPaneFloatingX = 20;
        int debugPaneFloatingY = 500;
        int debugPaneFlags = 0;
        int debugPaneWrap = 0;
        int nodeOutlinePaneDockIndicator = DockIndicator.DOCKBOTTOM.ordinal();
        // window order
        int nodeOutlinePaneDockOrder = 1;
        // default window rect sizes
        int nodeOutlinePaneWidth = 450;
        int nodeOutlinePaneHeight = 400;
        int nodeOutlinePaneFloatingX = 550;
        int nodeOutlinePaneFloatingY = 475;
        int nodeOutlinePaneFlags = 0;
        int nodeOutlinePaneWrap = 0;
        /**
         * The variable, binding and finder windows share the right dock (ordinal 3) with orders 0,
         * 1 and 2.
         */
        int varWindDockIndicator = DockIndicator.DOCKRIGHT.ordinal();
        // window order
        int varWindDockOrder = 0;
        // default window rect sizes
        int varWindWidth = 200;
        int varWindHeight = 300;
        int varWindFloatingX = 450;
        int varWindFloatingY = 600;
        int varWindFlags = 0;
        int mBindWindDockIndicator = DockIndicator.DOCKRIGHT.ordinal();
        // window order
        int mBindWindDockOrder = 1;
        // default window rect sizes
        int mBindWindWidth = 200;
        int mBindWindHeight = 250;
        int mBindWindFloatingX = 650;
        int mBindWindFloatingY = 600;
        int mBindWindFlags = 0;
        int finderPaneDockIndicator = DockIndicator.DOCKRIGHT.ordinal();
        // window order
        int finderPaneDockOrder = 2;
        // default window rect sizes
        int finderPaneWidth = 250;
        int finderPaneHeight = 400;
        int finderPaneFloatingX = 400;
        int finderPaneFloatingY = 550;
        int finderPaneFlags = 0;


        /** Extra pane masks - used by TreeExplorer / Prop Grid / Etc... */
        enum ExtraPaneMask {
            /**
             * The ordinal of each constant is the number stored in the flags fields, so reordering
             * these constants would change what stored flags mean.
             */
            DEFAULT,        // 0: don't show
            SHOWPANE        // 1: do show
        }

        /** Dock indicator values */
        enum DockIndicator {
            /**
             * Dock indicator fields hold these ordinals, so the declaration order must stay 0 to 4
             * as marked.
             */
            DOCKFLOATING,    // 0
            DOCKLEFT,        // 1
            DOCKTOP,         // 2
            DOCKRIGHT,       // 3
            DOCKBOTTOM       // 4
        }
    }


    /* ********** Instance Data (imported fields) *********** */
    public final FontWrapImporter defFont = new FontWrapImporter();
    /**
     * probFont gets no font of its own from older files: subIO copies defFont into it, and only
     * v35b4 or later files replace it with a stored font.
     */
    public final FontWrapImporter probFont = new FontWrapImporter();
    public final FontWrapImporter evFont = new FontWrapImporter();
    public final FontWrapImporter varFont = new FontWrapImporter();

    /**
     * Each flag is one byte from the archive, and the fix-ups in subIO treat any value above 0 as
     * set; until subIO runs they are null, except wrapVars, wideVars and squishTree, which subIO
     * resets first.
     */
    public Byte endNodesAligned, addAbove, numProbs, compressClones, markNodeComments, minEVDisplay,
        bPerNode, wrapVars, showTermNums, showPays, squishTree, skeletonTree, showColumns,
        suppressClones, suppressClonesDynamically, fastRedraw, wideVars, showMarkov, showMonte,
        branchesAt90, payoffsBoxed, schematic, hideProbs;

    /**
     * These defaults remain in effect when a file is too old to store the value; subIO also takes
     * their ordinals as starting codes.
     */
    PrefConst.TermNodeSymbol termDisp =
        PrefConst.TermNodeSymbol.vTriangles;
    PrefConst.LineStyle nbEdge =
        PrefConst.LineStyle.vDashed;
    PrefConst.ArrowHeadSize arrowHead =
        PrefConst.ArrowHeadSize.vSmall;
    PrefConst.LineStyle arrowLine =
        PrefConst.LineStyle.vSolid;
    PrefConst.MarkVars varMarking =
        PrefConst.MarkVars.mv_full;

    // importable debugging flags
    public Integer
            showErrorsInDebugPane,
            showAbstractsInDebugPane,
            showResultsInDebugPane,
            showParsingInDebugPane,
            debugPaneMaxLines;

    // importable category parsing layout pane values
    Byte  varGroupingInTreePane,
            varGroupingInPropGridEtc,
            groupDirectVarsFirst;
    // importable category parsing string values
    String  categoryTitlePrefix,
            categoryTitleSuffix,
            endCategoryMarker;

    // importable extra doc values, ie arrowsAnchorToNodes
    Integer nodeNumbers,
            arrowsAnchorToNodes,
            showTerminalNote;

    // terminal columns note text
    String terminalColumnsNote;

    // old dock info
    private OldDockInfo oldDockInfo;
    /**
     * Numbering format read from v35 or later files; a lone control character is stored as an
     * empty string.
     */
    String termNumStr;
    public final PrintingPrefs printingPrefs = new PrintingPrefs();
    /**
     * password, creator and description come from the documentProperties element of the extra doc
     * info XML.
     */
    String password, creator, description;
    /**
     * locked stays null until setLocked, setExtraDocInfoToDefault or the documentProperties
     * element gives it a value, and isLocked needs it to be non-null before it unboxes it.
     */
    Boolean gotPasswordFromUser, locked;
    /**
     * Every preference found by this importer is written into this set.
     */
    final TreePreferencesSet prefs;

    /**
     * Inner class holding the printing values that subIO reads from v260 and later files.
     */
    public class PrintingPrefs {
        Byte centerOnPage, showHeaders, showPageBreaks;
        String hdrCode, ftrCode;
        FontWrapImporter hdrFont = new FontWrapImporter(),
            ftrFont = new FontWrapImporter();
        PrefConst.TextAlignHorizontal hdrLoc,
            ftrLoc;
        /**
         * printZoom is kept within 10 to 250 by subIO and is not written to any preference.
         */
        Short printZoom;
    }

    public DisplayPrefsImporter(TreePreferencesSet prefs) {
        this.prefs = prefs;
    }

    @Override
    public void subIO(zArchive ar, FileVersion inv) throws IOException {
        // Each code starts as the ordinal of its field's default; the arrow and terminal codes are
        // replaced only when the file stores them.
        @SuppressWarnings({"IntegerEncodings", "MagicNumber"}) short edgeOrdinal = (short) nbEdge.ordinal();
        @SuppressWarnings("MagicNumber") int varMarkCode = varMarking.ordinal();
        @SuppressWarnings("MagicNumber") int arrowHeadCode = arrowHead.ordinal();
        @SuppressWarnings("MagicNumber") int arrowLineCode = arrowLine.ordinal();
        @SuppressWarnings("MagicNumber") int termDispCode = termDisp.ordinal();
        // True for v260 and later files; it selects how the variable marking is read and whether
        // the v260 block is present.
        boolean gte260 = inv.gte(FileRevision.v260);

        // Reset first because wrapVars, wideVars and squishTree are only read from newer files.
        // The fix-ups near the end must see 0 for older files.
        wrapVars = (byte) 0;
        wideVars = (byte) 0;
        squishTree = (byte) 0;
        // The two font reads must come first and in this order, because each read advances the
        // archive to the next stored field.
        defFont.ioImport(ar);
        evFont.ioImport(ar);
        probFont.copyFrom(defFont);
        // setFontPrefs stores each font under the given preference key; probFont is written here
        // from the default font and may be written again with its own font in the v35b4 block.
        defFont.setFontPrefs(prefs, "fontDefault_1_0_0");
        evFont.setFontPrefs(prefs, "fontEV_1_0_0");
        probFont.setFontPrefs(prefs, "fontProbability_1_0_0");
        endNodesAligned = ar.readByte();
        setPrefBoolean("alignEndNodes", endNodesAligned);
        addAbove = ar.readByte();
        setPrefBoolean("addBranchesAt", addAbove);
        numProbs = ar.readByte();
        setPrefBoolean("displayCalculatedProbabilities", numProbs);
        // compressClones is read to keep the archive position and only stays in this field; no
        // preference is set from it.
        compressClones = ar.readByte();

        // Before v260 only a flag was stored: 1 (stripes) or 0 (none).
        // Newer versions store the MarkVars ordinal.
        if (!gte260) {
            varMarking = PrefConst.MarkVars.mv_none;
            byte varMark = ar.readByte();
            if (varMark > 0) {
                varMarking = PrefConst.MarkVars.mv_stripe;
            }
        } else {
            short varMark = ar.readShort();
            varMarking = PrefConst.MarkVars.values()[varMark];
        }
        // Reset these options based on this value.
        setPref("displayDefinitionsAtNodes",
            varMarking == PrefConst.MarkVars.mv_full ? PrefConst.V_SHOW : PrefConst.V_HIDE);
        setPrefBoolean("useStripedBranchLines", varMarking == PrefConst.MarkVars.mv_stripe);

        minEVDisplay = ar.readByte();
        setPrefBoolean("displayEV", minEVDisplay);
        bPerNode = ar.readByte();
        // The byte is stored as decimal text, for example 2 becomes "2"; its 0 to 20 range is only
        // checked at the end of subIO.
        setPref("defaultBranchesPerNode",  bPerNode.toString());
        showTermNums = ar.readByte();
        setPrefBoolean("automaticNodeNumbering", showTermNums);
        showPays = ar.readByte();
        setPrefBoolean("displayPayoffsName", showPays);
        // The stored short indexes LineStyle.values(), and the preference stores the constant's
        // name rather than the number.
        nbEdge = PrefConst.LineStyle.values()[ar.readShort()];
        setPref("annotationBoxBorder", nbEdge.name());

        if (gte260) {
            printingPrefs.showPageBreaks = ar.readByte();
            setPrefBoolean("showBreaks", printingPrefs.showPageBreaks);
            // readUnsignedByte gives 0 to 255, so for example 5 or 251 becomes 100, while 250 is
            // kept.
            printingPrefs.printZoom = ar.readUnsignedByte();
            if (printingPrefs.printZoom < 10 || printingPrefs.printZoom > 250) {
                printingPrefs.printZoom = (short) 100;
            }
            markNodeComments = ar.readByte();
            setPrefBoolean("flagNodesWithComments", markNodeComments);
            wideVars = ar.readByte();
            setPrefBoolean("expandNode", wideVars);
            branchesAt90 = ar.readByte();
            setPrefBoolean("branchesLinesAt", branchesAt90);
            payoffsBoxed = ar.readByte();
            setPrefBoolean("displayPayoffsBoxed", payoffsBoxed);
            varFont.ioImport(ar);
            varFont.setFontPrefs(prefs, "fontVariable_1_0_0");
            arrowHeadCode = ar.readShort();
            arrowHead = PrefConst.ArrowHeadSize.values()[arrowHeadCode];
            setPref("arrowheadsize", arrowHead.name());
            arrowLineCode = ar.readShort();
            arrowLine = PrefConst.LineStyle.values()[arrowLineCode];
            setPref("linestyle", arrowLine.name());
        }
        // Header settings exist from v26b2 onward, but the footer layout differs between v26b2
        // itself and later revisions.
        if (inv.gte(FileRevision.v26b2)) {
            printingPrefs.showHeaders = ar.readByte();
            setPrefBoolean("showHeaders", printingPrefs.showHeaders);
            printingPrefs.centerOnPage = ar.readByte();
            setPrefBoolean("centerInPage", printingPrefs.centerOnPage);
            printingPrefs.hdrCode = ar.readIndString();
            setPref("headerText", printingPrefs.hdrCode);
            // v26b2 stores three shorts where later files store the footer text, alignments and
            // fonts, so they are read only to advance the archive.
            if (inv.eq(FileRevision.v26b2)) {
                // unused values
                ar.readShort();
                ar.readShort();
                ar.readShort();
            } else {
                printingPrefs.ftrCode = ar.readIndString();
                setPref("footerText", printingPrefs.ftrCode);
                // The stored alignment is offset by one from TextAlignHorizontal.
                printingPrefs.hdrLoc = PrefConst.TextAlignHorizontal.values()[ar.readShort() + 1];
                setPref("alignHeader", printingPrefs.hdrLoc.name());
                printingPrefs.ftrLoc = PrefConst.TextAlignHorizontal.values()[ar.readShort() + 1];
                setPref("alignFooter", printingPrefs.ftrLoc.name());
                printingPrefs.hdrFont.ioImport(ar);
                printingPrefs.hdrFont.setFontPrefs(prefs, "fontHeader_1_0_0");
                printingPrefs.ftrFont.ioImport(ar);
                printingPrefs.ftrFont.setFontPrefs(prefs, "fontFooter_1_0_0");
            }
        }
        // v30 files add space minimizing, Markov display, the schematic flag and the terminal node
        // symbol, in that order.
        if (inv.gte(FileRevision.v30)) {
            squishTree = ar.readByte();
            setPrefBoolean("minimizeEmptySpace", squishTree);

            showMarkov = ar.readByte();
            setPrefBoolean("showMarkovInformation", showMarkov);
            schematic = ar.readByte();
            setPrefBoolean("hideAllNodeTexts", schematic);
            termDispCode = ar.readShort();
            termDisp = PrefConst.TermNodeSymbol.values()[termDispCode];
            setPref("showTerminalNodeSymbolsAs", termDisp.name());

        }
        if (inv.gte(FileRevision.v35)) {
            termNumStr = ar.readIndString();
            // A one-character string holding only a control character is treated as no format, so
            // the preference is set to "".
            if (termNumStr.length() == 1 && StringUtil.isControlCharacter(termNumStr.charAt(0))) {
                termNumStr = "";
            }

            setPref("numberingTextFormat", termNumStr);
            showColumns = ar.readByte();
            setPrefBoolean("showTerminalColumn", showColumns);
        }
        // The probability font stored from v35b4 onward overwrites the copy of the default font
        // that was set under the same key earlier.
        if (inv.gte(FileRevision.v35b4)) {
            hideProbs = ar.readByte();
            setPrefBoolean("hideProbabilities", hideProbs);
            probFont.ioImport(ar);
            probFont.setFontPrefs(prefs, "fontProbability_1_0_0");
        }
        // From here each test uses ar.getVers() with a strict greater-than, so a block is read
        // only for revisions after the one named.
        if (ar.getVers().gt(FileRevision.v40b1)) {
            suppressClones = ar.readByte();
            setPrefBoolean("supressCloneCopy", suppressClones);
        }
        if (ar.getVers().gt(FileRevision.v50b4)) {
            wrapVars = ar.readByte();
            // wrapVars is stored as decimal text of the byte, and the fix-ups below may clear it
            // again.
            setPref("wrapBranchWidth", wrapVars.toString());
            skeletonTree = ar.readByte();
            setPrefBoolean("skeletonTreeDisplay", skeletonTree);
        }
        if (ar.getVers().gt(FileRevision.v50b7)) {
            // fastRedraw stays in this field only, and the short after it is read just to advance
            // the archive.
            fastRedraw = ar.readByte();
            ar.readShort(); // has no corresponding pref
        }
        if (ar.getVers().gt(FileRevision.v50b8)) {
            // One stored flag drives two preferences.
            showMonte = ar.readByte();
            setPrefBoolean("showNamedDistributions", showMonte);
            setPrefBoolean("showTrackerInitialValue", showMonte);
        }

        // Fix up wideVars and wrapVars.
        if (wideVars > 0 && wrapVars > 0) {
            wrapVars = (byte) 0;
            setPrefBoolean("wrapDefinitions", wrapVars);
        }
        if (wideVars == 0 && wrapVars > 0) {
            wrapVars = wrapVars;
        }
        // Aligned end nodes and space minimizing are not kept together: squishTree is cleared and
        // minimizeEmptySpace is set back to false.
        if (endNodesAligned > 0 && squishTree > 0) {
            squishTree = (byte) 0;
            setPrefBoolean("minimizeEmptySpace", squishTree);
        }

        // The range check runs after every read and preference write, so preferences already set
        // stay in the set when this throws.
        if (bPerNode < 0 || bPerNode > 20 || edgeOrdinal < 0 || edgeOrdinal > 20) {
            throw new IOException("Problem importing preference (Branch Per Node)");
        }
    }

    /**
     * Each overload hands the value to TreePreferencesUtils with this importer's preference set;
     * the Boolean version unboxes its argument first.
     */
    private void setPrefBoolean(String prefName, Byte value) {
        TreePreferencesUtils.setPrefBoolean(prefs, prefName, value);
    }
    private void setPrefBoolean(String prefName, Integer value) {
        TreePreferencesUtils.setPrefBoolean(prefs, prefName, value);
    }
    private void setPrefBoolean(String prefName, Boolean value) {
        TreePreferencesUtils.setPrefBoolean(prefs, prefName, value.booleanValue());
    }
    private void setPref(String prefName, String value) {
        TreePreferencesUtils.setPref(prefs, prefName, value);
    }

    /**
     * Import preferences from a String of preferences.
     * Not supported by this importer; nothing is read.
     * @param str String to read/interpret as preferences
     * @param setPrivatePrefs set Private/Document preferences
     * @param ver FileVersion as appropriate according to setPrivatePrefs
     * @return always false
     */
    @Override
    protected boolean readFromText(String str, boolean setPrivatePrefs, FileVersion ver) {
        int[] p = new int[10];
        return false;
    }

    public void setLocked(boolean value) {
        locked = value;
    }
    public boolean isLocked() {
        return locked;
    }

    /** byte value used for "true" */
    static byte trueByte() {
        // The fix-ups in subIO treat any byte above 0 as true, not only this value.
        return 1;
    }

    /**
     * Resets the extra doc values and replaces the dock layout with a fresh OldDockInfo;
     * description, showTerminalNote and terminalColumnsNote keep whatever they held.
     */
    public void setExtraDocInfoToDefault() {
        nodeNumbers = 0;
        suppressClonesDynamically = (byte) 0;
        arrowsAnchorToNodes = 0;
        setOldDockInfoToDefault();
        showAbstractsInDebugPane = 0;
        showErrorsInDebugPane = 0;
        showResultsInDebugPane = 0;
        showParsingInDebugPane = 0;
        // Stays at 100000 unless the extra doc info has enough integers to include the v0630
        // group.
        debugPaneMaxLines = MAX_DEBUG_LINES_DEFAULT;
        varGroupingInTreePane = 1;
        varGroupingInPropGridEtc = 1;
        groupDirectVarsFirst = 1;
        // Matches the default used for a missing prefix attribute in getStringExtraPrefs, so a
        // missing element and a missing attribute give the same prefix.
        categoryTitlePrefix = "---";
        categoryTitleSuffix = "";
        endCategoryMarker = "";
        password = "";
        creator = "";
        locked = false;
        gotPasswordFromUser = false;
    }

    private void setOldDockInfoToDefault() {
        oldDockInfo = new OldDockInfo();
    }

    /**
     * Integer values are applied first; XPath and IO failures in the string step are logged and
     * not rethrown, so values already applied stay in place.
     */
    public void getPrefsFromExtraDocInfo(TreeDocExtraInfoImporter ex) {
        getIntegerExtraPrefs(ex);
        try {
            getStringExtraPrefs(ex);
        } catch (XPathExpressionException e) {
            LoggingUtil.getLog().error("", e);
        } catch (IOException e) {
            LoggingUtil.getLog().error("", e);
        }

    }

    private void getIntegerExtraPrefs(TreeDocExtraInfoImporter ex) {
        // Every later group sits inside this test, and each needs the integer count to go past its
        // own index; for example, a count just above prefs_0500_FIRST_INDEX gives only the dock
        // sizes and the first two panes.
        if (ex.ctLongs() > ExtraDocInfoMgr.prefs_0500_FIRST_INDEX) {
            // get longints from the docvars
            oldDockInfo.leftDockSize = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_leftDockSize);
            oldDockInfo.topDockSize = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_topDockSize);
            oldDockInfo.rightDockSize = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_rightDockSize);
            oldDockInfo.bottomDockSize = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_bottomDockSize);
            oldDockInfo.treeExplorerDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerDockIndicator);
            oldDockInfo.treeExplorerDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerDockOrder);
            oldDockInfo.treeExplorerWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerWidth);
            oldDockInfo.treeExplorerHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerHeight);
            oldDockInfo.treeExplorerFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerFloatingX);
            oldDockInfo.treeExplorerFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerFloatingY);
            oldDockInfo.treeExplorerFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_treeExplorerFlags);
            oldDockInfo.propertyGridDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridDockIndicator);
            oldDockInfo.propertyGridDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridDockOrder);
            oldDockInfo.propertyGridWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridWidth);
            oldDockInfo.propertyGridHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridHeight);
            oldDockInfo.propertyGridFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridFloatingX);
            oldDockInfo.propertyGridFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridFloatingY);
            oldDockInfo.propertyGridFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_propertyGridFlags);

            if (ex.ctLongs() > ExtraDocInfoMgr.prefs_0501a_FIRST_INDEX) {
                nodeNumbers = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeNumbers);
                // byteValue keeps only the low 8 bits, and suppressClonesDynamically is not
                // written to any preference.
                suppressClonesDynamically = ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_suppressClonesDynamically).byteValue();
                arrowsAnchorToNodes = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_arrowsAnchorToNodes);
                setPrefBoolean("numberAllNodes", nodeNumbers);
                setPrefBoolean("anchorArrowEnd", arrowsAnchorToNodes);
            }

            if (ex.ctLongs() > ExtraDocInfoMgr.prefs_0501b_FIRST_INDEX) {
                oldDockInfo.debugPaneDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneDockIndicator);
                oldDockInfo.debugPaneDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneDockOrder);
                oldDockInfo.debugPaneWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneWidth);
                oldDockInfo.debugPaneHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneHeight);
                oldDockInfo.debugPaneFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneFloatingX);
                oldDockInfo.debugPaneFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneFloatingY);
                oldDockInfo.debugPaneFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneFlags);
            }
            if (ex.ctLongs() > ExtraDocInfoMgr.prefs_0501c_FIRST_INDEX) {
                showErrorsInDebugPane = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_showErrorsInDebugPane);
                // showAbstractsInDebugPane is kept in this field only; the other four debug and
                // grouping values also become preferences below.
                showAbstractsInDebugPane = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_showAbstractsInDebugPane);
                showResultsInDebugPane = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_showResultsInDebugPane);
                showParsingInDebugPane = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_showParsingInDebugPane);
                varGroupingInTreePane = ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varGroupingInTreePane).byteValue();
                varGroupingInPropGridEtc = ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varGroupingInPropGridEtc).byteValue();
                setPrefBoolean("errorsWarningsAndNotes", showErrorsInDebugPane);
                setPrefBoolean("textOnlyAnalysisOutputs", showResultsInDebugPane);
                setPrefBoolean("internalCalculations", showParsingInDebugPane);
                setPrefBoolean("categoriesInTreeWindow", varGroupingInTreePane);
                setPrefBoolean("categoriesInPropertiesGrid", varGroupingInPropGridEtc);
            }
            // From here the tests compare with >= against a LAST_INDEX value, not > against a
            // FIRST_INDEX value as above.
            if (ex.ctLongs() >= ExtraDocInfoMgr.prefs_0621_LAST_INDEX) {
                oldDockInfo.mBindWindDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindDockIndicator);
                oldDockInfo.mBindWindDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindDockOrder);
                oldDockInfo.mBindWindWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindWidth);
                oldDockInfo.mBindWindHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindHeight);
                oldDockInfo.mBindWindFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindFloatingX);
                oldDockInfo.mBindWindFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindFloatingY);
                oldDockInfo.mBindWindFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_mBindWindFlags);
                oldDockInfo.varWindDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindDockIndicator);
                oldDockInfo.varWindDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindDockOrder);
                oldDockInfo.varWindWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindWidth);
                oldDockInfo.varWindHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindHeight);
                oldDockInfo.varWindFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindFloatingX);
                oldDockInfo.varWindFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindFloatingY);
                oldDockInfo.varWindFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_varWindFlags);
            }
            // An exception from these last two groups is logged and stops the rest of them, while
            // values read before it stay set; exceptions in the earlier groups are not caught
            // here.
            try {
                if (ex.ctLongs() >= ExtraDocInfoMgr.prefs_0622_LAST_INDEX) {
                    showTerminalNote = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_showTerminalColumnsNote);
                    setPrefBoolean("showTerminalColNote", showTerminalNote);
                }
                if (ex.ctLongs() >= ExtraDocInfoMgr.prefs_0630_LAST_INDEX) {
                    // Replaces the 100000 default set in setExtraDocInfoToDefault.
                    debugPaneMaxLines = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneMaxLines);
                    oldDockInfo.finderPaneDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneDockIndicator);
                    oldDockInfo.finderPaneDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneDockOrder);
                    oldDockInfo.finderPaneWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneWidth);
                    oldDockInfo.finderPaneHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneHeight);
                    oldDockInfo.finderPaneFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneFloatingX);
                    oldDockInfo.finderPaneFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneFloatingY);
                    oldDockInfo.finderPaneFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_finderPaneFlags);
                    oldDockInfo.nodeOutlinePaneDockIndicator = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneDockIndicator);
                    oldDockInfo.nodeOutlinePaneDockOrder = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneDockOrder);
                    oldDockInfo.nodeOutlinePaneWidth = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneWidth);
                    oldDockInfo.nodeOutlinePaneHeight = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneHeight);
                    oldDockInfo.nodeOutlinePaneFloatingX = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneFloatingX);
                    oldDockInfo.nodeOutlinePaneFloatingY = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneFloatingY);
                    oldDockInfo.nodeOutlinePaneFlags = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneFlags);
                    oldDockInfo.nodeOutlinePaneWrap = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_nodeOutlinePaneWrap);
                    oldDockInfo.debugPaneWrap = (int) ex.getLong(ExtraDocInfoMgr.extraLongs.prefs_debugPaneWrap);
                }
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }

        }

    }

    private void getStringExtraPrefs(TreeDocExtraInfoImporter ex) throws IOException, XPathExpressionException {
        // The XML is read only when the extra doc info holds strings, and a missing "Prefs" root
        // throws IOException, which getPrefsFromExtraDocInfo logs.
        if (ex.ctStrings() > 0) {
            Node root = ex.getXMLRoot("Prefs");
            if (root == null) {
                throw new IOException("Error importing extra prefs info.");
            } else {
                Node n = ex.xpathEvaluate("categoryFormat", root);
                if (n != null) {
                    // Each attribute falls back to the given default when absent; directVarsFirst
                    // defaults to "1" before ImportUtilities.isTrueString converts it.
                    groupDirectVarsFirst = ImportUtilities.isTrueString(ExtraDocInfoMgr.getTextFromAttribute(n, "directVarsFirst", "1")).byteValue();
                    categoryTitlePrefix = ExtraDocInfoMgr.getTextFromAttribute(n, "prefix", "---");
                    categoryTitleSuffix = ExtraDocInfoMgr.getTextFromAttribute(n, "suffix", "");
                    endCategoryMarker = ExtraDocInfoMgr.getTextFromAttribute(n, "endMarker", "");
                }
                n = ex.xpathEvaluate("documentProperties", root);
                if (n != null) {
                    password = ExtraDocInfoMgr.getTextFromAttribute(n, "documentPassword", "");
                    // locked becomes true only when the converted value is above 0, so the default
                    // "0" gives false.
                    locked = ImportUtilities.isTrueString(ExtraDocInfoMgr.getTextFromAttribute(n, "documentLocked", "0")).intValue() > 0;
                    creator = ExtraDocInfoMgr.getTextFromAttribute(n, "documentCreator", "");
                    description = ExtraDocInfoMgr.getTextFromAttribute(n, "documentDescription", "");
                }
                n = ex.xpathEvaluate("terminalColumnsNote", root);
                // An element with no child node, such as an empty one, is skipped and leaves the
                // previous note and preference unchanged.
                if (n != null && n.getFirstChild() != null) {
                    terminalColumnsNote = n.getFirstChild().getNodeValue();
                    // The note is written straight through TreePreferencesUtils, the same call the
                    // setPref helper makes.
                    TreePreferencesUtils.setPref(prefs, "terminalColNote", terminalColumnsNote);
                }
            }
        }

    }
}
