/*
 * Produces EMF adapters for diagram model objects by dispatching on the object's class through a
 * DiagramSwitch. createAdapter() hands the target to modelSwitch, whose cases call the matching
 * create...Adapter() method. Every one of those methods returns null here, so a subclass must
 * override them to produce adapters. A null from a specific case lets the switch fall through to
 * the supertype case and then to the default case.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class DiagramAdapterFactory extends AdapterFactoryImpl {
    /**
     * Static and shared by every instance; the first constructor that finds it null sets it from
     * DiagramPackage.eINSTANCE.
     */
    protected static DiagramPackage modelPackage;

    public DiagramAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DiagramPackage.eINSTANCE;
        }
    }

    /**
     * True for the package object itself or for any EObject whose class belongs to this package;
     * any other object gives false.
     */
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            return ((EObject) object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    protected DiagramSwitch<Adapter> modelSwitch = new DiagramSwitch<Adapter>() {
        @Override
        public Adapter caseDiagramContainer(DiagramContainer object) {
            return createDiagramContainerAdapter();
        }

        @Override
        public Adapter caseDiagramNode(DiagramNode object) {
            return createDiagramNodeAdapter();
        }

        @Override
        public Adapter caseDiagramConnection(DiagramConnection object) {
            return createDiagramConnectionAdapter();
        }

        @Override
        public Adapter caseDiagramElement(DiagramElement object) {
            return createDiagramElementAdapter();
        }

        @Override
        public Adapter defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * The target must be an EObject, or the cast throws ClassCastException. Example: for a
     * DiagramNode where createDiagramNodeAdapter() returns null, the result comes from
     * createDiagramElementAdapter(), and if that is null too, from createEObjectAdapter().
     */
    public Adapter createAdapter(Notifier target) {
        return modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Returns null here, so the switch goes on to the next, more general case unless a subclass
     * overrides this.
     */
    public Adapter createDiagramContainerAdapter() {
        return null;
    }

    public Adapter createDiagramNodeAdapter() {
        return null;
    }

    public Adapter createDiagramConnectionAdapter() {
        return null;
    }

    public Adapter createDiagramElementAdapter() {
        return null;
    }

    public Adapter createEObjectAdapter() {
        return null;
    }

}
