/*
 * Maps JavaBeans introspection onto the column model of AnalysisDataProvider. The static helpers
 * get BeanInfo for a result class and derive the column list from its property descriptors. At
 * query time each column's type and value come from that property's getter. Both column metadata
 * calls and row reads go through getReadMethod, which scans the stored BeanInfo by name on each
 * call. Subclasses supply evaluate and usually build their BeanInfo and property names with the
 * static helpers before calling a constructor.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.util.ErrorHandler;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.osgi.util.NLS;

public abstract class BeanAnalysisDataProvider
        extends AnalysisDataProvider<Object>
{
    private final BeanInfo beanInfo;

    protected static BeanInfo getBeanInfo(Class<?> resultClass)
    {
        try {
            return Introspector.getBeanInfo(resultClass);
        } catch (IntrospectionException exception) {
            // The helper declares no checked exception, so the introspection failure is rethrown
            // as whatever ErrorHandler.wrap returns.
            throw ErrorHandler.wrap(exception);
        }
    }

    protected static String[] getPropertyNames(BeanInfo beanInfo)
    {
        return getPropertyNames(beanInfo, Collections.<String> emptySet());
    }

    protected static String[] getPropertyNames(
            BeanInfo beanInfo,
            Set<String> exceptions)
    {
        PropertyDescriptor[] propertyDescriptors =
                beanInfo.getPropertyDescriptors();
        List<String> propertyNameList =
                new ArrayList<>(propertyDescriptors.length);
        for (PropertyDescriptor propertyDescriptor
                : propertyDescriptors) {
            // The "class" property comes from Object.getClass on every bean and is not a result
            // column; names in exceptions are dropped too, and the rest keep descriptor order.
            if (!"class".equals(propertyDescriptor.getName()) //$NON-NLS-1$
                    && !exceptions.contains(propertyDescriptor.getName())) {
                propertyNameList.add(propertyDescriptor.getName());
            }
        }
        // With no matching properties this is an empty array, which the base constructor's
        // assertion rejects when assertions are enabled.
        return propertyNameList.toArray(new String[propertyNameList.size()]);
    }

    public BeanAnalysisDataProvider(String id, BeanInfo beanInfo) {
        this(id, beanInfo, getPropertyNames(beanInfo));
    }

    public BeanAnalysisDataProvider(String id, BeanInfo beanInfo, String[] properties)
    {
        // Null labels make the base class use the property names as column labels.
        super(id, properties, null);
        this.beanInfo = beanInfo;
    }

    /* Overrides method declared in AnalysisDataProvider */
    @Override
    protected Class<?> getPropertyType(String name) throws OdaException
    {
        // A primitive return type here makes the base class report the column as non-nullable.
        return getReadMethod(name).getReturnType();
    }

    /* Overrides method declared in AnalysisDataProvider */
    @Override
    protected Object getPropertyValue(Object bean, String property) throws OdaException
    {
        try {
            // The getter is called with no arguments on the row object; if it throws, the
            // InvocationTargetException's cause is passed on in the OdaException.
            return getReadMethod(property).invoke(bean);
        } catch (IllegalAccessException exception) {
            throw new OdaException(exception.getLocalizedMessage());
        } catch (InvocationTargetException exception) {
            throw new OdaException(exception.getCause());
        }
    }

    /**
     * Returns the read (get) method for the identified bean property.
     *
     * @param property
     *            the name of the bean property for which to get the read method
     * @return the corresponding read method for the identified bean property
     */
    private Method getReadMethod(String property) throws OdaException
    {
        Method readMethod = null;
        for (PropertyDescriptor propertyDescriptor
                : beanInfo.getPropertyDescriptors()) {
            // The first descriptor whose name matches exactly, case-sensitively, wins.
            if (propertyDescriptor.getName().equals(property)) {
                readMethod = propertyDescriptor.getReadMethod();
                break;
            }
        }
        // Reached both when no descriptor has the name and when the property has no getter.
        if (readMethod == null) {
            throw new OdaException(
                    NLS.bind("No getter method found for {0}", property)); //$NON-NLS-1$
        }
        return readMethod;
    }
}
