package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * Wraps a double for IDL calls. The narrowing getters use plain Java casts. byteValue of 300.7
 * truncates to 300 and then wraps to 44, and NaN converts to 0. booleanValue is true for NaN,
 * since only exact zero compares equal.
 */
public class JIDLDouble implements JIDLNumber, Serializable
{
	private static final long serialVersionUID = 1L;
	private double m_value;

	/**
	 * Constructor taking the raw value
	 * @param value
	 */
	public JIDLDouble(double value){
		m_value = value;
	}
	
	public JIDLDouble(JIDLNumber value) {
		setValue(value);
	}
	
	public void setValue(double value) { m_value = value; }
	/**
	 * A null argument throws NullPointerException. Long sources above 2^53 lose precision when
	 * converted to double.
	 */
	public void setValue(JIDLNumber value) { setValue(value.doubleValue()); }

	// Num ret types

	/** Returns true value is not zero. */
	public boolean booleanValue() { return m_value != 0; }

	/* (non-Javadoc)
	 * @see com.ralvivio.javaidl.JIDLNumber#byteValue()
	 */
	public byte byteValue() { return (byte)m_value; }

	/** Returns char value */
	public char charValue() { return (char)m_value; }

	/** Returns double value */
	public double doubleValue() { return m_value; }

	/** Returns float value */
	public float floatValue() { return (float)m_value; }

	/** Returns int value */
	public int intValue() { return (int)m_value; }

	/** Returns long value */
	public long longValue() { return (long)m_value; }

	/** Returns short value */
	public short shortValue() { return (short)m_value; }
	
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(getClass().getName());
		buf.append('[').append(m_value).append(']');
		return buf.toString();
	}

}
