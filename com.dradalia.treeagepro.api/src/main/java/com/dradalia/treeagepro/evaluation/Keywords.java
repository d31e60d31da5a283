/*
 * Declares reserved names, each beginning with an underscore, as implicit public static final
 * String constants. Fields marked @UserDefined are gathered by reflection into
 * USER_DEFINED_KEYWORDS when the interface initializes, so a new keyword joins that set just by
 * carrying the annotation. Unmarked fields stay reserved but outside the set.
 */
package com.dradalia.treeagepro.evaluation;

import com.google.common.collect.ImmutableSet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.stream.Stream;

/* The keywords defined here are reserved (global). */
@SuppressWarnings("PMD.FieldNamingConventions")
public interface Keywords {

  /**
   * Not annotated, so reserved but absent from USER_DEFINED_KEYWORDS.
   */
  String CACHE_LEVEL = "_cache_level";
  String EVENT_TIME = "_event_time";
  /**
   * Annotated fields like this one end up in USER_DEFINED_KEYWORDS; there are 17 in all.
   */
  @UserDefined String PRE_ANALYSIS = "_pre_analysis";
  @UserDefined String POST_ANALYSIS = "_post_analysis";

  /* Used by Monte Carlo */
  @UserDefined String MONTE_PRE_TRIAL_EVAL = "_monte_pre_trial_eval";
  @UserDefined String MONTE_POST_TRIAL_EVAL = "_monte_post_trial_eval";
  @UserDefined String MONTE_PRE_SAMPLE_EVAL = "_monte_pre_sample_eval";
  @UserDefined String MONTE_POST_SAMPLE_EVAL = "_monte_post_sample_eval";
  @UserDefined String MONTE_PRE_INFO_SAMPLE_EVAL = "_monte_pre_info_sample_eval";
  @UserDefined String MONTE_POST_INFO_SAMPLE_EVAL = "_monte_post_info_sample_eval";
  @UserDefined String MONTE_PRE_CYCLE_EVAL = "_monte_pre_cycle_eval";
  @UserDefined String MONTE_POST_CYCLE_EVAL = "_monte_post_cycle_eval";
  @UserDefined String MONTE_PRE_CYCLE_TRIAL_EVAL = "_monte_pre_cycle_trial_eval";
  @UserDefined String MONTE_POST_CYCLE_TRIAL_EVAL = "_monte_post_cycle_trial_eval";
  @UserDefined String MONTE_STOP_CYCLE_EVAL = "_monte_stop_cycle_eval";

  /* Used by sensitivity tables */
  @UserDefined String PRE_SENS_ITER = "_pre_sens_iter";
  @UserDefined String POST_SENS_ITER = "_post_sens_iter";

  /* Used by cohorts */
  @UserDefined String PRE_COHORT_CYCLE = "_pre_cohort_cycle";
  @UserDefined String POST_COHORT_CYCLE = "_post_cohort_cycle";

  /* variables */
  String NODE_ID = "_node_id";
  String NODE_LABEL = "_node_label";
  String NODE_RWDX = "_node_rwdx";
  String PARALLEL_TRIAL_CREATOR = "_parallel_trial_creator";
  String PARALLEL_TRIALS_CLOCK = "_parallel_trials_clock";
  String PARALLEL_TRIALS_SET = "_parallel_trials_set";
  String PARALLEL_TRIALS_SETS_SIZE = "_parallel_trials_sets_size";
  String PARALLEL_TRIALS_SIZE = "_parallel_trials_size";
  String PAYOFF_SET = "_payoff_set";
  String PRIOR_TIME = "_prior_time";
  String SAMPLE = "_sample";
  String SAMPLE_SIZE = "_sample_size";
  String STAGE = "_stage";
  String STAGE_MID = "_stage_mid";
  String STAGE_RWDX = "_stage_rwdx";
  String STATE_INDEX = "_state_index";
  String STRATEGY = "_strategy";
  String THREAD_INDEX = "_thread_index";
  String TIME = "_time";
  String TOTAL = "_total";
  String TOTAL_RWDX = "_total_rwdx";
  String TRIAL = "_trial";
  String TRIAL_SIZE = "_trial_size";
  String TUNNEL = "_tunnel";
  String VOI_SAMPLE = "_voi_sample";
  String VOI_SAMPLE_SIZE = "_voi_sample_size";
  String SEED = "_seed";

  /**
   * The seed names carry no annotation and stay out of the user-defined set.
   */
  String TRIAL_SEED = "_trial_seed";
  String SAMPLE_SEED = "_sample_seed";
  String VOI_SEED = "_voi_seed";
  String STRATEGY_SEED = "_strategy_seed";

  /** List of all keywords that can be defined and managed by the user. */
  @SuppressWarnings("PMD")
  ImmutableSet<String> USER_DEFINED_KEYWORDS =
      Stream.of(Keywords.class.getDeclaredFields())
          .filter(
              (Field field) -> {
                // getDeclaredFields also returns this set's own field, but it lacks @UserDefined,
                // so it is dropped before any value is read.
                return field.getAnnotation(UserDefined.class) != null;
              })
          .map(
              field -> {
                try {
                  // Passing null works because interface fields are static; the value read is the
                  // constant string, e.g. "_pre_analysis".
                  Object obj = field.get(null);
                  return (String) obj;
                } catch (Exception ex) {
                  return null;
                }
              })
          .collect(ImmutableSet.toImmutableSet());

  /**
   * RUNTIME retention lets getAnnotation see the marker; with CLASS or SOURCE retention the set
   * would come out empty.
   */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @interface UserDefined {}
}
