package com.adobe.versioncue.nativecomm.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the request handlers, by method name.
 */
public final class HostController
{
    /** The handlers, read by every connection thread. */
    private static final Map<String, IRequestHandler> HANDLERS = new ConcurrentHashMap<String, IRequestHandler>();

    /** No instances. */
    private HostController()
    {
    }

    /** Registers the handler of a method. */
    public static void registerHandler(final String method, final IRequestHandler handler)
    {
        HANDLERS.put(method, handler);
    }

    /** Returns the handler of a method, or null if none is registered. */
    public static IRequestHandler getHandler(final String method)
    {
        return HANDLERS.get(method);
    }
}
