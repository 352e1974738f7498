package com.lanveria.admobile.ad.facebook.sdk;

/**
 * Provides explicit control over the logging of messages.
 */
public enum LoggingBehavior {
    /**
     * Includes key user requests and parameters in the logger.
     */
    REQUESTS,
    /**
     * Includes additional requests and parameters in the logger. This is primarily useful for debugging.
     */
    INCLUDE_ACCESS_TOKENS,
    /**
     * Includes raw HTTP requests and response bodies.
     */
    INCLUDE_RAW_RESPONSES,
    /**
     * Enables logging output in connection with the cache.
     */
    CACHE,
    /**
     * Enables logging of app events.
     */
    APP_EVENTS,
    /**
     * Enables logging of application developer errors.
     */
    DEVELOPER_ERRORS;

    /**
     * Alias of APP_EVENTS.
     * 
     * @deprecated Use APP_EVENTS instead.
     */
    @Deprecated
    public static final LoggingBehavior INSIGHTS = LoggingBehavior.APP_EVENTS;
}
