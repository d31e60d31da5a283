/*
 * Reads a tree document's calculation preferences from a binary archive and copies each value into
 * a TreePreferencesSet under a named key. subIO walks the stream in a fixed order and reads each
 * field only when the file version contains it, so every read must stay in step with the layout
 * that was written. A second path, getPrefsFromExtraDocInfo, takes later additions from the
 * document's extra-info block: first integer values, gated by how many longs were stored, then
 * custom payoff names from its XML. Several imported values are also kept in public fields on the
 * instance.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoMgr;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocExtraInfoImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class CalcPrefsImporter extends PrefsableImporter {
	public Byte useUtility;
	public Byte autoProbs;
	private Byte mainPayoff;
	private Byte bcCostPayoff;
	private Byte bcBenPayoff;
	private Byte ceCostPayoff;
	private Byte ceEffPayoff;
	
	private Byte maxAttrToCalc;
	public Byte allowNonCoherentProbs = 0;


	public Byte randomizeNonCoherentProbs;
	public Byte useMultiWeightCostInCE;
	public Byte markovMonteFastTerm;
	public Byte fastRollBack;
	public Byte customIntl = 0;
	Byte allowPython;
	public Integer trackersEvalFirstOrderOnly;
	public Integer reportExtraAttr;
	public Integer rollbackEVandProbs;
	public Integer mcPrepFromRoot;
	public Integer monteAdvOptsSave;
	public Integer monteAdvOptsUseSeed;
	public Integer monteAdvOptsSeedValue;
	public Integer monteAdvOptsSeedBehavior;
	public Integer monteAdvOptsOverrideNumThreads;
	public Integer monteAdvOptsNumThreads;
	public Integer monteAdvOptsPreOptimize;
	public Integer monteAdvOptsDownstream;
	public Integer monteAdvOptsSizeMemBreak;
	public Integer monteSampleSomeSave;
	public Integer allowOptimizeVariables;
	public Integer useCustomPayoffNames;
	/**
	 * Indexed 0 to 8; getStringExtraPrefs fills only the slots named in the extra info, and the
	 * other slots stay null.
	 */
	public String[] customPayoffNames = new String[9];
	String monteAdvOptsTempFileLoc;
	
	private String monteSampleSomeList;
	
	//Number formats for specific prefs types
	public NumFormImporter.NumFormProbs branchProbNF = new NumFormImporter.NumFormProbs();
	public NumFormImporter.NumFormProbs pathProbNF = new NumFormImporter.NumFormProbs();

	/**
	 * One slot per payoff attribute, filled by subIO's last loop; for files before v50b5 only four
	 * slots are filled and the rest stay null.
	 */
	public NumFormImporter[] nf = new NumFormImporter[9];
	public NumFormImporter ceNF = new NumFormImporter();
	public NumFormImporter maNF = new NumFormImporter();
	public NumFormImporter bcNF = new NumFormImporter();
	
	public RegionalSettingsImporter iStuff = new RegionalSettingsImporter();
	public PrefConst.OptType[] optPath = new PrefConst.OptType[9];
	public PrefConst.OptType multiOptPath;
	public PrefConst.OptType ceOptPath;
	public PrefConst.OptType bcOptPath;

	public PrefConst.CalcType cType = PrefConst.CalcType.ct_simple;
	/**
	 * Target set for every imported value, supplied once at construction.
	 */
	final TreePreferencesSet prefs;
	
	public CalcPrefsImporter(final TreePreferencesSet prefs) {
		super();
		this.prefs = prefs;
	}
	
	static final byte zero = 0;
		
	// keeps only the lowest bit of the stored value
	static int fixOpt(int opt) {
		// The result indexes OptType.values(), so only the first two constants can come out: a
		// stored 3 gives 1 and a stored 2 gives 0.
		return opt & 1;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void subIO(zArchive arc, final FileVersion vers) throws IOException {
		// The attribute count drives both the weight loop and the per-payoff loop; files before
		// v50b5 hold 4 attributes instead of 9.
		int nAttr = 9;
		
		if(vers.lt(FileRevision.v50b5)) {
			nAttr = 4;
		}
		
		// The stored short is an ordinal; a value past the last RollbackCalculates constant throws
		// ArrayIndexOutOfBoundsException and stops the import.
		TreePreferencesUtils.setPref(prefs, "rollbackCalc", PrefConst.RollbackCalculates.values()[(int) arc.readShort()].toString());
		TreePreferencesUtils.setPrefBoolean(prefs, "useRiskFunction", arc.readByte());

		TreePreferencesUtils.setPrefBoolean(prefs, "autoCalculateProbabilities", arc.readByte());

		// Payoff indices are stored zero-based and kept one-based in the preferences, so a stored
		// 0 becomes "1"; the four benefit-cost and cost-effectiveness payoffs below get the same
		// shift.
		mainPayoff = arc.readByte();
		mainPayoff++;
		TreePreferencesUtils.setPref(prefs, "mainPayoff", (mainPayoff.toString()));

		// Everything in this block exists only from v260 on; older files go straight to the
		// per-attribute loop.
		if(vers.gte(FileRevision.v260)) {
			if(vers.lt(FileRevision.v30b9)) {
				// two obsolete bytes
				arc.readByte();
				arc.readByte();
			}
			TreePreferencesUtils.setPrefBoolean(prefs, "markovMonteFastTermination", arc.readByte());
			bcCostPayoff = arc.readByte();
			bcCostPayoff++;
			TreePreferencesUtils.setPref(prefs, "bcCostPayoff", bcCostPayoff.toString());

			bcBenPayoff = arc.readByte();
			bcBenPayoff++;
			TreePreferencesUtils.setPref(prefs, "bcBenPayoff", bcBenPayoff.toString());

			ceCostPayoff = arc.readByte();
			ceCostPayoff++;
			TreePreferencesUtils.setPref(prefs, "ceCostPayoff", ceCostPayoff.toString());

			ceEffPayoff = arc.readByte();
			ceEffPayoff++;
			TreePreferencesUtils.setPref(prefs, "ceEffPayoff", ceEffPayoff.toString());

			cType = PrefConst.CalcType.values()[arc.readShort().intValue()];
			TreePreferencesUtils.setPref(prefs, "calcType", cType.toString());

			TreePreferencesUtils.setPrefBoolean(prefs, "allowTerminalNodeActPayoff", arc.readByte());
			
			// Weights are keyed one-based, attributeWeight1 to attributeWeightN, and each is
			// parsed from the next bytes by ParseableImporter.
			for (int i=1; i<=nAttr; ++i) {
				TreePreferencesUtils.setPref(prefs, "attributeWeight" + (i), ParseableImporter.ioImport(arc));
			}
			// The three formats are read in this order. Their axis and fixed-probability flags are
			// then cleared before setNFPrefs stores them, so whatever ioImport set for those flags
			// is not kept.
			ceNF.ioImport(arc);
			bcNF.ioImport(arc);
			maNF.ioImport(arc);
			ceNF.setIsAxis((byte) 0);
			ceNF.setFixedProb((byte) 0);
			bcNF.setIsAxis((byte) 0);
			bcNF.setFixedProb((byte) 0);
			maNF.setIsAxis((byte) 0);
			maNF.setFixedProb((byte) 0);

			ceNF.setNFPrefs(prefs, "forCostEffectiveness");
			bcNF.setNFPrefs(prefs, "forBenefitCost");
			maNF.setNFPrefs(prefs, "forMultiAttribute");
			
			// Three option bytes follow, in the order multi-attribute, benefit-cost,
			// cost-effectiveness; fixOpt reduces each one before it indexes the enum.
			PrefConst.OptType multiOpt = PrefConst.OptType.values()[fixOpt(arc.readByte())];
			PrefConst.OptType bcOpt = PrefConst.OptType.values()[fixOpt(arc.readByte())];
			PrefConst.OptType ceOpt = PrefConst.OptType.values()[fixOpt(arc.readByte())];
			
			TreePreferencesUtils.setPref(prefs, "optimalPathMultiAttribute", multiOpt.toString());
			TreePreferencesUtils.setPref(prefs, "optimalPathBenCost", bcOpt.toString());
			TreePreferencesUtils.setPref(prefs, "optimalPathCostEff", ceOpt.toString());

			// When this byte is absent, the field keeps the value it held before the call.
			if(vers.gte(FileRevision.v26b2)) {
				fastRollBack = arc.readByte();
			}
			TreePreferencesUtils.setPrefBoolean(prefs, "fastRollBack", fastRollBack);
		}

		// Each attribute adds an option byte followed by its number format, read interleaved; keys
		// are one-based, so i = 0 writes optType1 and forPayoff1.
		for (int i=0; i<nAttr; ++i) {
			PrefConst.OptType opt = PrefConst.OptType.values()[fixOpt(arc.readByte())];
			TreePreferencesUtils.setPref(prefs, "optType" + (i+1), opt.toString());

			nf[i] = new NumFormImporter();
			
			nf[i].ioImport(arc);
			nf[i].setIsAxis((byte) 0);
			nf[i].setFixedProb((byte) 0);
			nf[i].setNFPrefs(prefs, "forPayoff"+(i+1));
			
		}

		// skipped values of these versions
		if(vers.gte(FileRevision.v35) && vers.lte(FileRevision.v35b4)) {
			// Two doubles and a short are read and thrown away so that later reads stay aligned.
			arc.readDouble();
			arc.readDouble();
			arc.readShort();
		}
		if (arc.getVers().gte(FileRevision.v40)) {
			customIntl = arc.readByte();
			TreePreferencesUtils.setPrefBoolean(prefs, "useCustomRegionalNumericSettings", customIntl);
			// The regional settings block is present only when the flag is positive; otherwise
			// iStuff keeps its earlier object.
			if (customIntl > 0) {
				RegionalSettingsImporter fnumFixed = new RegionalSettingsImporter();
				fnumFixed.ioImport(arc, prefs);
				iStuff = fnumFixed;
			}
			// Files after v50b4 add the enabled-payoff count and the flag for probabilities not
			// summing to 1; files after v50b6 add two more flags.
			if (vers.gt(FileRevision.v50b4)) {

				Byte fooIntl = arc.readByte();
				
				TreePreferencesUtils.setPref(prefs, "numberOfEnabledPayoffs", fooIntl.toString());

				TreePreferencesUtils.setPrefBoolean(prefs, "allowProbabilitiesNotSumTo1", arc.readByte());

				if (vers.gt(FileRevision.v50b6)) {
					TreePreferencesUtils.setPrefBoolean(prefs, "randomizeDiscreteIndividuals", arc.readByte());

					TreePreferencesUtils.setPrefBoolean(prefs, "useAttributesWeights", arc.readByte());
				} else if (allowNonCoherentProbs > 0 &&  maxAttrToCalc == 8) {
					TreePreferencesUtils.setPrefBoolean(prefs, "randomizeDiscreteIndividuals", 1);
				}
			}
		}
		
	}

	@Override
	protected boolean readFromText(String source, boolean ignoreKeys, FileVersion ver) {
		int[] temp = new int[10];
		return false;
	}
	/**
	 * Sets fields only and writes no preference. When called first, any value that
	 * getIntegerExtraPrefs later finds in the extra info overwrites these, and the rest keep these
	 * defaults.
	 */
	public void setExtraDocInfoToDefault() {
		rollbackEVandProbs = 0;
		allowOptimizeVariables = 1;
		reportExtraAttr = 0;
		useCustomPayoffNames = 0;
		monteAdvOptsDownstream = 0;
		monteAdvOptsNumThreads = 1;
		monteAdvOptsOverrideNumThreads = 0;
		monteAdvOptsPreOptimize = 1;
		monteAdvOptsSave = 0;
		monteAdvOptsSeedValue = 0;
		monteAdvOptsUseSeed = 0;
		monteAdvOptsSizeMemBreak = -1;
		monteSampleSomeSave = 0;
		monteSampleSomeList = "";
		trackersEvalFirstOrderOnly = 1;

	}
	/**
	 * Integer values are applied first. A failure in the string pass is logged and not rethrown,
	 * so integer preferences already set stay in place. NumberFormatException from a bad payoff
	 * index is unchecked and is not caught here.
	 */
	public void getPrefsFromExtraDocInfo(TreeDocExtraInfoImporter extraDataXML) {
		getIntegerExtraPrefs(extraDataXML);
		try {
			getStringExtraPrefs(extraDataXML);
		} catch (XPathExpressionException e) {
			LoggingUtil.getLog().error("", e);
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Runs only when the extra info holds strings; a missing Prefs root raises IOException before
	 * any name is set.
	 */
	private void getStringExtraPrefs(TreeDocExtraInfoImporter extraDataXML) throws XPathExpressionException, IOException {
		if (extraDataXML.ctStrings() > 0) {
			Node node = extraDataXML.getXMLRoot("Prefs");
			if (node == null) {
				throw new IOException("Error importing extra prefs info.");
			}
			String nodeText;
			int no;
			/*
			 * CustomPayoffNames
			 */
			Node payoffNamesElem = extraDataXML.xpathEvaluate("customPayoffsInfo", node);
			if (payoffNamesElem != null) {
				Node payoffNode = extraDataXML.xpathEvaluate("payoff", payoffNamesElem);
				// Entries are walked as siblings, starting from the first payoff node found under
				// customPayoffsInfo; an entry with an empty index is skipped.
				for (; payoffNode != null; payoffNode = payoffNode.getNextSibling()) {
					nodeText = ExtraDocInfoMgr.getTextFromAttribute(payoffNode, "index", "");
					if (!nodeText.isEmpty()) {
						no = Integer.parseInt(nodeText);
						// An index outside 0 to 8 is ignored; a valid index n sets
						// customPayoffName(n+1), so index 0 becomes customPayoffName1.
						if ((no >= 0) && (no < 9)) {
							nodeText = ExtraDocInfoMgr.getTextFromAttribute(payoffNode, "name", "");
							customPayoffNames[no] = nodeText;
							TreePreferencesUtils.setPref(prefs, "customPayoffName" + (no + 1), nodeText);
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void getCompositeNumFormPrefs(TreeDocExtraInfoImporter extraDataXML) {
		branchProbNF.Reset(extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsBranchOverride), 
				extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsBranchSigDigs),
				extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsBranchSciNot),
				extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsBranchSigDigsAuto));
		pathProbNF.Reset(extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsPathOverride), 
				extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsPathSigDigs), 
				extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsPathSciNot), 
				extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_nfProbsPathSigDigsAuto));

	}

	/**
	 * Each block is read only when the stored long count exceeds that block's boundary index, so
	 * older files skip later blocks and those fields keep their earlier values; for example, a
	 * count equal to prefs_0620_LAST_INDEX skips the Monte Carlo block.
	 */
	private void getIntegerExtraPrefs(TreeDocExtraInfoImporter extraDataXML) {
		if (extraDataXML.ctLongs() > ExtraDocInfoMgr.prefs_0501a_FIRST_INDEX) {
			rollbackEVandProbs = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_rollbackEVandProbs);
			// Turned into a boolean by comparing with zero; the later flags pass the Integer on
			// directly.
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_rollbackEVandProbs.getPreference(), rollbackEVandProbs != 0);
			getCompositeNumFormPrefs(extraDataXML);
		}
		if (extraDataXML.ctLongs() > ExtraDocInfoMgr.prefs_0501c_FIRST_INDEX) {
			reportExtraAttr = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_reportExtraAttr);
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_reportExtraAttr.getPreference(), reportExtraAttr);
		}
		if (extraDataXML.ctLongs() > ExtraDocInfoMgr.prefs_0620_LAST_INDEX) {

			// monteSampleSomeSave and monteAdvOptsSave are kept in fields only; no preference is
			// written for them.
			monteSampleSomeSave = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteSampleSomeSave);
			monteAdvOptsSave = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsSave);
			monteAdvOptsUseSeed = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsUseSeed);
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsUseSeed.getPreference(), monteAdvOptsUseSeed);
			monteAdvOptsSeedValue = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsSeedValue);
			TreePreferencesUtils.setPref(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsSeedValue.getPreference(), monteAdvOptsSeedValue.toString());
			monteAdvOptsOverrideNumThreads = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsOverrideNumThreads);
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsOverrideNumThreads.getPreference(), monteAdvOptsOverrideNumThreads);
			monteAdvOptsNumThreads = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsNumThreads);
			TreePreferencesUtils.setPref(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsNumThreads.getPreference(), monteAdvOptsNumThreads.toString());
			monteAdvOptsPreOptimize = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsPreOptimize);
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsPreOptimize.getPreference(), monteAdvOptsPreOptimize);
			monteAdvOptsDownstream = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsDownstream);
			// The stored long is an ordinal into MonteDownstreamDecisionTypes, and the constant's
			// name is what gets stored; an out-of-range value throws
			// ArrayIndexOutOfBoundsException.
			TreePreferencesUtils.setPref(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsDownstream.getPreference(), AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.values()[monteAdvOptsDownstream].name());

		}
		
		if (extraDataXML.ctLongs() > ExtraDocInfoMgr.prefs_0622_LAST_INDEX) {
			trackersEvalFirstOrderOnly = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_trackersEvalFirstOrderOnly);
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_trackersEvalFirstOrderOnly.getPreference(), trackersEvalFirstOrderOnly);
			// Kept in the field only; no preference is written for it.
			allowOptimizeVariables = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_allowOptimizeVariables);
			
			useCustomPayoffNames = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_useCustomPayoffNames);
			TreePreferencesUtils.setPrefBoolean(prefs, ExtraDocInfoMgr.extraLongs.prefs_useCustomPayoffNames.getPreference(), useCustomPayoffNames);

		}
		if (extraDataXML.ctLongs() > ExtraDocInfoMgr.prefs_0630_LAST_INDEX) {
			monteAdvOptsSizeMemBreak = extraDataXML.getLong(ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsSizeMemBreak);
			TreePreferencesUtils.setPref(prefs, ExtraDocInfoMgr.extraLongs.prefs_monteAdvOptsSizeMemBreak.getPreference(), monteAdvOptsSizeMemBreak.toString());
		}
	}

	public void setMonteSampleSomeList(String monteSampleSomeList) {
		this.monteSampleSomeList = monteSampleSomeList;
	}

	public String getMonteSampleSomeList() {
		return monteSampleSomeList;
	}
}
