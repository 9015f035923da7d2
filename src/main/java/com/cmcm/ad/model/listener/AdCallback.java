/*
 * Empty generic interface; it declares no methods for implementers.
 */
package com.cmcm.ad.model.listener;

public interface AdCallback<T> {
}
