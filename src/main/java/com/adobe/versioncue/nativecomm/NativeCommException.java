package com.adobe.versioncue.nativecomm;

/**
 * Failure of a native communication request.
 */
public class NativeCommException extends Exception
{
    /** Creates the exception with its message. */
    public NativeCommException(final String message)
    {
        // Base type of the failures a request handler may throw.
        super(message);
    }
}
