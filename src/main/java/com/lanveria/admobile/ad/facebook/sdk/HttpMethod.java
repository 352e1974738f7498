package com.lanveria.admobile.ad.facebook.sdk;

/**
 * Describes the HTTP method used to send a Request to Facebook services.
 */
public enum HttpMethod {
    /**
     * Indicates that the GET HTTP method should be used when sending a Request to Facebook services.
     */
    GET,
    /**
     * Indicates that the POST HTTP method should be used when sending a Request to Facebook services.
     */
    POST,
    /**
     * Indicates that the DELETE HTTP method should be used when sending a Request to Facebook services.
     */
    DELETE
    ;
}
