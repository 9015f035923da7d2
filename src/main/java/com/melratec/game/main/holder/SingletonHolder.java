/*
 * Final class exposing only a public static field typed as itself, set nowhere here.
 */
package com.melratec.game.main.holder;

public final class SingletonHolder {
    public static SingletonHolder instance;
}
