package com.dradalia.treeagepro.stdx.model.util;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the
 * result of the switch. <!-- end-user-doc -->
 */
public class StdxSwitch<T> extends Switch<T> {
	/**
	 * <!-- begin-user-doc --> The cached model package <!-- end-user-doc -->
	 */
	protected static StdxPackage modelPackage;

	/**
	 * <!-- begin-user-doc --> Creates an instance of the switch. <!--
	 * end-user-doc -->
	 */
	public StdxSwitch() {
		if (modelPackage == null) {
			modelPackage = StdxPackage.eINSTANCE;
		}
	}

	/**
	 * <!-- begin-user-doc --> Checks whether this is a switch for the given
	 * package. <!-- end-user-doc -->
	 * 
	 * @param ePackage the package in question.
	 * @return whether this is a switch for the given package.
	 * @generated NOT
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		if (ePackage == modelPackage) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> Calls <code>caseXXX</code> for each class of the
	 * model until one returns a non null result; it yields that result. <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated NOT
	 */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
		case 0: { // StateNode
			StateNode stateNode = (StateNode) theEObject;
			T result = caseStateNode(stateNode);
			if (result == null)
				result = caseDiagramNode(stateNode);
			if (result == null)
				result = caseDiagramElement(stateNode);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 1: { // StdxContainer
			StdxContainer stdxContainer = (StdxContainer) theEObject;
			T result = caseStdxContainer(stdxContainer);
			if (result == null)
				result = caseDiagramContainer(stdxContainer);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 2: { // TransitionArc
			TransitionArc transitionArc = (TransitionArc) theEObject;
			T result = caseTransitionArc(transitionArc);
			if (result == null)
				result = caseDiagramConnection(transitionArc);
			if (result == null)
				result = caseDiagramElement(transitionArc);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		default:
			return defaultCase(theEObject);
		}
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link StateNode <em>State Node</em>}'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param stateNode
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>State Node</em>'.
	 * @generated NOT
	 */
	public T caseStateNode(StateNode stateNode) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link StdxContainer <em>Container</em>}'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param stdxContainer
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Container</em>'.
	 * @generated NOT
	 */
	public T caseStdxContainer(StdxContainer stdxContainer) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link TransitionArc <em>Transition Arc</em>}'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param transitionArc
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Transition Arc</em>'.
	 * @generated NOT
	 */
	public T caseTransitionArc(TransitionArc transitionArc) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link DiagramElement <em>Element</em>}'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param diagramElement
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Element</em>'.
	 * @generated NOT
	 */
	public T caseDiagramElement(DiagramElement diagramElement) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link DiagramNode <em>Node</em>}'. <!-- begin-user-doc
	 * --> This implementation returns null; returning a non-null result will
	 * terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param diagramNode
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Node</em>'.
	 * @generated NOT
	 */
	public T caseDiagramNode(DiagramNode diagramNode) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link DiagramContainer <em>Container</em>}'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param diagramContainer
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Container</em>'.
	 * @generated NOT
	 */
	public T caseDiagramContainer(DiagramContainer diagramContainer) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link DiagramConnection <em>Connection</em>}'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param diagramConnection
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Connection</em>'.
	 * @generated NOT
	 */
	public T caseDiagramConnection(DiagramConnection diagramConnection) {
		return null;
	}

	/**
	 * <!-- begin-user-doc --> Returns the result of interpreting the object as
	 * an instance of '{@link EObject <em>EObject</em>}'. <!-- begin-user-doc
	 * --> This implementation returns null; returning a non-null result will
	 * terminate the switch, but this is the last case anyway. <!--
	 * end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>EObject</em>'.
	 * @see #doSwitch(EObject)
	 * @generated NOT
	 */
	public T defaultCase(EObject object) {
		return null;
	}

}
