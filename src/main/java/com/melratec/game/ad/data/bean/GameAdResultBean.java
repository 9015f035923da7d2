/*
 * Top-level result carrying a status code, ad list data and a version.
 */
package com.melratec.game.ad.data.bean;

import java.io.Serializable;

/**
 * GameAdResult Entity Class
 */

public class GameAdResultBean implements Serializable {
  public int status;
  public GameAdListBean data;
  public String version;
}
