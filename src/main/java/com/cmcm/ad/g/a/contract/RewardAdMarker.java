package com.cmcm.ad.g.a.contract;

/**
 *
 * @ClassName: RewardAdMarker
 */
public interface RewardAdMarker {

}
