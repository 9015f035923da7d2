/*
 * Holds one process-wide AdManager whose public eventListener starts null and is shared by all
 * callers.
 */
package com.cmcm.ad.event;

import com.cmcm.ad.listener.AdEventListener;

/**
 * 管理类
 */
public class AdManager {
    
    private static volatile AdManager instance = null;
    
    
    private  AdManager() {
       
    }
    
    public AdEventListener eventListener=null;
    
    
    /**
     * 以单例模式获得AdManager的对象
     */
    public static AdManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
    
   
}
