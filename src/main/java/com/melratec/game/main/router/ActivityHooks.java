/*
 * Public face of ActivityCallbacks, through which code outside the package calls Router.
 */
package com.melratec.game.main.router;

public interface ActivityHooks extends ActivityCallbacks {
}
