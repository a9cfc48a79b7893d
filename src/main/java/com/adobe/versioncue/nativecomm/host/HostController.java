package com.adobe.versioncue.nativecomm.host;

import com.adobe.versioncue.internal.nativecomm.host.ConnectionHandler;
import com.adobe.versioncue.nativecomm.io.StreamSerializer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the request handlers, by method name, and the start of the host.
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
        // A later registration of the same method replaces the earlier one. A null method or
        // handler throws NullPointerException, because ConcurrentHashMap takes no nulls.
        HANDLERS.put(method, handler);
    }

    /** Returns the handler of a method, or null if none is registered. */
    public static IRequestHandler getHandler(final String method)
    {
        return HANDLERS.get(method);
    }

    /** Serves native clients on the loopback address at the port given as the first argument. */
    public static void main(final String[] args) throws IOException
    {
        // args[0] must be a decimal port, or this throws. Binding to loopback admits only local
        // clients. 50 is the backlog of pending connections.
        serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
    }

    /** Accepts connections until the server socket is closed; each gets its own handler thread. */
    public static void serve(final ServerSocket server) throws IOException
    {
        while (true)
        {
            // Blocks until a client connects. Closing the server socket makes this throw, which is
            // the only way out of the loop.
            final Socket socket = server.accept();
            // Each connection gets its own thread, so a slow client never holds up accept.
            new ConnectionHandler(new StreamSerializer(socket.getInputStream(), socket.getOutputStream())).start();
        }
    }
}
