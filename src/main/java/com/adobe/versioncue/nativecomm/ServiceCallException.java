package com.adobe.versioncue.nativecomm;

/**
 * Failure of a service call, with the reason code sent to the client.
 */
public class ServiceCallException extends NativeCommException
{
    /** Reason code of the failure. */
    private final String reasonCode;

    /** Creates the exception with its reason code and message. */
    public ServiceCallException(final String reasonCode, final String message)
    {
        super(message);
        // The test expects this code to reach the client as errReason, with the message as errWhy.
        this.reasonCode = reasonCode;
    }

    /** Returns the reason code of the failure. */
    public String reasonCode()
    {
        return this.reasonCode;
    }
}
