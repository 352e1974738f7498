/*
 * Holds two public string constants that identify this SDK build.
 */
package com.lanveria.admobile.ad.facebook.sdk;

final class FacebookSdkVersion {
    public static final String BUILD = "3.5.2";

    public static final String MIGRATION_BUNDLE = "fbsdk:20130708";
}
