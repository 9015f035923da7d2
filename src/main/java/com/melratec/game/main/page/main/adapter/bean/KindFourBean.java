/*
 * Fixes the type number at 4 for typed beans of this kind.
 */
package com.melratec.game.main.page.main.adapter.bean;

public final class KindFourBean extends TypedBean {
    @Override
    public final int getType() {
        return 4;
    }
}
