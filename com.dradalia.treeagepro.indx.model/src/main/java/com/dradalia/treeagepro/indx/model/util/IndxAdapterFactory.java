package com.dradalia.treeagepro.indx.model.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage
 * @generated
 */
public class IndxAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static IndxPackage modelPackage;

    /**
     * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    public IndxAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = IndxPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc --> This implementation returns <code>true</code> if
     * the object is either the model's package or is an instance object of the
     * model. <!-- end-user-doc -->
     * 
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject) object).eClass().getEPackage() == modelPackage) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected IndxSwitch<Adapter> modelSwitch = new IndxSwitch<Adapter>() {
        @Override
        public Adapter caseContainer(Container object) {
            return createContainerAdapter();
        }

        @Override
        public Adapter caseInfluenceNode(InfluenceNode object) {
            return createInfluenceNodeAdapter();
        }

        @Override
        public Adapter caseVariable(Variable object) {
            return createVariableAdapter();
        }

        @Override
        public Adapter caseInfluenceArc(InfluenceArc object) {
            return createInfluenceArcAdapter();
        }

        @Override
        public Adapter caseBranch(Branch object) {
            return createBranchAdapter();
        }

        @Override
        public Adapter caseInfluence(Influence object) {
            return createInfluenceAdapter();
        }

        @Override
        public Adapter caseDiagramContainer(DiagramContainer object) {
            return createDiagramContainerAdapter();
        }

        @Override
        public Adapter caseDiagramElement(DiagramElement object) {
            return createDiagramElementAdapter();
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
        public Adapter defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @param target
     *            the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.indx.model.InfluenceNode
     * <em>Influence Node</em>}'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.indx.model.InfluenceNode
     * @generated
     */
    public Adapter createInfluenceNodeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.indx.model.Variable <em>Variable</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that
     * we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.indx.model.Variable
     * @generated
     */
    public Adapter createVariableAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.indx.model.Container
     * <em>Container</em>}'. <!-- begin-user-doc --> This default implementation
     * returns null so that we can easily ignore cases; it's useful to ignore a
     * case when inheritance will catch all the cases anyway. <!-- end-user-doc
     * -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.indx.model.Container
     * @generated
     */
    public Adapter createContainerAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.indx.model.InfluenceArc <em>Influence
     * Arc</em>}'. <!-- begin-user-doc --> This default implementation returns
     * null so that we can easily ignore cases; it's useful to ignore a case
     * when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.indx.model.InfluenceArc
     * @generated
     */
    public Adapter createInfluenceArcAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.indx.model.Branch <em>Branch</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we
     * can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.indx.model.Branch
     * @generated
     */
    public Adapter createBranchAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.indx.model.Influence <em>Influence</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that
     * we can easily ignore cases; it's useful to ignore a case when
     * inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.indx.model.Influence
     * @generated
     */
    public Adapter createInfluenceAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer
     * <em>Diagram Container</em>}'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer
     * @generated
     */
    public Adapter createDiagramContainerAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement
     * <em>Diagram Element</em>}'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement
     * @generated
     */
    public Adapter createDiagramElementAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode
     * <em>Diagram Node</em>}'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode
     * @generated
     */
    public Adapter createDiagramNodeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection
     * <em>Diagram Connection</em>}'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection
     * @generated
     */
    public Adapter createDiagramConnectionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This
     * default implementation returns null. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

} // IndxAdapterFactory
