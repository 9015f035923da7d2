package com.melratec.game.infoc;

//通用Post
public interface Poster
{
    interface Callback2
    {
        /**
         * serverTime is the time value parsed from the server reply.
         */
        void onSuccess(long serverTime, PostData pdata);

        void onFailure(PostData pdata);
    }
}
