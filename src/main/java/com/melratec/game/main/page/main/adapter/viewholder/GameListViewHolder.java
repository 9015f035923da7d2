/*
 * Row holding a titled grid of games whose adapter is rebuilt on every bind. data.code picks the
 * column count, the spacing and the help dialog opened by the tips icon. The old and new game
 * lists are diffed so the adapter can animate changes when an old list exists. For code 2, the
 * adapter also receives PK data and registers with the PkDataManager observers; the previous
 * adapter is unregistered before it is replaced.
 */
package com.melratec.game.main.page.main.adapter.viewholder;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.security.util.ScreenUtil;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.GameAdapter;
import com.melratec.game.main.page.main.adapter.GameDiffCallback;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.page.main.adapter.pk.PkDataManager;
import com.melratec.game.main.page.widget.DescriptionDialog;
import com.melratec.game.main.page.widget.GridSpacingDecoration;
import com.drarivik.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public final class GameListViewHolder extends BaseViewHolder {

    private final ImageView tipsView;
    private final TextView titleView;
    int viewType;
    Context context;
    /**
     * Page callback set from outside; it is passed to every new GameAdapter.
     */
    public HomeGamePage callback;
    private RecyclerView gameList;
    private GameAdapter gameAdapter;

    public GameListViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        gameList = (RecyclerView) itemView.findViewById(R.id.online_game_recyclerview);
        titleView = (TextView) itemView.findViewById(R.id.title_name);
        tipsView = (ImageView) itemView.findViewById(R.id.question_tips);

        // Starts hidden. In this class, only a bind with code 1 changes it, to INVISIBLE, which
        // keeps its space without showing it.
        tipsView.setVisibility(View.GONE);
    }

    @Override
    public final void bindData(TypedBean data) {
        // Only ArrayList values are bound; anything else returns and leaves the previous adapter
        // and title in place.
        if (data.value == null || !(data.value instanceof ArrayList)) {
            return;
        }
        // previousValue is null on a first bind, which later turns off change animation.
        List<GameBean> old = (List<GameBean>) data.previousValue;
        List<GameBean> current = (List<GameBean>) data.value;
        String title = data.label;
        viewType = data.code;

        if (viewType == 1) {
            tipsView.setVisibility(View.INVISIBLE);
        }

        GridLayoutManager layoutManager;
        GridSpacingDecoration spacingDecoration;
        // Code 2 gives 2 columns with 12 dp spacing; any other code gives 3 columns with 8 dp
        // spacing.
        if (viewType == 2) {
            layoutManager = new GridLayoutManager(context.getApplicationContext(), 2);
            spacingDecoration = new GridSpacingDecoration(ScreenUtil.dpToPx(12f));

        } else {
            layoutManager = new GridLayoutManager(context.getApplicationContext(), 3);
            spacingDecoration = new GridSpacingDecoration(ScreenUtil.dpToPx(8f));
        }
        gameList.setLayoutManager(layoutManager);
        // Unregisters the adapter of the previous bind so a replaced adapter no longer receives PK
        // updates. On the first bind, gameAdapter is still null.
        PkDataManager.PkDataManagerHolder.instance.observers.remove(gameAdapter);
        gameAdapter = new GameAdapter(context, gameList, callback);

        // Added only on the first bind, so later binds keep the first bind's spacing even if the
        // code changes.
        if (gameList.getItemDecorationCount() == 0) {
            gameList.addItemDecoration(spacingDecoration);
        }
        gameList.setAdapter(gameAdapter);
        gameList.setFocusable(false);
        // Turns off change animations for updated items. The cast assumes the animator is a
        // SimpleItemAnimator.
        if (gameList.getItemAnimator() != null) {
            ((SimpleItemAnimator) gameList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Replaced on each bind. It reads viewType at click time: 4 opens the game hall
        // description, 3 the gaofen one, 2 the PK one, and any other code opens nothing.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View descriptionView = null;
                if (viewType == 4) {

                    descriptionView = LayoutInflater.from(context).inflate(R.layout.dialog_game_hall_description, null);
                } else if (viewType == 3) {

                    descriptionView = LayoutInflater.from(context).inflate(R.layout.dialog_gaofen_description, null);
                } else if (viewType == 2) {

                    descriptionView = LayoutInflater.from(context).inflate(R.layout.dialog_pk_description, null);
                }
                if (descriptionView != null) {
                    /*
                     * 弹出游戏型号的说明
                    */
                    DescriptionDialog descriptionDialog = new DescriptionDialog(context, descriptionView);
                    descriptionDialog.show();
                }
            }
        });
        titleView.setText(title);
        gameAdapter.setItemCallback(itemCallback);
        // Diff between previousValue and value with move detection off, so moved items are
        // reported as removals and insertions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new GameDiffCallback(old, current), false);
        // Changes are animated only when there was an earlier list to diff against.
        boolean isAnimate = old != null;
        gameAdapter.setData(current, isAnimate, diffResult);
        gameAdapter.viewType = viewType;
        if (viewType == 2) {
            // PK data already held by the manager singleton is applied at once; later updates
            // reach the adapter as an observer.
            PKBeans pkBeans = PkDataManager.PkDataManagerHolder.instance.pkBeans;
            if (pkBeans != null && pkBeans.getData() != null) {
                if (AppLog.isDebugEnabled()) {
                    SdkLog.logDebug("###############", "PKBeans has data ");
                }
                gameAdapter.setPkData(pkBeans.getData());
            }

            // On every bind with code 2, the new adapter is added to the observers. The earlier
            // adapter of this row is removed before the new one is made.
            PkDataManager.PkDataManagerHolder.instance.observers.add(gameAdapter);
        }
    }
}
