/*
 * Checks how RequestImpl turns a received value into a request and how fail rewrites a request's
 * results. Values of the wrong shape must raise BadMessageException, and a list of a method string
 * and a params map must be accepted. After fail, the results must hold only the error entries,
 * with any earlier results or earlier failure gone.
 */
package com.adobe.versioncue.internal.nativecomm.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCList;
import com.adobe.versioncue.nativecomm.msg.NCMap;
import com.adobe.versioncue.nativecomm.msg.NCString;
import com.adobe.versioncue.nativecomm.msg.NCType;

import org.junit.Test;

/**
 * Tests of RequestImpl's parsing and failure rules.
 */
public class RequestImplTest
{
    /** Only a list of a method string and a params map is a request. */
    @Test
    public void createRequestTakesOnlyMethodAndParams() throws Exception
    {
        final NCMap params = new NCMap();
        // The rejected shapes are a bare map, a list with only a method, a list whose first
        // element is a map, and a list whose second element is a string instead of a map.
        for (final NCType bad : new NCType[] {params, list(new NCString("m")), list(params, params), list(new NCString("m"), new NCString("p"))})
        {
            try
            {
                RequestImpl.createRequest(bad);
                // fail throws an AssertionError, which is not a BadMessageException, so it escapes
                // the catch below and fails the test.
                fail("accepted " + bad);
            }
            catch (final BadMessageException e)
            {
                // expected
            }
        }
        final RequestImpl request = RequestImpl.createRequest(list(new NCString("m"), params));
        assertEquals("m", request.getMethod());
        // NCMap does not override equals, so this passes only if the request holds the very map it
        // was given.
        assertEquals(params, request.getParams());
    }

    /** A failure replaces the results with errReason and, when given, errWhy. */
    @Test
    public void failReplacesResults()
    {
        final RequestImpl request = new RequestImpl("m", new NCMap());
        request.getResults().put("partial", "x");
        request.fail("code", "why");
        assertFalse(request.succeeded());
        // Comparing the text also checks order: NCMap keeps insertion order, so errReason must
        // come before errWhy, and partial must be gone.
        assertEquals("{errReason=code, errWhy=why}", request.getResults().toString());
        request.fail("other");
        assertEquals("{errReason=other}", request.getResults().toString());
        assertNull(request.getResults().get("errWhy"));
    }

    /** Returns a list of the values. */
    private static NCList list(final NCType... values)
    {
        final NCList list = new NCList(values.length);
        for (final NCType value : values)
        {
            list.add(value);
        }
        return list;
    }
}
