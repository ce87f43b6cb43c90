package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * An instance of this class is thrown when IDL is busy and cannot handle the
 * request.
 * 
 */
public class JIDLBusyException extends JIDLException implements
        Serializable {
    // Constants
    private static final long serialVersionUID = 1L;

    // Construction & overrides
    protected JIDLBusyException(long errCode, java.lang.String errMsg) {
        // Callers can catch this type to tell that IDL was busy, which is different from the
        // operation failing or being aborted.
        super(errCode, errMsg);
    }
}
