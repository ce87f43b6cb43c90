package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * Class to represent an IDL byte when it is passed between Java and IDL. It
 * implements the JIDLNumber interface so that it can be treated polymorphically
 * with the other representations of IDL's scalar types.
 * 
 */
public class JIDLByte implements JIDLNumber, Serializable {
    // Constants
    private static final long serialVersionUID = 1L;

    // Construction & overrides

    /**
     * Construct the byte value with an initial value.
     *
     * @param initialval the desired initial byte value.
     */
    public JIDLByte(byte initialval) {
        m_value = initialval;
    }

    /**
     * Construct the byte value with an initial value from an object that
     * implements the JIDLNumber interface.
     *
     * @param initialval the desired initial value.
     */
    public JIDLByte(JIDLNumber initialval) {
        // Narrows the source via its byteValue; for JIDLBoolean, true becomes 1.
        setValue(initialval);
    }

    // Getter/setter methods

    /**
     * Set the byte value.
     *
     * @param val byte value to set.
     */
    public void setValue(byte val) {
        m_value = val;
    }

    /**
     * Set the byte value by reading the value from an object that implements
     * the JIDLNumber interface.
     *
     * @param val value to set.
     */
    @Override
    public void setValue(JIDLNumber val) {
        setValue(val.byteValue());
    }

    // Attributes

    /**
     * The value formatted in the byte type.
     */
    private byte m_value;

    // Operations
    @Override
    public boolean booleanValue() {
        // Any nonzero value, negative ones included, counts as true.
        return m_value != 0;
    }

    @Override
    public byte byteValue() {
        return m_value;
    }

    /**
     * Sign extension applies: byte -1 becomes char 0xFFFF, not 255.
     */
    @Override
    public char charValue() {
        return (char) m_value;
    }

    /**
     * Widening keeps the sign, so a stored -1 reads back as -1 in every wider numeric type.
     */
    @Override
    public double doubleValue() {
        return (double) m_value;
    }

	@Override
    public float floatValue() {
		return (float) m_value;
	}
    
	@Override
    public int intValue() {
        return (int) m_value;
    }

    @Override
    public long longValue() {
        return (long) m_value;
    }

    @Override
    public short shortValue() {
        return (short) m_value;
    }
	
    @Override
    public String toString() {
        return getClass().getName() + "[" + m_value + "]";
    }
}
