/*
 * Creates region series and region data set objects through the typed methods or through EMF's
 * reflective create, which selects by the EClass's classifier id as assigned in the package. init
 * reuses the factory of any package registered under the region namespace URI.
 */
package com.dradalia.treeagepro.ui.report.chart.region.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import com.dradalia.treeagepro.ui.report.chart.region.model.RegionDataSet;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;

/**
 * Creates the objects of the region chart model; EMF calls it when a chart is read back.
 */
public class ChartModelFactoryImpl extends EFactoryImpl implements ChartModelFactory {

    public static ChartModelFactory init() {
        // After the package registers, this returns that package's factory; before that, a fresh
        // factory is made.
        ChartModelFactory theFactory = (ChartModelFactory) EPackage.Registry.INSTANCE.getEFactory(ChartModelPackage.eNS_URI);
        if (theFactory != null) {
            return theFactory;
        }
        return new ChartModelFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Id 0 builds a region series and id 1 a region data set; any other id throws
        // IllegalArgumentException naming the class.
        switch (eClass.getClassifierID()) {
            case ChartModelPackage.REGION_SERIES:
                return createRegionSeries();
            case ChartModelPackage.REGION_DATA_SET:
                return createRegionDataSet();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public RegionSeries createRegionSeries() {
        return new RegionSeriesImpl();
    }

    @Override
    public RegionDataSet createRegionDataSet() {
        return new RegionDataSetImpl();
    }

    @Override
    public ChartModelPackage getChartModelPackage() {
        return (ChartModelPackage) getEPackage();
    }
}
