/*
 * A ScreenHolder subclass that declares no members of its own.
 */
package com.melratec.game.main.page.main;

import com.melratec.game.main.router.ScreenHolder;

public final class HomePageHost extends ScreenHolder {

}
