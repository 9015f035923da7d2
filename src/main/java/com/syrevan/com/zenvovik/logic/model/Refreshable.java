/*
 * Single-method contract for anything that can reload its content on request.
 */
package com.syrevan.com.zenvovik.logic.model;

public interface Refreshable {

    void refresh();
}
