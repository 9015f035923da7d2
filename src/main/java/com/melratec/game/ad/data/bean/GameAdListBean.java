/*
 * Holds the list of per-game ad configurations.
 */
package com.melratec.game.ad.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * GameAdData Entity Class
 */

public class GameAdListBean implements Serializable {
  public List<GameAdBean> game_ids;
}
