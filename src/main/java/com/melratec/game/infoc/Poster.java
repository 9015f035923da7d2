package com.melratec.game.infoc;

//通用Post
public interface Poster
{
    interface Callback2
    {
        /**
         * s is the time value parsed from the server reply.
         */
        void onSuccess(long s, PostData pdata);

        void onFailure(PostData pdata);
    }
}
