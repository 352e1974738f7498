package com.lanveria.admobile.ad.facebook.sdk;

/**
 * An error in the Facebook part; FacebookServiceException is the one the service sends back.
 */
public class FacebookException extends RuntimeException {
    /**
     * A fixed value keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
