package com.dradalia.treeagepro.util.math;

import java.util.random.RandomGenerator;
import java.util.random.RandomGeneratorFactory;

public final class RandomNumberGenerator implements MyRandGen {
	/**
	 * Factory for the {@code Xoroshiro128PlusPlus} algorithm.
	 * The jdk.random module must be included in the module image for this algorithm to be available.
	 */
	private static final RandomGeneratorFactory<RandomGenerator> RNG_FACTORY = getRNGFactory();

	/**
	 * Must be declared after RNG_FACTORY, because the instance field initializer reads it and it
	 * would still be null here otherwise.
	 */
	private static final MyRandGen GLOBAL_RNG = new RandomNumberGenerator();

	private RandomGenerator rng = RNG_FACTORY.create();

	@Override
	public synchronized double rand() {
		return rng.nextDouble();
	}

	/**
	 *
	 * @param fromInclusive the smallest value originally generable
	 * @param toExclusive the largest value originally generable 'possibly'
	 * @return {@code fromInclusive + rand() * (toExclusive - fromInclusive)}
	 */
	@Override
	public synchronized double rand(double fromInclusive, double toExclusive) {
		// Throws IllegalArgumentException unless both bounds are finite and fromInclusive <
		// toExclusive.
		return rng.nextDouble(fromInclusive, toExclusive);
	}

	@Override
	public synchronized void seed(int seed) {
		rng = RNG_FACTORY.create(seed);
	}

	/**
	 * Not synchronized; after seed() the generator returned earlier is no longer the one this
	 * object draws from.
	 */
	@Override
	public RandomGenerator getRandomGenerator() {
		return rng;
	}

	private static RandomGeneratorFactory<RandomGenerator> getRNGFactory() {
		try {
			return RandomGeneratorFactory.of("Xoroshiro128PlusPlus");
		} catch (IllegalArgumentException ex) {
			// Thrown during class initialization, so the first use of this class fails.
			throw new RuntimeException("RNG implementation not found. It seems that JDK module `jdk.random` is missing.");
		}
	}

	public static MyRandGen getGlobalRandGen() {
		return GLOBAL_RNG;
	}
}
