/*
 * Pairs a numeric error code with a message; since it extends Error, callers need not declare or
 * catch it.
 */
package com.ralvivio.javaidl;

import java.io.Serializable;

/**
* Exceptions for JIDL methods
*
*/
public class JIDLException extends Error implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long m_iErrCode;

	public long getErrorCode() { return m_iErrCode; }

    /**
     * JIDLObject throws it with code -1 when createObject runs after destroyObject.
     */
    protected JIDLException(long iErrCode, String sMsg) {
		super(sMsg);
		m_iErrCode = iErrCode;
    }
	
    public String toString() {
        return getClass().getName() + "[iErr=" + m_iErrCode +
			" sMsg=" + getMessage() + "]";
    }
}
