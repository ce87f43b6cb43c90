package com.ralvivio.javaidl;

import java.io.Serializable;

/**
* JIDLFloat
* <p>
* Encapsulation of an IDL float.
* <p>
*
*/
public class JIDLFloat implements JIDLNumber, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The narrowing getters use Java casts: intValue of -3.9f is -3 and NaN gives 0. booleanValue
	 * is true for NaN, since only exact zero is false.
	 */
	private float m_value;

	public JIDLFloat(float value){
		m_value = value;
	}
	
	public JIDLFloat(JIDLNumber value) {
		setValue(value);
	}
	
	public void setValue(float value) { m_value = value; }
	/**
	 * A null argument throws NullPointerException. Ints above 2^24 do not survive, so 16777217 is
	 * stored as 16777216.
	 */
	public void setValue(JIDLNumber value) { setValue(value.floatValue()); }

	// Num ret types

	/** Returns true value is not zero. */
	public boolean booleanValue() { return m_value != 0; }

	/** Returns byte value */
	public byte byteValue() { return (byte)m_value; }

	/** Returns char value */
	public char charValue() { return (char)m_value; }

	/** Returns double value */
	public double doubleValue() { return (double)m_value; }

	/** Returns float value */
	public float floatValue() { return m_value; }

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
