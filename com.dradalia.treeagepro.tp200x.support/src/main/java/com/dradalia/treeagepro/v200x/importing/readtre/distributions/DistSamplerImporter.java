/*
 * Converts distribution samplers between archive records and model DistributionSampler objects.
 * ioImport reads one sampler record, whose fields vary with file version, and loadDist reads the
 * nested distribution into a DistributionImporter linked back to this sampler. resolveDists turns
 * the collected importers into model samplers, in index order, with the subtype stored as the
 * first parameter and the remaining parameters named from DistributionConst. ioExportDistNames,
 * ioExport and storeDist write the other direction: they sort by name ID and expect that same
 * subtype-first parameter layout.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.distributions;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.l10n.DistributionConst;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XMappable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.emf.common.util.EList;

public class DistSamplerImporter extends XMappable<DistSamplerImporter> {


	public DistributionImporter getTheDist() {
		return theDist;
	}

	public void setTheDist(DistributionImporter theDist) {
		this.theDist = theDist;
	}

	public DistSampCache getMainCache() {
		return mainCache;
	}

	public void setMainCache(DistSampCache mainCache) {
		this.mainCache = mainCache;
	}

	public String getUserDesc() {
		return userDesc;
	}

	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableNameU() {
		return tableNameU;
	}

	public void setTableNameU(String tableNameU) {
		this.tableNameU = tableNameU;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameU() {
		return nameU;
	}

	public void setNameU(String nameU) {
		this.nameU = nameU;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public DistributionSamplingRate getSampleWhen() {
		return sampleWhen;
	}

	public void setSampleWhen(DistributionSamplingRate sampleWhen) {
		this.sampleWhen = sampleWhen;
	}

	public boolean isRtDoSample() {
		return rtDoSample;
	}

	public void setRtDoSample(boolean rtDoSample) {
		this.rtDoSample = rtDoSample;
	}

	public boolean isRtUseCachedSample() {
		return rtUseCachedSample;
	}

	public void setRtUseCachedSample(boolean rtUseCachedSample) {
		this.rtUseCachedSample = rtUseCachedSample;
	}

	public ArrayList<String> getPArgs() {
		return pArgs;
	}

	public void setPArgs(ArrayList<String> pArgs) {
		this.pArgs = pArgs;
	}

	protected DistributionImporter theDist = null;
	/**
	 * ioImport stores the record's first double in sampAlso and its group short in goodSamp; no
	 * other cache fields are set here.
	 */
	protected DistSampCache mainCache = new DistSampCache();	
	
	protected String userDesc;
	protected String tableName;
	protected String tableNameU;
	protected String name;
	protected String nameU;
	
	protected int index;
	DistributionSamplingRate sampleWhen = DistributionSamplingRate.SAMPLE2ND_ORDER_PSA;
	protected boolean rtDoSample;
	protected boolean rtUseCachedSample;
	/**
	 * Replaced by each loadDist call; resolveDists names these strings by position.
	 */
	protected ArrayList<String> pArgs;

	public class DistSampCache {
		
		public int goodSamp;
		public int inCalc;
		public int sampCt;
		public int tmpErr;		    	
		public int err;				
		public double samp,sampAlso;			
	}
	
	/**
	 * Returns the same object as getMainCache.
	 */
	public DistSampCache CurCache() {
			return mainCache;
	}
		
	/**
	 * Needs theDist set, which only happens when a record's state short was positive.
	 */
	public DistributionImporter.DistributionImporterType Type() {
		return theDist.getDistributionImporterType();
	}

	/**
	 * Like Type, this needs theDist set.
	 */
	public void SetDoc(TreeDocumentProxyImporter modelDocImporter) {
		// links the distribution to the document being imported
		theDist.modelDocImporter = modelDocImporter;
	}

	/**
	 * Writes a list header of count, true and count+1, then one entry per sampler: version, name
	 * ID, a parseable "Dist(n)" string and a zero byte. For example, index 3 gives "Dist(3)".
	 * Sorting by name ID fixes the written order.
	 */
	public static void ioExportDistNames(TreeDocument document, zArchive out) throws IOException {	

		ArrayList<DistributionSampler> distributionSamplers = new ArrayList<DistributionSampler>(document.getDistributions());
		Collections.sort(distributionSamplers, SemanticUtil.TREE_ELEMENT_NAME_ID_V200X_ORDER);
		int count = distributionSamplers.size();
		XListBase.ioExport(count, true, count+1, out);
	
		for (DistributionSampler distributionSampler : distributionSamplers) {
			out.writeAppVersion();
			out.writeIndString(distributionSampler.getNameID());
			String senseless = "Dist("+ distributionSampler.getIndex() +")";
			ParseableImporter.ioExport(senseless,out);
			out.writeByte((short) 0);
		}
	}

	/**
	 * Writes each record in the field order ioImport reads back: version, index, group, parent,
	 * two doubles, state, name, description, distribution, rate and table name. State is written
	 * as 1, and ioImport loads a distribution only when this value is above 0, so every exported
	 * record carries one. Label and comment are joined into the single description field that
	 * ioImport reads as userDesc.
	 */
	public static void ioExport(DiagramExporter diagramExporter, zArchive out) throws IOException {
		TreeDocument treeDocument = diagramExporter.getTreeDocument();
		ArrayList<DistributionSampler> distributionSamplers = new ArrayList<DistributionSampler>(treeDocument.getDistributions());
		Collections.sort(distributionSamplers, SemanticUtil.TREE_ELEMENT_NAME_ID_V200X_ORDER);
		int count = distributionSamplers.size();
		XListBase.ioExport(count, true, count+1, out);
		
		int group = 1;
		int parent = 0;
		double defaultValue = 0;
		double maxValue = 0;
		
		int state = 1;
		for (DistributionSampler distributionSampler : distributionSamplers) { 
			
			out.writeAppVersion();
			out.writeShort((short) distributionSampler.getIndex()); 
			out.writeShort((short) group);
			out.writeShort((short) parent);
			out.writeDouble(defaultValue);
			out.writeDouble(maxValue);
			out.writeShort((short) state);
			out.writeIndString(distributionSampler.getNameID());
			out.writeIndString(StringUtil.nz(distributionSampler.getLabel())+StringUtil.nz(distributionSampler.getComment()));

			storeDist(distributionSampler, out);

			out.writeShort((short) distributionSampler.getSamplingRate().ordinal());
			
			String tableReferenceName = "";
			// The subtype occupies params index 0, so index 1 is the first real parameter; a table
			// sampler must hold at least two params here.
			if (distributionSampler.getType().equals(DistributionType.TABLE)) {
				// We will presume the table argument was the second parameter in EList of 2 parms
				tableReferenceName = distributionSampler.getParams().get(1).getValue(); 
			}
			out.writeIndString(tableReferenceName);
			
		}
	}

	/**
	 * numParams is size minus 1 because the first entry holds the subtype. For example, params
	 * [subtype "0", "5", "1"] write type code, 0, 2 and then two parseable strings. This is the
	 * layout loadDist reads back as meth, sub, iarg and iarg strings. The model type must be a key
	 * in mapToV200XDistType, and the subtype value must parse as a short.
	 */
	private static void storeDist(DistributionSampler distributionSampler, zArchive out) throws IOException {
		out.writeAppVersion();
		short v200Type = DistributionImporter.mapToV200XDistType.get(distributionSampler.getType()).shortValue();
		out.writeShort(v200Type);
		
		EList<DistSampParameter> params = distributionSampler.getParams();
		int numParams = params.size() -1;
		Iterator iterator = params.iterator();
		// the first parameter holds the subtype
		DistSampParameter theDistSubtypeStorage = (DistSampParameter) iterator.next();
		out.writeShort(Short.parseShort(theDistSubtypeStorage.getValue()));
		out.writeShort((short)(numParams));
		
		while (iterator.hasNext()) {			
			DistSampParameter parameter = (DistSampParameter) iterator.next();
			ParseableImporter.ioExport(parameter.getValue(), out);
		}
	}
	
	@Override
	public void ioImport(zArchive in) throws IOException {
		DistSampCache mainC = mainCache;
		// Seeding dsr from the current sampleWhen lets records older than v30b2, which store no
		// rate, keep the existing value.
		short di=(short)index,dsr=(short)sampleWhen.ordinal();
		int persistedSampler = 0;
		if (theDist!=null) 
		  persistedSampler = 1;
		// The version read here decides which optional fields follow.
		FileVersion v = in.readFileVersion();

		di = in.readShort();
		short g = in.readShort();
		short p = in.readShort();
		
		mainC.sampAlso = in.readDouble();
		double l = in.readDouble();
		short bs = in.readShort();
		// Records before v50b1 have no name, so name stays null and resolveDists generates one.
		if (v.gte(FileRevision.v50b1)) {			
			this.name = in.readIndString();
			this.nameU = this.name.toUpperCase();
		}
		this.userDesc = in.readIndString();
		// A positive state short means a nested distribution record follows; otherwise theDist is
		// left unchanged.
		if (bs > 0)
			setDist(loadDist(in, this));
		// The rate is present from v30b2 on, while the table name is present only in versions
		// strictly after v30b2.
		if (v.gte(FileRevision.v30b2)) {				 
						
			dsr = in.readShort();
			if (v.gt(FileRevision.v30b2)) {
				tableName = in.readIndString();
				this.tableNameU = tableName.toUpperCase();
			}
		}
		// Index and group are committed only after the whole record has been read.
		index = di;
		mainC.goodSamp = g ;
		sampleWhen = DistributionSamplingRate.get(dsr);

	}

	
	/**
	 * Links d back to this sampler through setDistSampler, which takes effect only if d has no
	 * sampler yet. Table names are cleared for every type except dist_table.
	 */
	private void setDist(DistributionImporter d) throws IOException {
		
		if (theDist != null) {
			d.setDistSampler(null);
		}
		theDist = d;
		if (d!=null)
			d.setDistSampler(this);			
		if (d.getDistributionImporterType() != DistributionImporter.DistributionImporterType.dist_table) {
		  tableName = "";
		  tableNameU = "";
		}
	}

	private DistributionImporter loadDist(zArchive in, DistSamplerImporter samp) throws IOException {
		DistributionImporter dist = null;
		boolean fakeLin = true;
		pArgs = new ArrayList<String>();
		
		
		FileVersion  v = in.readFileVersion();
		
		short meth = in.readShort();  // DistributionImporterType
		short sub = in.readShort();
		int iarg = in.readShort();

		dist = new DistributionImporter();
		// The stored code is used directly as an ordinal into values(); this matches because each
		// constant's value equals its ordinal, and a code of 26 or more throws.
		dist.setType(DistributionImporter.DistributionImporterType.values()[meth]);
		
		// For files before v500, a linear distribution always gets subtype 2, whatever value was
		// stored.
		if (v.lt(FileRevision.v500))
			if (DistributionImporter.DistributionImporterType.dist_linear == dist.getType()) sub = 2;

		dist.setSubtype(sub);
		
		if (v.gte(FileRevision.v35b2)) {
			// parameters are stored as parseable strings
			for(int i=0; i<iarg; i++) {
				pArgs.add(ParseableImporter.ioImport(in));
			}
		} else {
			// older files store doubles; a linear distribution's first value is skipped
			if (dist.getType() == DistributionImporter.DistributionImporterType.dist_linear) {
				fakeLin = true; 
			} else fakeLin = false;
			// For example, a pre-v35b2 linear distribution with iarg 3 reads three doubles, drops
			// the first and keeps two strings such as "0.5".
			for(int i=0; i < iarg; i++) {
				double x = in.readDouble();				
				if (fakeLin) {
					fakeLin = false;
					continue;
				}
				pArgs.add(Double.toString(x));
			}
		}
		return dist;
	}

	@Override
	public int compareTo(DistSamplerImporter another) {
		  // Compares by index alone, so equal indexes return 0 and the stable Collections.sort
		  // keeps them in TreeMap key order.
		  if (index < another.index) return -1;
		  if (index == another.index) return 0;
		  return 1;
	}

	/**
	 * Builds one model sampler per importer, in index order, and falls back to a generated name ID
	 * when the name is null or empty. For example, subtype 1 with pArgs ["0.2","0.05"] gives
	 * params subtype=1, ids[0]=0.2 and ids[1]=0.05. Each importer must have theDist set, and its
	 * pArgs may not outnumber the parameter IDs for its type and subtype.
	 */
	public static void resolveDists(TreeDocument document, TreeMap<String,DistSamplerImporter> foundDistributions) {
		EList<DistributionSampler> list = document.getDistributions();
		ArrayList<DistSamplerImporter> samplerImporters = new ArrayList<DistSamplerImporter>(foundDistributions.values());
		Collections.sort(samplerImporters);
		for (DistSamplerImporter importer : samplerImporters) {
			DistributionSampler sampler =  TreeFactory.eINSTANCE.createDistributionSampler();
			sampler.setIndex(importer.getIndex());
			String name = importer.getName();
			if (name == null || name.isEmpty()) {
				name = SemanticUtil.generateDistributionNameID(document, sampler.getIndex());
			}
			sampler.setNameID(name);
			sampler.setLabel(importer.getUserDesc());
			DistributionImporter distributionImporter = importer.getTheDist();
			DistributionType distributionType = distributionImporter.getType().getTypeForModel();
			sampler.setType(distributionType);
			sampler.setSamplingRate(importer.getSampleWhen());
			// < paremeters >
			EList<DistSampParameter> params = sampler.getParams();
			DistSampParameter subtypeParameter =  TreeFactory.eINSTANCE.createDistSampParameter();
			subtypeParameter.setName("subtype");
			subtypeParameter.setValue(Integer.toString(distributionImporter.getSubtype()));
			params.add(subtypeParameter);			
			String[] parameterIDs = DistributionConst.getParameterIDs(distributionType, distributionImporter.getSubtype());
			int parmIndex = 0;
			for (String arg : importer.getPArgs()) {
				subtypeParameter =  TreeFactory.eINSTANCE.createDistSampParameter();
				String parmID = parameterIDs[parmIndex];
				subtypeParameter.setName(parmID);
				subtypeParameter.setValue(arg);
				params.add(subtypeParameter);			
				parmIndex++;
			}
			// < / paremeters >
			list.add(sampler);
		}
		
		if (list.size()>0) {
			System.err.println("TODO - Anything to finalize tree import of dists");
		}
	}


}
