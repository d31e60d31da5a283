/*
 * Holds the string keys for calibration parameter data and the choices of optimizer and analysis
 * type. Each choice pairs a short identifier with a longer descriptive text.
 */
package com.dradalia.treeagepro.util;

/**
 * Constants for use in calibration parameters.
 * 
 */
public interface CalibrationConstants
{
    // keys for calibration parameter data
    interface Parameters
    {
        String ALGORITHM = "alg";
        String GOAL_TYPE = "goalType";
        String ANALYSIS_TYPE = "analysisType";
        String TRIALS = "trials";
        String SAMPLES = "samples";
        String MICROSIM_TYPE = "microsimType";
        String RELATIVE_THRESHHOLD = "rel_thresh";
        String ABSOLUTE_THRESHHOLD = "abs_thresh";
        String MAXIMUM_CALCULATIONS = "max_calc";
        String GOF_TYPE = "gofType";
        String EXPRESSION = "expression";
    }

    // Calibration OptimizerType
    public enum OptimizerType
    {
        /**
         * key is the short identifier and label the descriptive text; for example,
         * DETERMINISTIC_PARAMETER has the key Ranges.
         */
        NELDER_MEAD("Nelder-Mead", "Nelder-Mead simplex optimization"), //
        BOBYQA("BOBYQA", "BOBYQA optimization"), //
        DETERMINISTIC_PARAMETER("Ranges", "By Deterministic Parameter Ranges"), //
        MULTI_DIRECTIONAL("Multi-directional", "Multi-directional simplex optimization"), //
        POWELL("Powell", "Powell"), //
        CMAES("CMA-ES", "CMA-ES optimization");

        public String key;
        public String label;

        private OptimizerType(String key, String label)
        {
            this.key = key;
            this.label = label;
        }
    }

    public enum AnalysisType
    {
        TABLE_COHORT("Table-based Cohort", "Survival Table Cohort"), //
        COHORT("Cohort", "Cohort"), //
        MICROSIM("Microsimulation", "Microsimulation");

        public String id;
        public String displayName;

        AnalysisType(String id, String displayName)
        {
            this.id = id;
            this.displayName = displayName;
        }

        /**
         * Looks up by the id string, not the constant name, and returns null when nothing matches.
         * For example, "Cohort" gives COHORT, while "COHORT" or null gives null.
         */
        public static AnalysisType getByName(String id)
        {
            for (AnalysisType type : AnalysisType.values())
            {
                if (type.id.equals(id))
                    return type;
            }
            return null;
        }
    }
}
