package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramNodeImpl;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.Variable;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Influence Node</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceNodeImpl#getType <em>Type</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceNodeImpl#getVariable <em>Variable</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceNodeImpl#getBranches <em>Branches</em>}</li>
 * </ul>
 *
 * @generated
 */
public class InfluenceNodeImpl extends DiagramNodeImpl implements InfluenceNode {
	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 *
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected static final InfluenceNodeType TYPE_EDEFAULT = InfluenceNodeType.DECISION;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 *
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected InfluenceNodeType type = TYPE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getVariable() <em>Variable</em>}' reference. The variable
	 * itself is owned by the node's container ({@link com.dradalia.treeagepro.indx.model.Container#getVariables()}).
	 *
	 * @see #getVariable()
	 * @generated
	 * @ordered
	 */
	protected Variable variable;

	/**
	 * The cached value of the '{@link #getBranches() <em>Branches</em>}' containment reference list.
	 *
	 * @see #getBranches()
	 * @generated
	 * @ordered
	 */
	protected EList<Branch> branches;

	/**
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IndxPackage.eINSTANCE.getInfluenceNode();
	}

	/**
	 * @generated
	 */
	@Override
	public InfluenceNodeType getType() {
		return type;
	}

	/**
	 * @generated
	 */
	@Override
	public void setType(InfluenceNodeType newType) {
		InfluenceNodeType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.INFLUENCE_NODE__TYPE, oldType, type));
	}

	/**
	 * @generated
	 */
	@Override
	public Variable getVariable() {
		if (variable != null && variable.eIsProxy()) {
			InternalEObject oldVariable = (InternalEObject)variable;
			variable = (Variable)eResolveProxy(oldVariable);
			if (variable != oldVariable) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, IndxPackage.INFLUENCE_NODE__VARIABLE, oldVariable, variable));
			}
		}
		return variable;
	}

	/**
	 * @generated
	 */
	public Variable basicGetVariable() {
		return variable;
	}

	/**
	 * @generated
	 */
	@Override
	public void setVariable(Variable newVariable) {
		Variable oldVariable = variable;
		variable = newVariable;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IndxPackage.INFLUENCE_NODE__VARIABLE, oldVariable, variable));
	}

	/**
	 * @generated
	 */
	@Override
	public EList<Branch> getBranches() {
		if (branches == null) {
			branches = new EObjectContainmentEList<Branch>(Branch.class, this, IndxPackage.INFLUENCE_NODE__BRANCHES);
		}
		return branches;
	}

	/**
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case IndxPackage.INFLUENCE_NODE__BRANCHES:
				return ((InternalEList<?>)getBranches()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case IndxPackage.INFLUENCE_NODE__TYPE:
				return getType();
			case IndxPackage.INFLUENCE_NODE__VARIABLE:
				if (resolve) return getVariable();
				return basicGetVariable();
			case IndxPackage.INFLUENCE_NODE__BRANCHES:
				return getBranches();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case IndxPackage.INFLUENCE_NODE__TYPE:
				setType((InfluenceNodeType)newValue);
				return;
			case IndxPackage.INFLUENCE_NODE__VARIABLE:
				setVariable((Variable)newValue);
				return;
			case IndxPackage.INFLUENCE_NODE__BRANCHES:
				getBranches().clear();
				getBranches().addAll((Collection<? extends Branch>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case IndxPackage.INFLUENCE_NODE__TYPE:
				setType(TYPE_EDEFAULT);
				return;
			case IndxPackage.INFLUENCE_NODE__VARIABLE:
				setVariable((Variable)null);
				return;
			case IndxPackage.INFLUENCE_NODE__BRANCHES:
				getBranches().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case IndxPackage.INFLUENCE_NODE__TYPE:
				return type != TYPE_EDEFAULT;
			case IndxPackage.INFLUENCE_NODE__VARIABLE:
				return variable != null;
			case IndxPackage.INFLUENCE_NODE__BRANCHES:
				return branches != null && !branches.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //InfluenceNodeImpl
