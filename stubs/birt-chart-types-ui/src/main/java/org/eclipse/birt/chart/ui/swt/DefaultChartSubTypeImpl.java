/*
 * Stand-in for BIRT's chart wizard class (org.eclipse.birt.chart.ui.swt, served only from p2 sites): a chart
 * subtype holding its name, image, description and display name.
 */
package org.eclipse.birt.chart.ui.swt;

import org.eclipse.birt.chart.ui.swt.interfaces.IChartSubType;
import org.eclipse.swt.graphics.Image;

public class DefaultChartSubTypeImpl implements IChartSubType {

    private final String name;

    private final Image image;

    private final String description;

    private final String displayName;

    public DefaultChartSubTypeImpl(String name, Image image, String description) {
        this(name, image, description, name);
    }

    public DefaultChartSubTypeImpl(String name, Image image, String description, String displayName) {
        this.name = name;
        this.image = image;
        this.description = description;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
