package com.melratec.game.main.data;

import g.c.f_2;
import g.c.x;

import java.io.File;

/**
 * One endpoint, driven entirely by the url string each caller passes in.
 */
public interface DownLoadApi {
    @f_2
    g.b_2<File> download(@x String url);
}
