/*
 * Holds one distribution read from an archive: its legacy type code, its subtype and back-links to
 * its sampler and document importer. The nested enum pairs each legacy code with a model
 * DistributionType, which is null where none exists. Each enum constant's constructor adds itself
 * to mapToV200XDistType, which the export code uses to turn a model type back into its legacy
 * code.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.distributions;

import com.dradalia.model.tree.DistributionType;
import com.dradalia.treeagepro.v200x.importing.ModelDocImporter;

import java.util.HashMap;

public class DistributionImporter {
		
		/**
		 * Each constant's value equals its ordinal, from 0 through 25, so values()[code] and
		 * getValue agree.
		 */
		public enum DistributionImporterType {		
		     dist_none(0, null), 
		     dist_normal(1, DistributionType.NORMAL), 
		     dist_linear(2,DistributionType.UNIFORM), 
		     dist_beta(3,DistributionType.BETA), 
		     dist_chi(4,DistributionType.CHI),
		     dist_chi2(5,DistributionType.CHI_SQUARED),
		     dist_erlang(6,DistributionType.ERLANG), 
		     dist_expon(7,DistributionType.EXPONENTIAL), 
		     dist_gamma(8,DistributionType.GAMMA), 
		     dist_hyperExp(9,DistributionType.HYPER_EXPONENTIAL),
		     dist_laplace(10,DistributionType.LAPLACE), 
		     dist_logistic(11,DistributionType.LOGISTIC), 
		     dist_logNormal(12,DistributionType.LOG_NORMAL), 
		     dist_maxwell(13,DistributionType.MAXWELL), 
		     dist_rayleigh(14,DistributionType.RAYLEIGH),
		     dist_weibull(15,DistributionType.WEIBULL), 
		     dist_table(16,DistributionType.TABLE), 
		     dist_tri(17,DistributionType.TRIANGULAR), 
		     dist_poisson(18,DistributionType.POISSON), 
		     dist_binom(19,DistributionType.BINOMIAL),
		     dist_fractile(20,DistributionType.FRACTILE), 
		     dist_dirichlet(21,DistributionType.DIRICHLET), 
		     dist_multinormal(22,DistributionType.MULTI_NORMAL), 
		     dist_logit(23,null), 
		     dist_johnsonSB(24,null), 
		     dist_johnsonSU(25,null);
			
			static DistributionImporterType LAST_DIST_TYPE = DistributionImporterType.dist_johnsonSU ;		
			private final int value;
			private final DistributionType distributionType;
			
			DistributionImporterType(int valueIn, DistributionType distributionTypeIn) {
				value = valueIn;
				distributionType = distributionTypeIn;
				// The constructor writes into the outer class's static map, so the map must
				// already exist when the enum initializes.
				mapToV200XDistType.put(distributionType,value);
			}
			public DistributionType getTypeForModel() {
				return distributionType;
			}
			public int getValue() {
				return value;
			}
		};
		
		public static final HashMap<DistributionType,Integer> mapToV200XDistType = new HashMap<>();
		// forces the enum to load, and so fill mapToV200XDistType, once the map exists
		private static final DistributionImporterType dummy = DistributionImporterType.dist_none;
		
		DistSamplerImporter distSamplerImporter;
		/**
		 * Assigned by DistSamplerImporter.SetDoc.
		 */
		ModelDocImporter modelDocImporter;
		
		private DistributionImporterType type = DistributionImporterType.dist_none;
		private int subtype;
		
		public DistributionImporterType getDistributionImporterType() {
			return type;
		}
		
		/**
		 * Always prints and returns the same fixed text.
		 */
		String  GetDistributionName()  {
			System.err.println("GetDistributionName -- needs names");
			return "GetDistributionName -- needs names";
		}

	/**
	 * Passing null always clears the link. A non-null sampler is stored only when none is set yet;
	 * otherwise the old link stays and messages go to standard error.
	 */
	public void setDistSampler(DistSamplerImporter distSamplerImporter) {
			// an already assigned sampler is not replaced by another one
			if (distSamplerImporter!=null  && this.distSamplerImporter!=null)  {
				ToText();
				System.err.println("DistSampler will not be changed...");
			}
			else {
				this.distSamplerImporter = distSamplerImporter;
			}
		}
	
	private int Method() {
		return 1;
	}

	/**
	 * Builds "Dist((" followed by GetDistributionName's text and "; ", printing fixed lines to
	 * standard error along the way.
	 */
	private String ToText() {
		String str = "; ";
			int localMeth = Method();
			System.err.println("ArgCt_internal( &localMeth);");
			str  =  "Dist(" + "(" + GetDistributionName() + str;
			return str;
		}

	public void setType(DistributionImporterType type) {
		this.type = type;
	}

	public DistributionImporterType getType() {
		return type;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public int getSubtype() {
		return subtype;
	}
}
