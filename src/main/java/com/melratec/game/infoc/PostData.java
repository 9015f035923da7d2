/*
 * Holds one payload to send, with its bytes, timestamp, tag and flag.
 */
package com.melratec.game.infoc;

//待发的数据包
public final class PostData
{
    byte[] data = null;
    long timestamp;
    String tag = null;
    boolean flag = false;
}
