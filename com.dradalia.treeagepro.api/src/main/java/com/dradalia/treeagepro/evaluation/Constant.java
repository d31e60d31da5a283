package com.dradalia.treeagepro.evaluation;

/**
 * A variable bound to a fixed value, such as a local variable or a value set for one evaluation.
 */
public final class Constant extends Variable {

    private final Object value;

    public Constant(String identifier, Object value) {
        super(identifier);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
