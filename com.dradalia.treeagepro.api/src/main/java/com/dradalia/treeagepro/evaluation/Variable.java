package com.dradalia.treeagepro.evaluation;

/**
 * A named identifier that formulas can refer to: a variable definition, a table, a tracker, a distribution, a keyword
 * or a constant. Each kind gives its own value type.
 */
public abstract class Variable {

    private final String name;

    protected Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object getValue();
}
