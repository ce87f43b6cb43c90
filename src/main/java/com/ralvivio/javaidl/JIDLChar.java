/*
 * Wraps a char as a mutable JIDLNumber, giving every numeric view through plain Java casts.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

public class JIDLChar implements JIDLNumber, Serializable
{
  private char m_value;
  private static final long serialVersionUID = 1L;
  
  public JIDLChar(char value)
  {
    m_value = value;
  }
  public JIDLChar(JIDLNumber value)
  {
    setValue(value);
  }
  public void setValue(char value)
  {
    m_value  = value;  
  }
  public void setValue(JIDLNumber value)
  {
    // Takes the other number's charValue, so a null argument throws NullPointerException.
    setValue(value.charValue());
  }
  public boolean booleanValue()
  {
    // True for any non-zero character.
    return (m_value != 0);
  }
  public byte byteValue()
  {
    // Keeps only the low 8 bits: char 321 gives byte 65.
    return (byte)m_value;
  }
  public char charValue()
  {
    return m_value;
  }
  public double doubleValue()
  {
    return (double)m_value;
  }
  public float floatValue()
   {    return (float)m_value;     }
  public 
  int intValue()
   {    return (int)m_value;     }
  public long longValue()
   {    return (long)m_value;     }
  public short shortValue()
   {    return (short)m_value;    }
  public String toString()
  {   return getClass().getName() + "[" + m_value+"]";}
}
