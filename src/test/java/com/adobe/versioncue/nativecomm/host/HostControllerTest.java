/*
 * Drives the host end to end: a daemon thread runs HostController.serve on a loopback socket bound
 * to a free port, and each test connects StreamSerializer clients to it. call writes [method,
 * {name}], reads one reply and returns its text form, [status, results], for comparison. The
 * handlers go into the static registry once for the whole class: one greeting handler and three
 * that put a partial result, then throw. stop closes the socket, which ends the accept loop.
 */
package com.adobe.versioncue.nativecomm.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adobe.versioncue.internal.nativecomm.host.ConnectionHandler;
import com.adobe.versioncue.nativecomm.NativeCommException;
import com.adobe.versioncue.nativecomm.ServiceCallException;
import com.adobe.versioncue.nativecomm.io.StreamSerializer;
import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCList;
import com.adobe.versioncue.nativecomm.msg.NCMap;
import com.adobe.versioncue.nativecomm.msg.NCNull;
import com.adobe.versioncue.nativecomm.msg.NCString;
import com.adobe.versioncue.nativecomm.msg.NCType;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests of the host's jobs, through its accept loop on a free loopback port.
 */
public class HostControllerTest
{
    /** A failure of no special kind. */
    private static final NativeCommException OTHER = new NativeCommException("other") { };

    /** The host's server socket. */
    private static ServerSocket server;

    /** Registers the handlers and starts the host. */
    @BeforeClass
    public static void start() throws IOException
    {
        HostController.registerHandler("greet", new IRequestHandler()
        {
            @Override
            public void handle(final IRequest request)
            {
                // NCString.toString returns the bare value, so the name a gives Hello a; a missing
                // name would give Hello null.
                request.getResults().put("greeting", "Hello " + request.getParams().get("name"));
            }
        });
        // The replies that answersFailures expects lack the partial entry these handlers put, so a
        // failure must replace the results.
        HostController.registerHandler("service", failing(new ServiceCallException("code", "why")));
        HostController.registerHandler("bad", failing(new BadMessageException("bad")));
        HostController.registerHandler("other", failing(OTHER));
        // Port 0 lets the system pick a free port, which connect reads back; binding to loopback
        // matches main.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // serve returns only by throwing, which happens when stop closes the socket
                    // under a blocked accept.
                    HostController.serve(server);
                }
                catch (final IOException e)
                {
                    // The server socket was closed.
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the host. */
    @AfterClass
    public static void stop() throws IOException
    {
        server.close();
    }

    /** Requests of several open connections are answered, each connection in order. */
    @Test
    public void servesSeveralClientsInOrder() throws Exception
    {
        final StreamSerializer first = connect();
        final StreamSerializer second = connect();
        // Both connections stay open and are used in turn, so the second one is answered only if
        // connections are served concurrently; otherwise this read would wait out the 5-second
        // socket timeout.
        assertEquals("[0, {greeting=Hello a}]", call(first, "greet", "a"));
        assertEquals("[0, {greeting=Hello b}]", call(second, "greet", "b"));
        assertEquals("[0, {greeting=Hello c}]", call(first, "greet", "c"));
    }

    /** An unsupported method and each kind of handler failure get status 1 on an open connection. */
    @Test
    public void answersFailures() throws Exception
    {
        final StreamSerializer client = connect();
        assertEquals("[1, {errReason=ncomm.noHandler, errWhy=Unsupported request: none}]", call(client, "none", "a"));
        assertEquals("[1, {errReason=code, errWhy=why}]", call(client, "service", "a"));
        // A handler's BadMessageException becomes ncomm.badMessage, and a ServiceCallException
        // keeps its own reason code; any other failure falls back to its class name, which is read
        // from OTHER at runtime.
        assertEquals("[1, {errReason=ncomm.badMessage, errWhy=bad}]", call(client, "bad", "a"));
        assertEquals("[1, {errReason=" + OTHER.getClass().getName() + ", errWhy=other}]", call(client, "other", "a"));
    }

    /** A malformed request or a null ends its connection without a reply; the host serves on. */
    @Test
    public void malformedRequestOrNullEndsTheConnection() throws Exception
    {
        // A lone string is not a request list, and a null is only a type byte; for each, the host
        // is expected to close the socket without replying.
        for (final NCType value : new NCType[] {new NCString("greet"), new NCNull()})
        {
            final StreamSerializer client = connect();
            client.write(value);
            client.flush();
            try
            {
                // The read should reach the end of the stream and throw EOFException; any reply
                // reaches fail instead, and silence becomes a SocketTimeoutException that errors
                // the test.
                fail("replied " + client.read());
            }
            catch (final EOFException e)
            {
                // The host closed the connection.
            }
        }
        // A fresh connection after the two closed ones shows that the accept loop kept running.
        assertEquals("[0, {greeting=Hello d}]", call(connect(), "greet", "d"));
    }

    /** With tracing on, the method, handler, parameters, results and duration are logged. */
    @Test
    public void tracesRequests() throws Exception
    {
        final StringBuffer log = new StringBuffer();
        final Logger logger = Logger.getLogger(ConnectionHandler.class.getName());
        // Level ALL lets through FINEST records, the level the stub Logger uses for trace; the
        // logger name matches the one it wraps for ConnectionHandler.
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler()
        {
            @Override
            public void publish(final LogRecord record)
            {
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        });
        call(connect(), "greet", "e");
        // Duration is matched only as a prefix, since the elapsed time differs from run to run.
        for (final String line : new String[] {"Ncomm: greet, Handler: " + HostController.getHandler("greet").getClass().getName(),
            "Ncomm: greet Parameters:\n{name=e}", "Ncomm: greet Results:\n{greeting=Hello e}", "Duration: "})
        {
            assertTrue(log.toString(), log.toString().contains(line));
        }
    }

    /** Returns a handler that puts a result, then throws the failure. */
    private static IRequestHandler failing(final NativeCommException failure)
    {
        return new IRequestHandler()
        {
            @Override
            public void handle(final IRequest request) throws NativeCommException
            {
                request.getResults().put("partial", "x");
                throw failure;
            }
        };
    }

    /** Connects a client to the host. */
    private static StreamSerializer connect() throws IOException
    {
        final Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
        // A 5000 ms read timeout turns a missing reply into an exception instead of a hang.
        socket.setSoTimeout(5000);
        return new StreamSerializer(socket.getInputStream(), socket.getOutputStream());
    }

    /** Sends the request [method, {name}] and returns the reply as text. */
    private static String call(final StreamSerializer client, final String method, final String name) throws Exception
    {
        final NCMap params = new NCMap();
        params.put("name", name);
        final NCList request = new NCList(2);
        request.add(new NCString(method));
        request.add(params);
        client.write(request);
        client.flush();
        // The reply's toString joins the text of NCList, NCInteger and NCMap: status 0 with
        // results {greeting=Hello a} gives [0, {greeting=Hello a}].
        return client.read().toString();
    }
}
