package com.adobe.versioncue.nativecomm.host;

import com.adobe.versioncue.nativecomm.NativeCommException;

/**
 * Serves the requests of one method.
 */
public interface IRequestHandler
{
    /** Reads the parameters of the request and fills its results. */
    void handle(IRequest request) throws NativeCommException;
}
