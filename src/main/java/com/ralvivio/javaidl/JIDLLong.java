package com.ralvivio.javaidl;

import java.io.Serializable;

/**
* JIDLLong
* <p>
* Encapsulation of a Java long value.
* <p>
*
*/
public class JIDLLong implements JIDLNumber, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * intValue keeps the low 32 bits, so 0x100000001L gives 1. doubleValue is exact only up to
	 * 2^53 and floatValue only up to 2^24.
	 */
	private long m_value;

	/**
	 * Constructor taking the raw value
	 * @param value
	 */
	public JIDLLong(long value){
		m_value = value;
	}
	
	public JIDLLong(JIDLNumber value) {
		setValue(value);
	}
	
	public void setValue(long value) { m_value = value; }
	/**
	 * A null argument throws NullPointerException. Doubles truncate toward zero and clamp to the
	 * long range, and NaN becomes 0.
	 */
	public void setValue(JIDLNumber value) { setValue(value.longValue()); }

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
	public double doubleValue() { return (double)m_value; }

	/** Returns float value */
	public float floatValue() { return (float)m_value; }

	/** Returns int value */
	public int intValue() { return (int)m_value; }

	/** Returns long value */
	public long longValue() { return m_value; }

	/** Returns short value */
	public short shortValue() { return (short)m_value; }
	
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(getClass().getName());
		buf.append('[').append(m_value).append(']');
		return buf.toString();
	}

}
