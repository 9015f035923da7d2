/*
 * One scene's name and its interstitial, reward video and banner ad IDs.
 */
package com.melratec.game.ad.data.bean;

import java.io.Serializable;

/**
 * GameScene Entity Class
 */

public class GameSceneBean implements Serializable {
  public String game_scene_name;
  public String interstitial_id;
  public String reward_video_id;
  public String banner_id;
}
