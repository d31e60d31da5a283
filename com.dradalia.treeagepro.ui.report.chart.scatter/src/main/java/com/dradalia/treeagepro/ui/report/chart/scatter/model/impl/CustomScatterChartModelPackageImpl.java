/*
 * Builds the custom scatter EMF package in code: two EClasses with no features of their own, one
 * extending BIRT's ScatterSeries and one extending DataSet, then freezes it and registers it under
 * eNS_URI. The constructor reads the factory's eINSTANCE, so the factory is created during the
 * first init. Later init calls return the registered instance instead of building again.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.model.impl;

import org.eclipse.birt.chart.model.data.DataPackage;
import org.eclipse.birt.chart.model.type.TypePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterDataSet;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterChartModelPackage;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterSeries;

/**
 * The package of the custom scatter chart model, built in code and registered under its namespace URI on
 * first use.
 */
public class CustomScatterChartModelPackageImpl extends EPackageImpl implements CustomScatterChartModelPackage {
    private EClass customScatterSeriesEClass;

    private EClass customScatterDataSetEClass;

    /**
     * Once true, init only looks the package up in the global registry.
     */
    private static boolean isInited = false;

    private CustomScatterChartModelPackageImpl() {
        super(eNS_URI, CustomScatterChartModelFactory.eINSTANCE);
    }

    public static CustomScatterChartModelPackage init() {
        if (isInited) {
            return (CustomScatterChartModelPackage) EPackage.Registry.INSTANCE.getEPackage(CustomScatterChartModelPackage.eNS_URI);
        }
        CustomScatterChartModelPackageImpl thePackage = new CustomScatterChartModelPackageImpl();
        isInited = true;
        // The BIRT packages this one extends
        TypePackage.eINSTANCE.eClass();
        DataPackage.eINSTANCE.eClass();
        // Contents must be created before they are initialized, since initialization sets
        // supertypes and names on the EClass fields that creation assigns; both run before freeze.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        thePackage.freeze();
        // Registration lets EMF find this package by namespace URI, as the serializer needs when a
        // saved chart names the custom series class.
        EPackage.Registry.INSTANCE.put(CustomScatterChartModelPackage.eNS_URI, thePackage);
        return thePackage;
    }

    @Override
    public EClass getCustomScatterSeries() {
        return customScatterSeriesEClass;
    }

    @Override
    public EClass getCustomScatterDataSet() {
        return customScatterDataSetEClass;
    }

    @Override
    public CustomScatterChartModelFactory getCustomScatterChartModelFactory() {
        return (CustomScatterChartModelFactory) getEFactoryInstance();
    }

    private void createPackageContents() {
        // The ids passed here are the ones the factory's switch dispatches on; changing one means
        // changing both.
        customScatterSeriesEClass = createEClass(CUSTOM_SCATTER_SERIES);
        customScatterDataSetEClass = createEClass(CUSTOM_SCATTER_DATA_SET);
    }

    private void initializePackageContents() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        // With these supertypes the classes inherit all ScatterSeries and DataSet features, which
        // is why this package declares none.
        customScatterSeriesEClass.getESuperTypes().add(TypePackage.eINSTANCE.getScatterSeries());
        customScatterDataSetEClass.getESuperTypes().add(DataPackage.eINSTANCE.getDataSet());
        initEClass(customScatterSeriesEClass, CustomScatterSeries.class, "CustomScatterSeries", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEClass(customScatterDataSetEClass, CustomScatterDataSet.class, "CustomScatterDataSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        createResource(eNS_URI);
    }
}
