package com.dradalia.treeagepro.preferences;

/**
 * One payoff set's row in the payoff tables and dialogs: its index (1-based), display name and
 * value text.
 */
public class PayoffsData {
    private double index;
    private String name;
    private String value;

    public PayoffsData(double index, String name, String value) {
        this.index = index;
        this.name = name;
        this.value = value;
    }

    public double getIndex() {
        return index;
    }

    public void setIndex(double index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
