/*
 * Abstract reporting facade. init starts asynchronous setup of InfocClient, and getInstance picks
 * the implementation: InfocManager's uploader when InfocManager.enabled is set, otherwise the
 * InfocClient singleton. Subclasses supply start, stop, report, batch reporting and flush.
 */
package com.melratec.game.infoc;

import android.content.Context;

import java.util.List;

public abstract class Infoc {
    public static void init(Context context, String cacheDir){
        InfocClient.initAsync(context, cacheDir);
    }

    /**
     * The choice is made on every call, so changing enabled changes which implementation later
     * callers receive.
     */
    public static Infoc getInstance(){
        if(InfocManager.enabled){
            return InfocManager.getInstance().uploader;
        }else{
            return InfocClient.getInstance();
        }
    }

    public interface SendListener {

    }
    public abstract void start();
    public abstract void stop();

    public abstract void report(final String fileName, final String content);
    public abstract void reportWithCallback(final String fileName, final String content, boolean immediate, final SendListener listener);

    protected abstract boolean reportBatch(final String fileName, final String head, final List<String> content, boolean endl);

    public abstract void flush();
}
