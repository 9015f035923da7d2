package com.melratec.game.main.page.main.adapter.viewholder;

import android.view.View;

import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.page.widget.MostEarnGameView;

/**
 * Row type 1, the "most earned" card. Its row carries no value, so the card shows the first loaded
 * game flagged as recommended.
 */
public final class MostEarnedGameViewHolder extends BaseViewHolder {
    public HomeGamePage callback;
    private final MostEarnGameView earnView;

    public MostEarnedGameViewHolder(View itemView) {
        super(itemView);
        earnView = (MostEarnGameView) itemView;
    }

    @Override
    public final void bindData(TypedBean data) {
        earnView.setGameCtrl(callback);
        for (GameBean game : GameDataLoader.getInstance().getAllGames()) {
            if (game != null && game.isIs_recommend()) {
                earnView.setGameBeanData(game);
                return;
            }
        }
    }
}
