/*
 * Holds one game's ad configuration and turns its scene list into maps from scene name to ad unit
 * ID, one map per ad type. Each of the three public getters passes a fixed type code to one
 * private helper, which keeps only the scenes whose matching ID field is non-empty.
 */
package com.melratec.game.ad.data.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GameAd Entity Class
 */

public class GameAdBean implements Serializable {
  public String game_id;
  public List<GameSceneBean> game_scene_list;

  /**
   * fetch current GameID correspond InterstitialAd for example
   *
   * @return Map
   */
  public Map<String, String> getInterstitialIds() {
    return transformToMapData(game_scene_list, "2");
  }

  /**
   * fetch current GameID correspond RewardVideo for example
   *
   * @return Map
   */
  public Map<String, String> getRewardVideoIds() {
    return transformToMapData(game_scene_list, "1");
  }

  /**
   * fetch current GameID correspond BannerAd for example
   *
   * @return Map
   */
  public Map<String, String> getBannerIds() {
    return transformToMapData(game_scene_list, "3");
  }

  /**
   * Type code "1" reads reward_video_id, "2" interstitial_id and "3" banner_id; any other code
   * gives an empty map. A new HashMap is built on every call.
   */
  private Map<String, String> transformToMapData(List<GameSceneBean> gameSceneBeanList, String adType) {
    Map<String, String> resultMap = new HashMap<>();

    if (gameSceneBeanList == null || gameSceneBeanList.size() < 0) {
      return resultMap;
    }

    for (GameSceneBean sceneBean : gameSceneBeanList) {
      if (sceneBean == null) {
        continue;
      }

      if ("1".equals(adType)) { // RewardAD
        if (!TextUtils.isEmpty(sceneBean.reward_video_id)) {
          // A later scene with the same name overwrites an earlier one, e.g. ("lobby","a") then
          // ("lobby","b") gives {lobby=b}; a null scene name becomes the null key.
          resultMap.put(sceneBean.game_scene_name, sceneBean.reward_video_id);
        }
      } else if ("2".equals(adType)) { // InterstitialAD
        if (!TextUtils.isEmpty(sceneBean.interstitial_id)) {
          resultMap.put(sceneBean.game_scene_name, sceneBean.interstitial_id);
        }
      } else if ("3".equals(adType)) { // BannerAD
        if (!TextUtils.isEmpty(sceneBean.banner_id)) {
          resultMap.put(sceneBean.game_scene_name, sceneBean.banner_id);
        }
      }
    }
    return resultMap;
  }

}
