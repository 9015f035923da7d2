/*
 * Holds one eagerly created instance, reached only through its nested holder.
 */
package com.melratec.game.main.game.playing.client;

public final class ClientSingleton {

    private ClientSingleton() {

    }

    static final class InstanceHolder {
        static ClientSingleton instance = new ClientSingleton();
    }

}
