package com.melratec.game.main.page.edit;

import com.melratec.game.cn.R;
import com.melratec.game.main.toast.ToastManager;

import io.reactivex.functions.Consumer;

/**
 * Error handler for the submit chain. It shows the failure toast and hides the progress bar, the
 * same as a non-100 status.
 */
final class PersonalEditPresenter$2 implements Consumer {
    final PersonalEditPresenter presenter;

    PersonalEditPresenter$2(PersonalEditPresenter editPresenter) {
        super();
        this.presenter = editPresenter;
    }

    @Override
    public final void accept(Object value) {
        ToastManager.showText(presenter.activity.getResources().getString(R.string.game_feedback_fail));
        presenter.editPage.hideProgressBar();
    }
}
