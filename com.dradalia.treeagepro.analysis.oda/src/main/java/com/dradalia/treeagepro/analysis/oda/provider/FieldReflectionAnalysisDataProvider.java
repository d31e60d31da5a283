package com.dradalia.treeagepro.analysis.oda.provider;

import java.lang.reflect.Field;

import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Abstract base for analysis data providers which map their result object
 * fields into the result set values.
 *
 * @param <T> the analysis result object type
 */
public abstract class FieldReflectionAnalysisDataProvider<T>
        extends AnalysisDataProvider<T>
{
    private final Class<? extends T> itemType;

    /**
     * Gets the names of the public fields of the corresponding class.
     *
     * @param resultClass the result object class for which to get the list of
     *        field names
     */
    protected static String[] getFieldNames(Class<?> resultClass)
    {
        // getFields() returns only public fields, including inherited ones, in no guaranteed
        // order. Column order therefore follows whatever the JVM reports.
        Field[] fields = resultClass.getFields();
        String[] fieldNames = new String[fields.length];
        for (int index = 0; index < fields.length; index++) {
            fieldNames[index] = fields[index].getName();
        }
        return fieldNames;
    }

    /**
     * Creates a new analysis data provider for the specified result object
     * class which will report values from its public fields.
     *
     * @param id the unique ID for the analysis data provider
     */
    public FieldReflectionAnalysisDataProvider(
            String id,
            Class<? extends T> itemType)
    {
        // A class with no public fields gives an empty array, which trips the superclass assertion
        // when assertions are enabled.
        super(id, getFieldNames(itemType), null);
        this.itemType = itemType;
    }

    /* Overrides method declared in AnalysisDataProvider */
    @Override
    protected Class<?> getPropertyType(String name) throws OdaException
    {
        // Fields are resolved against the declared itemType on every call, not against each item's
        // runtime class.
        return getField(name).getType();
    }

    /* Overrides method declared in AnalysisDataProvider */
    @Override
    protected Object getPropertyValue(T item, String fieldName)
            throws OdaException
    {
        try {
            // A static field ignores item. A null item for an instance field throws
            // NullPointerException, and an item of another class throws IllegalArgumentException;
            // neither is wrapped.
            return getField(fieldName).get(item);
        } catch (IllegalAccessException exception) {
            throw new OdaException(exception);
        }
    }

    /**
     * Returns the corresponding reflected field for the specified field name.
     *
     * @param name the field name
     * @return the corresponding reflected field
     */
    protected Field getField(String name) throws OdaException
    {
        try {
            return itemType.getField(name);
        } catch (NoSuchFieldException exception) {
            throw new OdaException(exception);
        }
    }
}
