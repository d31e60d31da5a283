/*
 * Builds the WTP line chart model's EMF package in code, with two classes: one extends BIRT's
 * LineSeries and the other BIRT's DataSet. The package is constructed, its classes are created and
 * typed, then it is frozen and registered under the namespace URI, in that order. init does this
 * once; later calls read the package back from the registry. The constructor takes the factory
 * interface's shared instance as the package's factory.
 */
package com.dradalia.treeagepro.ui.report.chart.line.model.impl;

import org.eclipse.birt.chart.model.data.DataPackage;
import org.eclipse.birt.chart.model.type.TypePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineDataSet;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelFactory;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineModelPackage;
import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries;

/**
 * The package of the WTP line chart model, built in code and registered under its namespace URI on
 * first use.
 */
public class WTPLineModelPackageImpl extends EPackageImpl implements WTPLineModelPackage {
    private EClass wTPLineSeriesEClass;

    private EClass wTPLineDataSetEClass;

    /**
     * Set by the first init once the package object exists.
     */
    private static boolean isInited = false;

    private WTPLineModelPackageImpl() {
        super(eNS_URI, WTPLineModelFactory.eINSTANCE);
    }

    public static WTPLineModelPackage init() {
        if (isInited) {
            return (WTPLineModelPackage) EPackage.Registry.INSTANCE.getEPackage(WTPLineModelPackage.eNS_URI);
        }
        WTPLineModelPackageImpl thePackage = new WTPLineModelPackageImpl();
        // Set before the contents are built, so a later init returns the registered package
        // instead of building a second one.
        isInited = true;
        // The BIRT packages this one extends
        TypePackage.eINSTANCE.eClass();
        // Touching both BIRT packages initialises them, so getLineSeries and getDataSet below
        // return their built classes.
        DataPackage.eINSTANCE.eClass();
        // Creation must come before initialisation, which reads the two EClass fields that
        // createPackageContents fills.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(WTPLineModelPackage.eNS_URI, thePackage);
        return thePackage;
    }

    @Override
    public EClass getWTPLineSeries() {
        return wTPLineSeriesEClass;
    }

    @Override
    public EClass getWTPLineDataSet() {
        return wTPLineDataSetEClass;
    }

    @Override
    public WTPLineModelFactory getWTPLineModelFactory() {
        return (WTPLineModelFactory) getEFactoryInstance();
    }

    private void createPackageContents() {
        // The creation order matches the classifier ids the factory's switch relies on: series 0,
        // data set 1.
        wTPLineSeriesEClass = createEClass(WTP_LINE_SERIES);
        wTPLineDataSetEClass = createEClass(WTP_LINE_DATA_SET);
    }

    private void initializePackageContents() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        wTPLineSeriesEClass.getESuperTypes().add(TypePackage.eINSTANCE.getLineSeries());
        wTPLineDataSetEClass.getESuperTypes().add(DataPackage.eINSTANCE.getDataSet());
        initEClass(wTPLineSeriesEClass, WTPLineSeries.class, "WTPLineSeries", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(wTPLineDataSetEClass, WTPLineDataSet.class, "WTPLineDataSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        createResource(eNS_URI);
    }
}
