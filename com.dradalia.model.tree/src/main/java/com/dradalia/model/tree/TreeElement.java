package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Tree Element</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getTreeElement()
 * @model abstract="true"
 * @generated
 */
public interface TreeElement extends EObject {
	/**
	 * Returns the value of the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Label</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeElement_Label()
	 * @model
	 * @generated
	 */
	String getLabel();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeElement#getLabel <em>Label</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Label</em>' attribute.
	 * @see #getLabel()
	 * @generated
	 */
	void setLabel(String value);

	/**
	 * Returns the value of the '<em><b>Name ID</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Name ID</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeElement_NameID()
	 * @model
	 * @generated
	 */
	String getNameID();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeElement#getNameID <em>Name ID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name ID</em>' attribute.
	 * @see #getNameID()
	 * @generated
	 */
	void setNameID(String value);

	/**
	 * Returns the value of the '<em><b>Comment</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Comment</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeElement_Comment()
	 * @model
	 * @generated
	 */
	String getComment();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeElement#getComment <em>Comment</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Comment</em>' attribute.
	 * @see #getComment()
	 * @generated
	 */
	void setComment(String value);

	/**
	 * Returns the value of the '<em><b>Attributes</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Attributes</em>' map.
	 * @see com.dradalia.model.tree.TreePackage#getTreeElement_Attributes()
	 * @model mapType="com.dradalia.model.tree.EStringToStringMapEntry&lt;org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString&gt;"
	 * @generated
	 */
	EMap<String, String> getAttributes();

	/**
	 * Returns the value of the '<em><b>Document</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Document</em>' reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeElement_Document()
	 * @model transient="true"
	 * @generated
	 */
	TreeDocument getDocument();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeElement#getDocument <em>Document</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Document</em>' reference.
	 * @see #getDocument()
	 * @generated
	 */
	void setDocument(TreeDocument value);

	/**
	 * Returns the value of the '<em><b>Categories</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Categories</em>' reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeElement_Categories()
	 * @model opposite="elements"
	 * @generated
	 */
	EList<Category> getCategories();

	/**
	 * The label on one line without surrounding blanks; never <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	String getLabelTrimmed();

	/**
	 * The comment on one line without surrounding blanks; never <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	String getCommentTrimmed();

} // TreeElement
