package com.melratec.game.main.page.edit;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.security.UserSession;

import io.reactivex.functions.Consumer;

/**
 * Success handler for the profile submit. Status "100" means success; a response without a status
 * field throws here.
 */
final class PersonalEditPresenter$1 implements Consumer {
    final PersonalEditPresenter presenter;

    PersonalEditPresenter$1(PersonalEditPresenter editPresenter) {
        super();
        this.presenter = editPresenter;
    }

    @Override
    public final void accept(Object value) {
        JsonObject response = (JsonObject) value;
        if ("100".equals(response.get("status").getAsString())) {
            PersonalEditPresenter editPresenter = presenter;
            JsonElement data = response.get("data");
            // The session is updated only when data parses into a UserInfo. The page still closes
            // on success when data is absent.
            if (data != null) {
                UserInfo userInfo = new GsonBuilder().create().fromJson(data, UserInfo.class);
                if (userInfo != null) {
                    // Keeps the current user id and token; only the profile fields and the avatar
                    // uri change.
                    UserSession.getInstance().saveLogin(UserSession.getInstance().loginState, userInfo,
                            UserSession.getInstance().token);
                    UserSession.getInstance().uri = editPresenter.avatarUri;
                    PersonalEditPage page = editPresenter.editPage;
                    String avatar = userInfo.avatarUrl;
                    if (!TextUtils.isEmpty(avatar)) {
                        Glide.with(page.activity.getApplication()).asBitmap().load(avatar).preload();
                    }
                }
            }
            Router.getInstance().goBack();
            ToastManager.showText(presenter.activity.getResources().getString(R.string
                    .game_feedback_success));
            // The progress bar is hidden on both outcomes.
            presenter.editPage.hideProgressBar();
        } else {
            ToastManager.showText(presenter.activity.getResources().getString(R.string
                    .game_feedback_fail));
            presenter.editPage.hideProgressBar();
        }
    }
}
