/*
 * Fixes the type number at 2 for typed beans of this kind.
 */
package com.melratec.game.main.page.main.adapter.bean;

public final class KindTwoBean extends TypedBean{
    @Override
    public final int getType() {
        return 2;
    }
}
