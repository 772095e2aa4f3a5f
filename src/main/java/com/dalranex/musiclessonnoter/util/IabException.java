package com.dalranex.musiclessonnoter.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Wraps the response code and message in a new IabResult.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null, because its message becomes this exception's message.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        // The result is kept so callers can read the response code through getResult().
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
