/*
 * Supplies random doubles for the application's RandomNumberProvider contract by forwarding each
 * draw, seed and save or load call to a RandomMersenneTwister whose generator lives in native
 * code.
 */
package com.dradalia.treeagepro.api.math;

import com.dradalia.treeagepro.api.math.util.RandomMersenneTwister;
import com.dradalia.treeagepro.util.math.RandomNumberGenerator;

public class RandomNumberProvider implements com.dradalia.treeagepro.random.RandomNumberProvider {
    private final RandomMersenneTwister myRandGen;

    public RandomNumberProvider() {
        // Must run before the twister is built, because its constructor immediately calls native
        // methods from this library.
        System.loadLibrary("MyRandGen");
        myRandGen = new RandomMersenneTwister();
    }

    @Override
    public String getContentTypeId() {
        return "com.dradalia.random.win32.x86_64";
    }

    public int getLoadPriority() {
        return 1;
    }

    public double rand() {
        return myRandGen.getNextDouble();
    }

    public double rand(double min, double max) {
        // The draw is scaled linearly: with min 2, max 6 and a draw of 0.25, the result is 3.
        return min + (max - min) * myRandGen.getNextDouble();
    }

    public void seed(int seed) { myRandGen.setGeneratorSeed(seed); }

    public boolean hasUserSeed() {
        // this library does not have a UserSeed
        return false;
    }

    public void saveTo(RandomNumberGenerator.SeedSaver saver){
        myRandGen.saveTo(saver);
    }

    @Override
    public void loadFrom(RandomNumberGenerator.SeedSaver saver) {
        myRandGen.loadFrom(saver);
    }
}
