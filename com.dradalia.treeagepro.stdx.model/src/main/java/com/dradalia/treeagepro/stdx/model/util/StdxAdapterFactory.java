package com.dradalia.treeagepro.stdx.model.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--end-user-doc-->
 */
public class StdxAdapterFactory extends AdapterFactoryImpl {
	/**
	 * <!-- begin-user-doc --> The cached model package. <!-- end-user-doc -->
	 */
	protected static StdxPackage modelPackage;

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter factory. <!--
	 * end-user-doc -->
	 */
	public StdxAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = StdxPackage.eINSTANCE;
		}
	}

	/**
	 * <!-- begin-user-doc --> This returns whether this factory is applicable
	 * for the type of the object. <!-- end-user-doc --> This implementation
	 * returns <code>true</code> if the object is either the model's package or
	 * is an instance object of the model. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return whether this factory is applicable for the type of the object.
	 * @generated NOT
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> The switch that delegates to the
	 * <code>createXXX</code> methods. <!-- end-user-doc -->
	 */
	protected StdxSwitch<Adapter> modelSwitch = new StdxSwitch<Adapter>() {
		@Override
		public Adapter caseStateNode(StateNode object) {
			return createStateNodeAdapter();
		}

		@Override
		public Adapter caseStdxContainer(StdxContainer object) {
			return createStdxContainerAdapter();
		}

		@Override
		public Adapter caseTransitionArc(TransitionArc object) {
			return createTransitionArcAdapter();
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
		public Adapter caseDiagramContainer(DiagramContainer object) {
			return createDiagramContainerAdapter();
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
	 * <!-- begin-user-doc --> This delegates all calls to {@link #modelSwitch}.
	 * <!-- end-user-doc -->
	 * 
	 * @return an adapter for the given target.
	 * @generated NOT
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.stdx.model.StateNode <em>State Node</em>}'.
	 * <!-- begin-user-doc --> The adapter prints the target it is given and
	 * reports itself as an adapter for {@link NodeView}. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.stdx.model.StateNode
	 */
	public Adapter createStateNodeAdapter() {
		class StateNodeAdapter implements Adapter {

			@Override
			public void notifyChanged(Notification notification) {
			}

			@Override
			public Notifier getTarget() {
				return null;
			}

			@Override
			public void setTarget(Notifier newTarget) {
				System.out.println(newTarget);
			}

			@Override
			public boolean isAdapterForType(Object type) {

				return type.equals(NodeView.class);
			}

		}

		return new StateNodeAdapter();
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.stdx.model.StdxContainer <em>Container</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.stdx.model.StdxContainer
	 */
	public Adapter createStdxContainerAdapter() {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.stdx.model.TransitionArc <em>Transition Arc</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.stdx.model.TransitionArc
	 */
	public Adapter createTransitionArcAdapter() {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement <em>Element</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement
	 */
	public Adapter createDiagramElementAdapter() {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode <em>Node</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode
	 */
	public Adapter createDiagramNodeAdapter() {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer <em>Container</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer
	 */
	public Adapter createDiagramContainerAdapter() {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Creates an instance of the adapter for a
	 * '{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection <em>Connection</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection
	 */
	public Adapter createDiagramConnectionAdapter() {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Creates a new adapter for the default case. <!--
	 * begin-user-doc --> This default implementation returns null. <!--
	 * end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated NOT
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
