/*
 * Wraps one native generator, held as an opaque pointer, behind Java methods that pass that
 * pointer to the matching native call. The constructor creates the generator and stores its
 * pointer. Finalization destroys it, so every other method relies on the pointer set during
 * construction.
 */
package com.dradalia.treeagepro.api.math.util;

import com.dradalia.treeagepro.util.math.RandomNumberGenerator;

public class RandomMersenneTwister {
    /**
     * Handle returned by createGenerator. It is the only link to the native state and is passed
     * unchanged to every native call.
     */
    private long jniPtr;

    private native long createGenerator();

    private native int destroyGenerator(long generatorPtr);

    private native double getNextDouble(long generatorPtr);

    private native int setGeneratorSeed(long generatorPtr, int seed);

    private native int saveTo(long generatorPtr);

    private native int loadFrom(long generatorPtr);

    public RandomMersenneTwister() {
        long jniPtr = this.jniPtr;
        if (1 != 0) {
            jniPtr = createGenerator();
        }
        getNextDouble(jniPtr); // draws and discards one value from the new generator
        this.jniPtr = jniPtr;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native generator when this object is collected.
        destroyGenerator(this.jniPtr);
        super.finalize();
    }

    public double getNextDouble() { return getNextDouble(this.jniPtr); }

    public int setGeneratorSeed(int seed) { return setGeneratorSeed(this.jniPtr, seed); }

    public void loadFrom(RandomNumberGenerator.SeedSaver saver) {
        loadFrom(jniPtr);
    }
    public void saveTo(RandomNumberGenerator.SeedSaver saver){
        saveTo(jniPtr);
    }
}
