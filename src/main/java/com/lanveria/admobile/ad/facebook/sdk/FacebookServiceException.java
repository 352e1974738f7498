package com.lanveria.admobile.ad.facebook.sdk;

/**
 * Represents an error response sent by the Facebook service.
 */
public class FacebookServiceException extends FacebookException {
    /**
     * Fixed serialization version; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor and never reassigned afterwards.
     */
    private final FacebookRequestError error;

    public FacebookServiceException(FacebookRequestError error, String message) {
        super(message);
        this.error = error;
    }
}
