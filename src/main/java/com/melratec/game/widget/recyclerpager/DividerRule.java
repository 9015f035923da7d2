/*
 * Per-position rules telling PageDividerDecoration which divider edges to reserve.
 */
package com.melratec.game.widget.recyclerpager;

public interface DividerRule {
    boolean hasRightDivider(int position);

    boolean hasBottomDivider(int position);

    boolean hasNoDivider(int position);
}
