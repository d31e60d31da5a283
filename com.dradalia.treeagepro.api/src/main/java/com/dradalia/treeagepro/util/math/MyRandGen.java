package com.dradalia.treeagepro.util.math;

import java.util.random.RandomGenerator;

/**
 * Pseudorandom draws; RandomNumberGenerator implements this with Xoroshiro128PlusPlus.
 */
public interface MyRandGen {
    /**
     *
     * @return [0,1)
     */
    double rand();

    /**
     * Generate random number between min and max.
     * @param min
     * @param max
     * @return pseudorandom number between min and max-small number. Not between min and max incusive!!!!!!!!!!
     */
    double rand(double min, double max);

    /**
     * The int seed replaces the whole generator state.
     */
    void seed(int seed);

    RandomGenerator getRandomGenerator();
}
