/*
 * Creates WTP line series and data set objects in two ways: through the typed methods, or through
 * EMF's reflective create, which picks the object by the EClass's classifier id as numbered in the
 * package. The shared factory is the one registered for the package's namespace URI when such an
 * entry exists.
 */
package com.dradalia.treeagepro.ui.report.chart.line.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelFactory;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries;

/**
 * Creates the objects of the WTP line chart model; EMF calls it when a chart is read back.
 */
public class WTPLineModelFactoryImpl extends EFactoryImpl implements WTPLineModelFactory {

    public static WTPLineModelFactory init() {
        // Once the package is registered, the registry returns that package's factory, so callers
        // get the same instance the package uses; before that, a new factory is made.
        WTPLineModelFactory theFactory = (WTPLineModelFactory) EPackage.Registry.INSTANCE.getEFactory(WTPLineModelPackage.eNS_URI);
        if (theFactory != null) {
            return theFactory;
        }
        return new WTPLineModelFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Id 0 builds a series and id 1 a data set; any other id throws IllegalArgumentException
        // naming the class.
        switch (eClass.getClassifierID()) {
            case WTPLineModelPackage.WTP_LINE_SERIES:
                return createWTPLineSeries();
            case WTPLineModelPackage.WTP_LINE_DATA_SET:
                return createWTPLineDataSet();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public WTPLineSeries createWTPLineSeries() {
        return new WTPLineSeriesImpl();
    }

    @Override
    public WTPLineDataSet createWTPLineDataSet() {
        return new WTPLineDataSetImpl();
    }

    @Override
    public WTPLineModelPackage getWTPLineModelPackage() {
        return (WTPLineModelPackage) getEPackage();
    }
}
