/*
 * Declares five bodiless operations on a subtree root; only verifySubtree takes an argument, the
 * calculation requirements.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;

public interface IAnalysisSubtreeRoot {

    void verifySubtree(AnalysisBase.CalcRequirements calcReq);

    void deserialize();

    void serialize();

    boolean needKids();

    void emptyKids();
}
