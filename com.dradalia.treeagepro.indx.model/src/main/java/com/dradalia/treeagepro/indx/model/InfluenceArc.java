package com.dradalia.treeagepro.indx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Influence Arc</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.InfluenceArc#isGray <em>Gray</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.InfluenceArc#getInfluences <em>Influences</em>}</li>
 * </ul>
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceArc()
 * @model
 * @generated
 */
public interface InfluenceArc extends DiagramConnection {
	/**
	 * Returns the value of the '<em><b>Gray</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> in yed, gray arcs indicate there is no influence
	 * <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Gray</em>' attribute.
	 * @see #setGray(boolean)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceArc_Gray()
	 * @model
	 * @generated
	 */
	boolean isGray();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.InfluenceArc#isGray
	 * <em>Gray</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Gray</em>' attribute.
	 * @see #isGray()
	 * @generated
	 */
	void setGray(boolean value);

	/**
	 * Returns the value of the '<em><b>Influences</b></em>' containment reference list. The list
	 * contents are of type {@link com.dradalia.treeagepro.indx.model.Influence}. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Influences</em>' containment reference list.
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceArc_Influences()
	 * @model containment="true"
	 * @generated
	 */
	EList<Influence> getInfluences();

} // InfluenceArc
