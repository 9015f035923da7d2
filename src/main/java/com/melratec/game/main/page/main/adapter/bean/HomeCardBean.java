package com.melratec.game.main.page.main.adapter.bean;

import java.util.List;

/**
 * One card of the home list as the server sends it under /v1/games/home: the games it holds, how it
 * is shown (0-4) and its tab name. Filled by Gson.
 */
public class HomeCardBean {

    private List<GameBean> game_list;

    private int show_type;

    private String tabname;

    public List<GameBean> getGame_list() {
        return game_list;
    }

    public void setGame_list(List<GameBean> game_list) {
        this.game_list = game_list;
    }

    public int getShow_type() {
        return show_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }
}
