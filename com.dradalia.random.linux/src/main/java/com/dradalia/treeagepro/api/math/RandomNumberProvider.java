/*
 * Serves random doubles by passing each draw, seed, save and restore to one RandomMersenneTwister,
 * after loading the MyRandGen native library.
 */
package com.dradalia.treeagepro.api.math;

import com.dradalia.treeagepro.api.math.util.RandomMersenneTwister;
import com.dradalia.treeagepro.util.math.RandomNumberGenerator;

public class RandomNumberProvider implements com.dradalia.treeagepro.random.RandomNumberProvider {
    private RandomMersenneTwister myRandGen;

    public RandomNumberProvider() {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and no provider
        // is built.
        System.loadLibrary("MyRandGen");
        myRandGen = new RandomMersenneTwister();
    }

    public String getContentTypeId() {
        return "com.dradalia.random.linux";
    }

    public int getLoadPriority() {
        return 1;
    }

    public double rand() {
        return myRandGen.getNextDouble();
    }

    public double rand(double min, double max) {
        // Scales a draw into the span from min, for example min 2, max 5 and draw 0.5 give 3.5.
        return min + (max - min) * myRandGen.getNextDouble();
    }

    public void seed(int seed) {
        myRandGen.setGeneratorSeed(seed);
    }

    public void saveTo(RandomNumberGenerator.SeedSaver saver) {
        myRandGen.saveTo(saver);
    }

    public boolean hasUserSeed() {
        return false;
    }

    public void loadFrom(RandomNumberGenerator.SeedSaver saver) {
        myRandGen.loadFrom(saver);
    }
}
