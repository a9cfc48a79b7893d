/*
 * Serves one client connection on its own daemon thread, or on the caller's thread if run() is
 * called directly. run() reads messages from the serializer in a loop and turns each one into a
 * RequestImpl. It then dispatches the request by method name to a handler from HostController and
 * writes back a two-element reply list. Failures thrown by the handler are recorded in the
 * request's results rather than ending the loop. When the loop ends for any reason, the serializer
 * is disposed and the finalizer runs.
 */
package com.adobe.versioncue.internal.nativecomm.host;

import com.adobe.csi.core.logging.Logger;
import com.adobe.versioncue.nativecomm.NativeCommException;
import com.adobe.versioncue.nativecomm.ServiceCallException;
import com.adobe.versioncue.nativecomm.host.HostController;
import com.adobe.versioncue.nativecomm.host.IRequestHandler;
import com.adobe.versioncue.nativecomm.io.ISerializer;
import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCList;
import com.adobe.versioncue.nativecomm.msg.NCMap;
import com.adobe.versioncue.nativecomm.msg.NCNull;
import com.adobe.versioncue.nativecomm.msg.NCType;

import java.io.EOFException;
import java.io.IOException;

/**
 * Handler for a connection. One per connection.
 */
public class ConnectionHandler implements Runnable
{
    /** Enable/disable debugging support. */
    private static final boolean DO_TRACE = Boolean.getBoolean("adfs.traceNComm");

    /**
     * String used to define this bundle.
     */
    static final String BUNDLE_ID = "com.adobe.versioncue.nativecomm.host";

    /**
     * To trace method names and handler names (very tiny).
     */
    static final String TRACING_OPTION_REQ_METHOD = BUNDLE_ID + "/request/name";

    /**
     * To print parameters and results of each request (this can possibly be very long).
     */
    static final String TRACING_OPTION_REQ_PARAM = BUNDLE_ID + "/request/parameter";

    /** The next available number for request handler naming. */
    private static int nextHandlerId = 0;

    /** Log destination for connection handler. */
    private static final Logger LOGGER = Logger.getLogger(ConnectionHandler.class);

    /**
     * Status codes that open each reply list; the request's results map follows as the second
     * element.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_ERROR = 1;

    /** The thread this handler runs on. */
    private final Thread thread = new Thread(this, createHandlerName());

    /** Serializer for the connection. */
    private final ISerializer serializer;

    /** Operation run on close. Run regardless of success or failure. */
    private final Runnable finalizer;

    public ConnectionHandler(final ISerializer serializer)
    {
        // Default finalizer does nothing, so run() can call finalizer.run() without a null check.
        this(serializer, new Runnable() {
            @Override public void run() { }
        });
    }

    public ConnectionHandler(final ISerializer serializer, final Runnable finalizer)
    {
        // As a daemon thread, an open connection does not keep the JVM from exiting.
        this.thread.setDaemon(true);

        this.serializer = serializer;
        this.finalizer = finalizer;
    }

    /**
     * Starts handling of this connection. If you want to run in same thread as caller, use Runnable.run().
     */
    public void start()
    {
        this.thread.start();
    }

    /*
     * Handler main function: reads and answers requests until the connection ends.
     */
    public void run()
    {
        try
        {
            while (true)
            {
                final NCType object = this.serializer.read();
                // An NCNull read marks the end of input; returning still passes through the
                // finally block, so cleanup happens.
                if (object instanceof NCNull)
                {
                    return;
                }

                long startTime = 0;
                // This call sits outside the inner try, so a BadMessageException from a malformed
                // message reaches the outer catch instead and ends the connection.
                final RequestImpl request = RequestImpl.createRequest(object);
                try
                {
                    final IRequestHandler handler = HostController.getHandler(request.getMethod());
                    // tracing API
                    this.handleTracingStart(request, handler);

                    // Set after the start trace, so the logged duration covers only handler
                    // dispatch and execution.
                    startTime = System.currentTimeMillis();
                    if (handler != null)
                    {
                        handler.handle(request);
                    }
                    else
                    {
                        // Marking the request failed means the client still gets a reply, with
                        // errReason "ncomm.noHandler", instead of no answer.
                        request.fail("ncomm.noHandler", "Unsupported request: " + request.getMethod());
                        LOGGER.warn("Received unsupported request: " + request.getMethod());
                    }
                }
                catch (final ServiceCallException e)
                {
                    // A ServiceCallException supplies its own reason code, which passes through to
                    // the client unchanged.
                    request.fail(e.reasonCode(), e.getMessage());
                }
                catch (final BadMessageException e)
                {
                    request.fail("ncomm.badMessage", e.getMessage());
                    LOGGER.error("Received invalid request: " + request.getMethod() + " / " + request.getParams() + " - " + e.getMessage());
                }
                catch (final NativeCommException e)
                {
                    // For other NativeCommExceptions, the fully qualified exception class name
                    // serves as the reason code.
                    request.fail(e.getClass().getName(), e.getMessage());
                }

                // tracing API
                this.handleTracingEnd(request, startTime);

                // Every request that gets this far receives exactly one reply. An IOException
                // while writing escapes to the outer catch and closes the connection.
                write(request);
            }
        }
        catch (final EOFException e)
        {
            LOGGER.trace("Client connection '" + this.thread.getName() + "' closed!!");
        }
        catch (final Exception e)
        {
            LOGGER.error("Caught exception", e);
        }
        finally
        {
            // Runs whether the loop ended through NCNull, EOF or another exception, so the
            // serializer is released before the finalizer runs.
            this.serializer.dispose();
            this.finalizer.run();
        }
    }

    private void write(final RequestImpl request) throws IOException
    {
        assert request != null : "result != null";

        final NCList result = new NCList(2);
        // A request failed with "ncomm.noHandler" for method "foo" produces [1, {errReason:
        // "ncomm.noHandler", errWhy: "Unsupported request: foo"}].
        result.add(request.succeeded () ? RESULT_SUCCESS : RESULT_ERROR);
        result.add(request.getResults());

        this.serializer.write(result);
        // The flush pushes the reply out before the next blocking read, so the client does not
        // wait on buffered output.
        this.serializer.flush();
    }

    private static synchronized String createHandlerName()
    {
        // Synchronized so that handlers built concurrently still get distinct names: the first is
        // ConnectionHandler-0, the next ConnectionHandler-1.
        return "ConnectionHandler-" + nextHandlerId++;
    }

    private void handleTracingStart(final RequestImpl request, final IRequestHandler handler)
    {
        final String methodName = request.getMethod();

        // tracing API
        if (this.isTraceOptionSet(TRACING_OPTION_REQ_METHOD))
        {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("Ncomm: ");
            buffer.append(methodName);
            buffer.append(", Handler: ");
            // The handler is null when no handler is registered for the method; the trace still
            // records the request.
            if (handler == null)
            {
                buffer.append("<null>");
            }
            else
            {
                buffer.append(handler.getClass().getName());
            }
            Logger.getLogger(ConnectionHandler.class).debug(buffer);
        }
        // tracing API
        if (this.isTraceOptionSet(TRACING_OPTION_REQ_PARAM))
        {
            this.printNCMap(Logger.getLogger(ConnectionHandler.class), request.getParams(), request.getMethod(), "Parameters");
        }
    }

    private void handleTracingEnd(final RequestImpl request, final long startTime)
    {
        // tracing API
        if (this.isTraceOptionSet(TRACING_OPTION_REQ_PARAM))
        {
            this.printNCMap(Logger.getLogger(ConnectionHandler.class), request.getResults(), request.getMethod(), "Results");
            // startTime is still 0 if an exception skipped its assignment, which would make the
            // interval the full epoch time.
            final long interval = System.currentTimeMillis() - startTime;
            Logger.getLogger(ConnectionHandler.class).trace("Duration: " + interval + " ms");
        }
    }

    private void printNCMap(final Logger logger, final NCMap map, final String methodName, final String prefix)
    {
        final StringBuilder buffer = new StringBuilder();
            buffer.append("Ncomm: ");
            buffer.append(methodName);
            buffer.append(" ");
            buffer.append(prefix);
            buffer.append(":\n");
            // The whole map goes through toString, so large parameter or result maps produce long
            // trace entries.
            buffer.append(map.toString());
        logger.trace(buffer);
    }

    private boolean isTraceOptionSet(final String traceOptionId)
    {
        // Both tracing options resolve to the single DO_TRACE flag, which is read once at class
        // load from the adfs.traceNComm system property.
        return DO_TRACE;
    }

}
