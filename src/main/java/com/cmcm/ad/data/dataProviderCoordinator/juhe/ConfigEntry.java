/*
 * Pairs an enabled flag with a label; only the flag can be read from outside.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

public final class ConfigEntry {
    private String label;
    public boolean enabled;

    public ConfigEntry(boolean e, String l) {
        enabled = e;
        label = l;
    }
}
