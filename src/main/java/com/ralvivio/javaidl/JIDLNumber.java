package com.ralvivio.javaidl;

/**
 * Common interface of the representations of IDL's scalar types, so that they can be treated
 * polymorphically and converted into each other.
 */
public interface JIDLNumber
{
   /**
    * setValue takes any JIDLNumber, so one scalar type can be assigned from another.
    */
   public void setValue(JIDLNumber val);

   public boolean booleanValue();
   public byte byteValue();
   public char charValue();
   public double doubleValue();
   public float floatValue();
   public int intValue();
   public long longValue();
   public short shortValue();
}
