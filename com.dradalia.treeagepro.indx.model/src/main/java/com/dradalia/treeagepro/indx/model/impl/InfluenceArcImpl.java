/*
 * Runtime object for an arc between influence diagram nodes, adding a gray flag (feature ID 4) and
 * an owned, ordered list of Influence objects (feature ID 5) to the inherited connection features.
 * The reflective methods eGet, eSet, eUnset and eIsSet switch on those two IDs and hand every
 * other ID to the superclass. These IDs must match the ones IndxPackageImpl gives InfluenceArc's
 * features.
 */
package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramConnectionImpl;
import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;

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
 * An implementation of the model object '<em><b>Influence Arc</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceArcImpl#isGray <em>Gray</em>}</li>
 *   <li>{@link com.dradalia.treeagepro.indx.model.impl.InfluenceArcImpl#getInfluences <em>Influences</em>}</li>
 * </ul>
 */
public class InfluenceArcImpl extends DiagramConnectionImpl implements InfluenceArc {
  /**
   * The default value of the '{@link #isGray() <em>Gray</em>}' attribute.
   * @see #isGray()
   */
  protected static final boolean GRAY_EDEFAULT = false;

  /**
   * The cached value of the '{@link #isGray() <em>Gray</em>}' attribute.
   * @see #isGray()
   */
  protected boolean gray = false;

  /**
   * The cached value of the '{@link #getInfluences() <em>Influences</em>}' containment reference list.
   * @see #getInfluences()
   */
  protected EList<Influence> influences;

  /**
   * The metaclass is read from the package singleton, so using an arc first triggers the package's
   * initialization.
   */
  @Override
  protected EClass eStaticClass()
  {
    return IndxPackage.eINSTANCE.getInfluenceArc();
  }

  public boolean isGray()
  {
    return gray;
  }

  /**
   * A SET notification carrying the old and new value is sent only when adapters are listening.
   */
  public void setGray(boolean newGray)
  {
    boolean oldGray = gray;
    gray = newGray;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, oldGray, gray));
  }

  /**
   * The list is created lazily on first access, so an arc whose influences are never read holds
   * null here.
   */
  public EList<Influence> getInfluences()
  {
    if (influences == null)
    {
      // Feature ID 5 ties the list to the influences containment, so adding an Influence makes
      // this arc its container.
      influences = new EObjectContainmentEList<Influence>(Influence.class, this, 5);
    }
    return influences;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Called when a contained influence is being moved away; it removes it from the list without
      // sending the inverse update back.
      case 5:
        return ((InternalEList<?>)getInfluences()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 4:
        return isGray();
      case 5:
        return getInfluences();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 4:
        setGray((Boolean)newValue);
        return;
      // Replaces the whole list: clear first, then add every element of the given collection.
      case 5:
        getInfluences().clear();
        getInfluences().addAll((Collection<? extends Influence>)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 4:
        setGray(GRAY_EDEFAULT);
        return;
      case 5:
        getInfluences().clear();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 4:
        // Gray counts as set only when it differs from the default false.
        return gray != GRAY_EDEFAULT;
      case 5:
        // A list that was never created or is empty counts as unset.
        return influences != null && !influences.isEmpty();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public String toString()
  {
    // Proxies print only the superclass form, without the gray value.
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (gray: ");
    result.append(gray);
    result.append(')');
    return result.toString();
  }

} //InfluenceArcImpl
