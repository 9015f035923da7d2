/*
 * Fixes the type number at 1 for typed beans of this kind.
 */
package com.melratec.game.main.page.main.adapter.bean;

public final class KindOneBean extends TypedBean{
    @Override
    public final int getType() {
        return 1;
    }
}
