/*
 * Runtime-retained annotation carrying one required string value, readable through reflection.
 */
package com.lanveria.admobile.ad.facebook.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyName {
    String value();
}
