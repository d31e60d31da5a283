/*
 * Keeps a table of jump target indices, one per array slot, plus a jump variable string. Callers
 * size the table with resetMarkovJumpIndex before they read or write slots.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import java.io.Serializable;

public class MarkovJumpCache implements Serializable
{
    private static final long serialVersionUID = -6461185143001350577L;

    int[] markovJumpIndex;
    String jumpVariable;
    
    void setJumpVariable(String jumpVariable)
    {
        this.jumpVariable = jumpVariable;
    }
    
    public void setMarkovJumpIndex(int arrayIndex, int tunnelIndex)
    {
        markovJumpIndex[arrayIndex] = tunnelIndex;
    }
    
    public int getMarkovJumpIndex(int arrayIndex)
    {
        return markovJumpIndex[arrayIndex];
    }
    
    void resetMarkovJumpIndex(int size)
    {
        // The array is reallocated only when it is absent or its size changes. A reset with the
        // same size keeps the old entries rather than zeroing them.
        if ((markovJumpIndex == null) || (markovJumpIndex.length != size))
            markovJumpIndex = new int[size];
    }
}
