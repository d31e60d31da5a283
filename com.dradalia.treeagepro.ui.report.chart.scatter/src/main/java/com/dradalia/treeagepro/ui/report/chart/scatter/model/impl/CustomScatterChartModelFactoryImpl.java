/*
 * Makes the two objects of the custom scatter model, either directly or through create(EClass),
 * which dispatches on the classifier ids the package assigns. init supplies the eINSTANCE shared
 * by the factory interface and the package constructor.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterDataSet;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterSeries;

/**
 * Creates the objects of the custom scatter chart model; EMF calls it when a chart is read back.
 */
public class CustomScatterChartModelFactoryImpl extends EFactoryImpl implements CustomScatterChartModelFactory {

    /**
     * The registry is asked first so an already registered package keeps one factory; during the
     * package's first init the constructor asks for eINSTANCE before the package is put in the
     * registry, so the lookup finds nothing and a new factory is returned.
     */
    public static CustomScatterChartModelFactory init() {
        CustomScatterChartModelFactory theFactory = (CustomScatterChartModelFactory) EPackage.Registry.INSTANCE.getEFactory(CustomScatterChartModelPackage.eNS_URI);
        if (theFactory != null) {
            return theFactory;
        }
        return new CustomScatterChartModelFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Ids 0 and 1 are the constants the package uses in createEClass; any other class,
        // including ones from BIRT's packages, raises IllegalArgumentException.
        switch (eClass.getClassifierID()) {
            case CustomScatterChartModelPackage.CUSTOM_SCATTER_SERIES:
                return createCustomScatterSeries();
            case CustomScatterChartModelPackage.CUSTOM_SCATTER_DATA_SET:
                return createCustomScatterDataSet();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public CustomScatterSeries createCustomScatterSeries() {
        return new CustomScatterSeriesImpl();
    }

    @Override
    public CustomScatterDataSet createCustomScatterDataSet() {
        return new CustomScatterDataSetImpl();
    }

    @Override
    public CustomScatterChartModelPackage getCustomScatterChartModelPackage() {
        return (CustomScatterChartModelPackage) getEPackage();
    }
}
