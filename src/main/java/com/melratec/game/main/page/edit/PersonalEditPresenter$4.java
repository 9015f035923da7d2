package com.melratec.game.main.page.edit;

import io.reactivex.functions.Function;

/**
 * Turns the avatar value from the previous step into the profile submit request built by
 * submitInfo.
 */
final class PersonalEditPresenter$4 implements Function {
    final PersonalEditPresenter presenter;

    PersonalEditPresenter$4(PersonalEditPresenter editPresenter) {
        super();
        this.presenter = editPresenter;
    }

    @Override
    public final Object apply(Object value) {
        String avatar = (String) value;
        return presenter.submitInfo(avatar);
    }
}
