package com.adobe.versioncue.internal.nativecomm.host;

import com.adobe.versioncue.nativecomm.NativeCommException;
import com.adobe.versioncue.nativecomm.host.IRequest;
import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCList;
import com.adobe.versioncue.nativecomm.msg.NCMap;
import com.adobe.versioncue.nativecomm.msg.NCType;

/**
 * Information about request.
 */
public class RequestImpl implements IRequest
{
    /** Key of reason code. */
    private static final String ERR_CODE = "errReason";

    /** Full error message. */
    private static final String ERR_MSG = "errWhy";

    /** Request parameters. */
    private final NCMap params;

    /** Method name. */
    private final String method;

    /** Results. */
    private final NCMap results = new NCMap();

    /** Has the request succeeded or failed? */
    private boolean succeeded = true;

    /*------------------------------------------------------------*
     * CONSTRUCTOR
     *------------------------------------------------------------*/

    /**
     * Initialize.
     *
     * @param   method  Method.
     * @param   params  Parameters.
     */
    public RequestImpl(final String method, final NCMap params)
    {
        // These asserts only run with assertions enabled; otherwise a null passes through and
        // surfaces later in callers.
        assert method != null : "method != null";
        assert params != null : "params != null";

        this.method = method;
        this.params = params;
    }

    /*------------------------------------------------------------*
     * PUBLIC API
     *------------------------------------------------------------*/

    /**
     * Returns the parameters to the request.
     *
     * @return  The request parameters, the map will not be <code>null</code>
     */
    @Override
    public NCMap getParams()
    {
        return this.params;
    }

    /**
     * Returns the method of the request.
     *
     * @return  Method name
     */
    @Override
    public String getMethod()
    {
        return this.method;
    }

    /**
     * Returns the results of the request. These are used to store the results of the request, or reason code if the
     * request failed.
     *
     * @return  Request results. This will never be <code>null</code>.
     */
    @Override
    public NCMap getResults()
    {
        return this.results;
    }

    /**
     * Determine if the request has completed successfully.
     *
     * @return  <code>true</code> if request succeeded
     */
    public boolean succeeded()
    {
        return this.succeeded;
    }

    /**
     * Set the request as failed.
     *
     * @param reasonCode    The reason the request failed.
     */
    public void fail(final String reasonCode)
    {
        // Equivalent to failing with no message, so only errReason is stored.
        this.fail(reasonCode, null);
    }

    /**
     * Set the request as failed.
     *
     * @param reasonCode    The reason the request failed.
     * @param errMessage    A message indicating the reason of the error.
     */
    public void fail(final String reasonCode, final String errMessage)
    {
        // Once set, nothing in this class sets succeeded back to true; a later fail call only
        // replaces the error entries.
        this.succeeded = false;

        // Clearing first means a failed request carries only the error keys, never partial results
        // a handler put in before failing.
        this.results.clear();
        this.results.put(ERR_CODE, reasonCode);
        // The message key is left out when null, so readers must treat errWhy as optional while
        // errReason is always present after a failure.
        if (errMessage != null)
        {
            this.results.put(ERR_MSG, errMessage);
        }
    }

    /*------------------------------------------------------------*
     * (COMPARE)/HASHCODE/EQUALS/TOSTRING
     *------------------------------------------------------------*/

    /**
     * Returns a string representing the request.
     *
     * @return  String representing the request.
     */
    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();
            result.append("NComm.Request: ");
            result.append(this.method);
            result.append(' ');

        if (this.succeeded)
        {
            // Succeeded is the initial state, so a request that no handler touched is reported as
            // succeeded.
            result.append("Succeded");
        }
        else
        {
            result.append("Failed (err='");
            result.append(this.results.get(ERR_CODE));
            result.append("' msg='");
            // For a failure without a message this prints whatever the map returns for a missing
            // key.
            result.append(this.results.get(ERR_MSG));
            result.append('\'');
        }

        return result.toString();
    }

    /*------------------------------------------------------------*
     * FACTORY
     *------------------------------------------------------------*/

    /**
     * Create a {@link RequestImpl} object based on the <code>object</code> received over the wire.
     *
     * @param   object              Object received for request.
     * @return  {@link RequestImpl} object
     * @throws  NativeCommException If there is an error parsing the received request.
     */
    public static RequestImpl createRequest(final NCType object) throws NativeCommException
    {
        assert object != null : "object != null";

        // type 6 is a list
        if (object.getType() != 6)
        {
            // Anything that is not a list is rejected; the message embeds the received object's
            // string form.
            throw new BadMessageException("Invalid request: " + object);
        }

        final NCList list = (NCList) object;
        // A request needs at least the method name and the parameter map; extra elements beyond
        // index 1 are ignored.
        if (list.size() < 2)
        {
            throw new BadMessageException("Invalid request: " + object);
        }

        // Element 0 must be the method string and element 1 the parameter map; their getters
        // decide what happens on a wrong type.
        final String method = list.getString(0);
        final NCMap params = list.getMap(1);

        return new RequestImpl(method, params);
    }

}
