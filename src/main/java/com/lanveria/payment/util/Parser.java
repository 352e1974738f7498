/*
 * Generic single-method converter from type From to type To.
 */
package com.lanveria.payment.util;

public interface Parser<From,To> {
	To parse(From from);
}
