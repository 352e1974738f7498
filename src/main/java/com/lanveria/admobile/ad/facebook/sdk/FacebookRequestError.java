package com.lanveria.admobile.ad.facebook.sdk;

/**
 * The error a Facebook request got back, as FacebookServiceException keeps it.
 */
public final class FacebookRequestError {
}
