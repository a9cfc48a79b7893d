package com.adobe.versioncue.nativecomm.host;

import com.adobe.versioncue.nativecomm.msg.NCMap;

/**
 * A request of a native client, as its handler sees it.
 */
public interface IRequest
{
    /** Returns the method name. */
    String getMethod();

    /** Returns the parameters. */
    NCMap getParams();

    /** Returns the results, which the handler fills. */
    NCMap getResults();
}
