package com.adobe.versioncue.nativecomm.msg;

import com.adobe.versioncue.nativecomm.NativeCommException;

/**
 * A message that does not have the expected form.
 */
public class BadMessageException extends NativeCommException
{
    /** Creates the exception with its message. */
    public BadMessageException(final String message)
    {
        // Clients get it under errReason ncomm.badMessage, with the message as errWhy.
        super(message);
    }
}
