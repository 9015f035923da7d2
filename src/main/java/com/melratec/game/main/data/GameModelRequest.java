package com.melratec.game.main.data;

import g.c.o;

import java.util.List;

/**
 * 游戏数据
 */
public interface GameModelRequest {

    /**
     * Relative path, so the final address depends on the base the service is built with.
     */
    @o(a = "index.html")
    g.b_2<List<Object>> getGameModels();
}
