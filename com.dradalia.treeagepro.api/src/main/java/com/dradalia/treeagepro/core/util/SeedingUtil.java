/*
 * Derives repeatable integer seeds by hashing a sequence of ids with 32-bit Murmur3 whose own seed
 * is the base value. Equal inputs always give equal seeds, and the order of putInt calls fixes
 * which id sits in which slot. Shorter overloads fill unused ids with 0 and set the matching
 * ignore flags, then delegate to the full method of the same name.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

public final class SeedingUtil {

    /**
     * Sets strategyId and strategyId2 to 0 and both ignore flags, so only contextId, stageId and,
     * unless ignored, stageId2 change the result.
     */
    public static int calculateStrategySeed(final int base, final int contextId, final int stageId, final boolean ignoreStageId2, final int stageId2) {
        return calculateStrategySeed(base, 0, 0, contextId, true, true, stageId, ignoreStageId2, stageId2);
    }

    public static int calculateStrategySeed(final int base, final int strategyId2, final int contextId, final boolean ignoreContextId2, final int stageId, final boolean ignoreStageId2, final int stageId2) {
        return calculateStrategySeed(base, 0, strategyId2, contextId, true, ignoreContextId2, stageId, ignoreStageId2, stageId2);
    }

    public static int calculateStrategySeed(final int base, final int strategyId, final int strategyId2, final int contextId, final boolean ignoreStrategyId2, final boolean ignoreContextId2, final int stageId, final boolean ignoreStageId2, final int stageId2) {
        // ignoreStrategyId2 zeroes strategyId and ignoreContextId2 zeroes strategyId2; an ignored
        // slot still hashes a 0, so every call hashes five ints in fixed positions.
        return hasher(base)
                .putInt(ignoreStrategyId2 ? 0 : strategyId)
                .putInt(ignoreContextId2 ? 0 : strategyId2)
                .putInt(contextId)
                .putInt(stageId)
                .putInt(ignoreStageId2 ? 0 : stageId2)
                .hash().asInt();
    }

    public static int calculate1stOrderSeed(final int base, final int contextId, final int stageId) {
        return calculate1stOrderSeed(base, 0, 0, contextId, true, true, stageId);
    }

    public static int calculate1stOrderSeed(final int base, final int strategyId2, final int contextId, final boolean ignoreContextId2, final int stageId) {
        return calculate1stOrderSeed(base, 0, strategyId2, contextId, true, ignoreContextId2, stageId);
    }

    /**
     * Same layout as the strategy seed without the final stageId2 slot, four ints in all.
     */
    public static int calculate1stOrderSeed(final int base, final int strategyId, final int strategyId2, final int contextId, final boolean ignoreStrategyId2, final boolean ignoreContextId2, final int stageId) {
        return hasher(base)
                .putInt(ignoreStrategyId2 ? 0 : strategyId)
                .putInt(ignoreContextId2 ? 0 : strategyId2)
                .putInt(contextId)
                .putInt(stageId)
                .hash().asInt();
    }

    public static int calculate2ndOrderSeed(final int base, final int stageId) {
        return calculate2ndOrderSeed(base, 0, stageId, true);
    }

    /**
     * Two ints: strategyId2, or 0 when ignored, then stageId.
     */
    public static int calculate2ndOrderSeed(final int base, final int strategyId2, final int stageId, final boolean ignoreStrategyId2) {
        return hasher(base)
                .putInt(ignoreStrategyId2 ? 0 : strategyId2)
                .putInt(stageId)
                .hash().asInt();
    }
    
    /**
     * Hashes stageId alone under the base seed.
     */
    public static int calculate3rdOrderSeed(final int base, final int stageId) {
        return hasher(base)
                .putInt(stageId)
                .hash().asInt();
    }

    private static Hasher hasher(final int seed) {
        return hashFunction(seed).newHasher();
    }

    private static HashFunction hashFunction(final int seed) {
        // Guava's Murmur3 32-bit function, seeded per call, so no state is kept between calls.
        return Hashing.murmur3_32(seed);
    }

    public static int randomSeed() {
        // Math.random is in [0, 1), so after truncation the result runs from 0 to 1073741822 and
        // is never negative.
        return (int) (Math.random() * 1073741823);
    }
}
