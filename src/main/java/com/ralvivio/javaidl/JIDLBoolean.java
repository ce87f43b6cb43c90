package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * Class to represent an IDL boolean when it is passed between Java and IDL. It
 * implements the JIDLNumber interface so that it can be treated polymorphically
 * with the other representations of IDL's scalar types.
 * 
 */
public class JIDLBoolean implements JIDLNumber, Serializable {
    // Constants
    private static final long serialVersionUID = 1L;

    // Construction & overrides

    /**
     * Construct the boolean value with an initial value.
     *
     * @param initialval the desired initial boolean value.
     */
    public JIDLBoolean(boolean initialval) {
        m_value = initialval;
    }

    /**
     * Construct the boolean value with an initial value from an object that
     * implements the JIDLNumber interface.
     *
     * @param initialval the desired initial value.
     */
    public JIDLBoolean(JIDLNumber initialval) {
        // Goes through the interface, so a source of any numeric type gives its own booleanValue
        // result.
        setValue(initialval);
    }

    // Getter/setter methods

    /**
     * Set the boolean value.
     *
     * @param val boolean value to set.
     */
    public void setValue(boolean val) {
        m_value = val;
    }

    /**
     * Set the boolean value by reading the value from an object that implements
     * the JIDLNumber interface.
     *
     * @param val value to set.
     */
    @Override
    public void setValue(JIDLNumber val) {
        // Each JIDLNumber type decides how it maps to boolean; for JIDLByte, any nonzero value
        // counts as true.
        setValue(val.booleanValue());
    }

    // Attributes

    /**
     * The value formatted in the boolean type.
     */
    private boolean m_value;

    // Operations
    @Override
    public boolean booleanValue() {
        return m_value;
    }

    /**
     * The numeric getters all map true to 1 and false to 0, so a boolean turns into a number
     * without loss.
     */
    @Override
    public byte byteValue() {
        return m_value ? (byte) 1 : (byte) 0;
    }

    @Override
    public char charValue() {
        return m_value ? (char) 1 : (char) 0;
    }

    @Override
    public double doubleValue() {
        return m_value ? 1.0 : 0.0;
    }

	@Override
    public float floatValue() {
		return m_value ? (float) 1.0 : (float) 0.0;
	}
    
    @Override
    public int intValue() {
        return m_value ? 1 : 0;
    }

    @Override
    public long longValue() {
        return m_value ? (long) 1 : (long) 0;
    }

    @Override
    public short shortValue() {
        return m_value ? (short) 1 : (short) 0;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + m_value + "]";
    }
}
