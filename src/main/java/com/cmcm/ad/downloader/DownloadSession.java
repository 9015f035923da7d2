package com.cmcm.ad.downloader;

public class DownloadSession
{
    static final String TAG = "b";

    private volatile static DownloadSession instance;
    boolean initialized = false;

    private DownloadSession()
    {
    }

    public static DownloadSession getInstance()
    {
        if (instance == null)
            synchronized (DownloadSession.class)
            {
                if (instance == null)
                    instance = new DownloadSession();
            }
        return instance;
    }
}
