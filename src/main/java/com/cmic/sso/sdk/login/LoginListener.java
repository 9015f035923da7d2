/*
 * Declares an empty interface with no methods to implement.
 */
package com.cmic.sso.sdk.login;

public interface LoginListener {
}
