/*
 * Callback receiving one result, passed as a string parameter named json.
 */
package com.lanveria.payment.interfaces;

public interface IResult {
    public void onResult(String json);
}
