/*
 * Builds the region chart model's EMF package in code, with two classes: one extends BIRT's
 * LineSeries and the other BIRT's DataSet. On the first init the package is constructed, its
 * classes are created and then given their supertypes and instance classes, and it is frozen and
 * put in the registry under its namespace URI. Later calls return the registered package instead.
 */
package com.dradalia.treeagepro.ui.report.chart.region.model.impl;

import org.eclipse.birt.chart.model.data.DataPackage;
import org.eclipse.birt.chart.model.type.TypePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.dradalia.treeagepro.ui.report.chart.region.model.RegionDataSet;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;

/**
 * The package of the region chart model, built in code and registered under its namespace URI on
 * first use.
 */
public class ChartModelPackageImpl extends EPackageImpl implements ChartModelPackage {
    private EClass regionSeriesEClass;

    private EClass regionDataSetEClass;

    /**
     * Shared by all callers of init; true once the first package object has been constructed.
     */
    private static boolean isInited = false;

    private ChartModelPackageImpl() {
        super(eNS_URI, ChartModelFactory.eINSTANCE);
    }

    public static ChartModelPackage init() {
        if (isInited) {
            return (ChartModelPackage) EPackage.Registry.INSTANCE.getEPackage(ChartModelPackage.eNS_URI);
        }
        ChartModelPackageImpl thePackage = new ChartModelPackageImpl();
        // Set before the contents are built, so a later init reads the registry rather than
        // constructing another package.
        isInited = true;
        // The BIRT packages this one extends
        TypePackage.eINSTANCE.eClass();
        // Touching both BIRT packages initialises them, so the LineSeries and DataSet classes
        // exist before they are added as supertypes.
        DataPackage.eINSTANCE.eClass();
        // Must precede initializePackageContents, which uses the two EClass fields set here.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(ChartModelPackage.eNS_URI, thePackage);
        return thePackage;
    }

    @Override
    public EClass getRegionSeries() {
        return regionSeriesEClass;
    }

    @Override
    public EClass getRegionDataSet() {
        return regionDataSetEClass;
    }

    @Override
    public ChartModelFactory getChartModelFactory() {
        return (ChartModelFactory) getEFactoryInstance();
    }

    private void createPackageContents() {
        // The order of creation gives the series id 0 and the data set id 1, which the factory's
        // create switch expects.
        regionSeriesEClass = createEClass(REGION_SERIES);
        regionDataSetEClass = createEClass(REGION_DATA_SET);
    }

    private void initializePackageContents() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        regionSeriesEClass.getESuperTypes().add(TypePackage.eINSTANCE.getLineSeries());
        regionDataSetEClass.getESuperTypes().add(DataPackage.eINSTANCE.getDataSet());
        initEClass(regionSeriesEClass, RegionSeries.class, "RegionSeries", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(regionDataSetEClass, RegionDataSet.class, "RegionDataSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        createResource(eNS_URI);
    }
}
