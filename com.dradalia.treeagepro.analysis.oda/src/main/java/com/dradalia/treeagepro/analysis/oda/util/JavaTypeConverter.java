package com.dradalia.treeagepro.analysis.oda.util;

import com.dradalia.treeagepro.analysis.oda.l10n.Messages;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.Date;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.osgi.util.NLS;

/**
 * Converter between different Java types. Whenever a value's type does not
 * match the expected type, an attempt is made to convert it. Types are
 * converted as follows:
 * <ul>
 * <li>
 * Everything can be converted to String via {@link Object#toString()}</li>
 * <li>
 * {@link java.util.Date} types can be converted to each other via the
 * <code>getTime()</code> method</li>
 * <li>
 * Numbers can be converted to {@link Integer} and {@link Double} via
 * <code>intValue()</code> and <code>doubleValue()</code></li>
 * </ul>
 */
public class JavaTypeConverter {
    private boolean nullFlag;

    public static int getTypeCode(Class<?> type) {
        if (type == String.class) {
            return Types.CHAR;
        } else if (type == int.class || type == Integer.class || type == BigInteger.class) {
            return Types.INTEGER;
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return Types.DOUBLE;
        } else if (type == BigDecimal.class) {
            return Types.DECIMAL;
        } else if (type == Date.class) {
            return Types.DATE;
        } else if (type == Boolean.class) {
            return Types.BOOLEAN;
        }
        /* fallback */
        return Types.CHAR;
    }

    public boolean wasNull() {
        return nullFlag;
    }

    public <C> C to(Class<C> type, Object value, C defaultValue) throws OdaException {
        C result = to(type, value);
        // Only a null input yields the default; unconvertible values still throw.
        return wasNull() ? defaultValue : result;
    }

    public <T> T to(Class<T> type, Object value) throws OdaException {
        try {
            if (value == null || type.isInstance(value)) {
                /* do nothing */
            } else if (type == String.class) {
                value = value.toString();
            } else if (type == Integer.class && value instanceof Number) {
                // Truncates and can wrap: 3.9 becomes 3, and the Long 4294967297 becomes 1.
                value = ((Number) value).intValue();
            } else if (type == Double.class && value instanceof Number) {
                value = ((Number) value).doubleValue();
            } else if (Date.class.isAssignableFrom(type) && value instanceof Date) {
                // The target Date subclass needs a public constructor taking a long; without one
                // the reflective lookup fails and surfaces as an OdaException.
                value = type.getConstructor(Long.TYPE).newInstance(((Date) value).getTime());
            } else {
                // This exception is caught below and rethrown as an OdaException, so callers only
                // ever see OdaException.
                throw new IllegalArgumentException(NLS.bind(Messages.JavaTypeConverter_error_unsupported_target_type, type.getName()));
            }
            // The flag is set only after a conversion succeeds, so after an OdaException wasNull()
            // still reports the previous call.
            nullFlag = (value == null);
            return type.cast(value);
        } catch (Exception e) {
            throw new OdaException(NLS.bind(Messages.JavaTypeConverter_error_unable_to_convert, new Object[] { value, type.getName(), e.getLocalizedMessage() }));
        }
    }
}
