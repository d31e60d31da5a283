/*
 * Holds one imported branch: its child node, probability, Markov reward and toll expressions,
 * tunnel count and variable bindings. addMarkovReward sorts each typed value into a reward slot, a
 * toll or the tunnel count, and fixValues later passes every stored string through the processor's
 * fixValueString.
 */
package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.model.tree.VariableDefinition;

import java.util.List;

/**
 * Stores branch information
 */
class DMBranch {
  DMImportProcessor proc;
  DMNode kid;
  String prob;
  String rewards[] = new String[6];
  String tolls[] = new String[2];
  List<VariableDefinition> bindings;
  boolean hasRewards;
  boolean hasTolls;
  int mTunnels;

  DMBranch(DMImportProcessor p) {
    proc = p;
  }

  /**
   * Returns false for unrecognised types and for tunnels: "m.TUNNEL" with "3" sets mTunnels to 3
   * but leaves slot and tollS at -1. A non-integer tunnel value makes parseInt throw.
   */
  boolean addMarkovReward(String type, String value) {
    int slot = -1;
    int tollS = -1;
    if (type.contains("m.uINIT")) {
      slot = 0;
    }
    else if (type.contains("m.uINCR")) {
      slot = 1;
    }
    else if (type.contains("m.uTAIL")) {
      slot = 2;
    }
    else if (type.contains("m.TUNNEL")) {
      mTunnels = Integer.parseInt(value);
    }
    else if (type.contains("m.TOLL2")) {
      tolls[1] = "-(" + value + ")";
      hasTolls = true;
      tollS = 2;
    }
    else if (type.contains("m.TOLL")) {
      tolls[0] = "-(" + value + ")";
      hasTolls = true;
      tollS = 1;
    }
    if ((slot < 0) && (tollS < 0))
      return false;
    // Toll-only calls also zero the slots while no reward has been set yet.
    if (!hasRewards) {
      // default every reward slot to zero before the first one is set
      String undefined = "0";
      for (int i = 6; --i >= 0; )
        rewards[i] = undefined;
    }
    if (slot >= 0) {
      // Reward slots 0 to 2 pair with slots 3 to 5, so dmSplitDual gets both indexes and its
      // result sets the processor's CE flag.
      proc.setCE(DMImportTools.dmSplitDual(value, rewards, slot, slot + 3));
      // Outside CE mode the whole value is stored in the base slot.
      if (!proc.isCE())
        rewards[slot] = value;
      hasRewards = true;
    }
    return true;
  }

  void fixValues() {
    if (prob != null)
      prob = proc.fixValueString(prob);
    for (int i = 0, len = 6; i < len; i++) {
      // Slots stay null until the first reward or toll call fills them, so stopping at the first
      // null skips a branch with none.
      if (rewards[i] == null)
        break;
      rewards[i] = proc.fixValueString(rewards[i]);
    }
    if (tolls[0] != null)
      tolls[0] = proc.fixValueString(tolls[0]);
    if (tolls[1] != null)
      tolls[1] = proc.fixValueString(tolls[1]);
    // bindings must be set before this call or it throws.
    for (int i = 0, len = bindings.size(); i < len; i++) {
      VariableDefinition vd = bindings.get(i);
      vd.setValue(proc.fixValueString(vd.getValue()));
    }
  }

  public DMImportProcessor getProc() {
    return proc;
  }

  public void setProc(DMImportProcessor proc) {
    this.proc = proc;
  }

  public DMNode getKid() {
    return kid;
  }

  public void setKid(DMNode kid) {
    this.kid = kid;
  }

  public String getProb() {
    return prob;
  }

  public void setProb(String prob) {
    this.prob = prob;
  }

  public String[] getRewards() {
    return rewards;
  }

  public void setRewards(String[] rewards) {
    this.rewards = rewards;
  }

  public String[] getTolls() {
    return tolls;
  }

  public void setTolls(String[] tolls) {
    this.tolls = tolls;
  }

  public List<VariableDefinition> getBindings() {
    return bindings;
  }

  public void setBindings(List<VariableDefinition> bindings) {
    this.bindings = bindings;
  }

  public boolean isHasRewards() {
    return hasRewards;
  }

  public void setHasRewards(boolean hasRewards) {
    this.hasRewards = hasRewards;
  }

  public boolean isHasTolls() {
    return hasTolls;
  }

  public void setHasTolls(boolean hasTolls) {
    this.hasTolls = hasTolls;
  }

  public int getmTunnels() {
    return mTunnels;
  }

  public void setmTunnels(int mTunnels) {
    this.mTunnels = mTunnels;
  }
}
