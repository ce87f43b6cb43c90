package com.ralvivio.javaidl;

import java.io.Serializable;

/**
* JIDLInteger
* <p>
* Encapsulation of an IDL long.
* <p>
*
*/
public class JIDLInteger implements JIDLNumber, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The narrowing getters keep only the low bits, so shortValue of 70000 is 4464 and byteValue
	 * of 200 is -56. floatValue loses precision above 2^24.
	 */
	private int m_value;

	/**
	 * Constructor taking the raw value
	 * @param value
	 */
	public JIDLInteger(int value){
		m_value = value;
	}
	
	public JIDLInteger(JIDLNumber value) {
		setValue(value);
	}
	
	public void setValue(int value) { m_value = value; }
	/**
	 * A null argument throws NullPointerException. Doubles truncate toward zero and clamp to the
	 * int range, so 3e10 becomes Integer.MAX_VALUE. Longs keep only their low 32 bits.
	 */
	public void setValue(JIDLNumber value) { setValue(value.intValue()); }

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
	public int intValue() { return m_value; }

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
