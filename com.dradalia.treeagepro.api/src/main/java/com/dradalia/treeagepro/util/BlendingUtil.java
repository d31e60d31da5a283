/*
 * Builds Blending model objects and reads or writes two fields packed into a blending's
 * transition-method integer: the method in the low 4 bits and the adjustment in the next 4 bits.
 * getUsage renders a call signature from the blending's name, type and time parameter.
 */
package com.dradalia.treeagepro.util;

import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.TreeFactory;

public class BlendingUtil
{
    public static final String BLENDING_PARAMETER = "blendingParameter";

    public static final String TRANSITION_START = "transitionStart";
    public static final String TRANSITION_LENGTH = "transitionLength";
    public static final String INPUT_TIME = "inputTime";

    // Transition approaches or methods, where 0 is linear and others are various.
    public static enum TransitionMethod
    {
        LINEAR, //
        BETA,
    }

    // For the beta transition method, the calculated values can be adjusted.
    public static enum AdjustmentMethod
    {
        NO_ADJUSTMENT, //
        ADJUST_LEFT,
        ADJUST_RIGHT,
    }

    /**
     * parVal must hold at least three entries, and only the first three become expressions. The
     * method ordinal is stored as the whole packed value, so the adjustment starts at zero.
     */
    public static Blending createBlending(boolean isTransition, String name, int numSeries,
        TransitionMethod method, int timepower, String[] parVal)
    {
        Blending blend = TreeFactory.eINSTANCE.createBlending();
        blend.setName(name.trim());
        blend.setTimeParameter(timepower);
        blend.setCurvesNumber(numSeries);
        blend.setType(isTransition ? 1 : 0);
        blend.setTransitionMethod(method.ordinal());
        for (int i = 0; i < 3; i++)
            blend.getExpressions().add(parVal[i]);
        return blend;
    }

    public static String getUsage(Blending blend)
    {
        String s;
        // Type 1 is a transition, and time parameter 2 adds the input time. For example, a
        // transition named f with time parameter 2 gives f(transitionStart; transitionLength;
        // inputTime).
        if (blend.getType() == 1)
            s = TRANSITION_START + "; " + TRANSITION_LENGTH //
                + (blend.getTimeParameter() == 2 ? "; " + INPUT_TIME : "");
        else
            s = BLENDING_PARAMETER + (blend.getTimeParameter() == 2 ? "; " + INPUT_TIME : "");
        return blend.getName() + "(" + s + ")";
    }

    // The transition method is kept in the low 4 bits, the adjustment in the next 4 bits.
    public static int getTransitionMethod(Blending blend)
    {
        return blend.getTransitionMethod() % 16;
    }

    public static void setTransitionMethod(Blending blend, int method)
    {
        int x = blend.getTransitionMethod();
        // The low 4 bits are cleared before the method is added, so method must be 0 to 15 or it
        // spills into the adjustment. For example, 0x21 with method 0 becomes 0x20.
        x = (x & ~0xf) + method;
        blend.setTransitionMethod(x);
    }

    public static int getAdjustment(Blending blend)
    {
        return (blend.getTransitionMethod() >> 4) % 16;
    }

    public static void setAdjustment(Blending blend, int adj)
    {
        int x = blend.getTransitionMethod();
        // Keeps the low 4 bits and replaces bits 4 to 7. For example, 0x01 with adj 2 becomes
        // 0x21, which reads back as adjustment 2 and method 1.
        x = (x & ~0xf0) + (adj << 4);
        blend.setTransitionMethod(x);
    }
}
