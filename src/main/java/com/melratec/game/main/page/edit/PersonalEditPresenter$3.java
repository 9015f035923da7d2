package com.melratec.game.main.page.edit;

import android.view.View;

import io.reactivex.functions.Consumer;

/**
 * Shows the progress bar when the submit starts. The null check covers a page whose views were
 * already unbound.
 */
final class PersonalEditPresenter$3 implements Consumer {
    final PersonalEditPresenter presenter;

    PersonalEditPresenter$3(PersonalEditPresenter editPresenter) {
        super();
        this.presenter = editPresenter;
    }

    @Override
    public final void accept(Object value) {
        PersonalEditPage page = presenter.editPage;
        if (page.mProgressBar != null && page.mProgressBar.getVisibility() != View.VISIBLE) {
            page.mProgressBar.setVisibility(View.VISIBLE);
        }

    }
}
