package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * Class to represent an IDL array when it is passed between Java and IDL.
 *
 */
public class JIDLArray implements Serializable {
    // Constants
    private static final long serialVersionUID = 1L;

    // Construction & overrides

    /**
     * Construct the array value with an initial value.
     *
     * @param initialval The initial value.
     */
    public JIDLArray(Object initialval) {
        // The plain Object overload is chosen here, even when a JIDLArray is passed, so such an
        // argument is stored as the wrapper itself and not unwrapped.
        setValue(initialval);
    }

    /**
     * Set the array value.
     *
     * @param val Array value to set.
     */
    public void setValue(JIDLArray val) {
        // Shares the other array's object reference and does not copy it; a null argument throws
        // NullPointerException.
        m_value = val.getValue();
    }

    /**
     * Set the array value.
     *
     * @param val value to set.
     */
    public void setValue(Object val) {
        // Any object, null included, is accepted without checking that it is an array.
        m_value = val;
    }

    // Getter/setter methods

    /**
     * Return the array value.
     *
     * @return Returns the array value.
     */
    public Object arrayValue() {
        return getValue();
    }

    /**
     * Return the actual array object.
     *
     * @return the actual array object.
     */
    public Object getValue() {
        return m_value;
    }

    /**
     * Return the actual array object's class name.
     *
     * @return the actual array object's class name
     */
    public String getClassName() {
        // Throws NullPointerException when the stored value is null.
        return m_value.getClass().getName();
    }

    // Attributes

    /**
     * The actual array object.
     */
    private Object m_value;

    // Operations
    @Override
    public String toString() {
        // Relies on the held object's own toString; for Java arrays this prints a type and hash,
        // not the elements.
        return getClass().getName() + "[obj=" + m_value + "]";
    }
}
