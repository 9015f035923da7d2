package com.melratec.game.main.page.edit;

import com.melratec.game.net.api.ApiClient;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Uploads the file at avatarPath to the given URL. Any status other than 200 throws, which turns
 * the chain into an error.
 */
final class PersonalEditPresenter$5 implements Consumer {
    final PersonalEditPresenter presenter;

    PersonalEditPresenter$5(PersonalEditPresenter editPresenter) {
        super();
        this.presenter = editPresenter;
    }

    @Override
    public final void accept(Object value) throws Exception {
        String uploadUrl = (String) value;
        ApiClient client = ApiClient.Holder.INSTANCE;
        if (200 != ApiClient.putFile(new File(presenter.avatarPath), uploadUrl)) {
            throw new Exception("upload avatar failed");
        }
    }
}
