package com.cmcm.ad.data.dataProviderCoordinator.juhe.config.model;

/**
 * One ad source of a placement: its type ("cm", "cm_h", "gdtv", "bd", "tt"), the source's own
 * slot id and its weight (sources are tried by falling weight; 0 turns a source off).
 */
public final class SdkConfig {
    public String type;
    public String slotId;
    public int weight;

    public SdkConfig(String type, String slotId, int weight) {
        this.type = type;
        this.slotId = slotId;
        this.weight = weight;
    }
}
