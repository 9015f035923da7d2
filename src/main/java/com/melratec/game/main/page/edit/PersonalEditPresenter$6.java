package com.melratec.game.main.page.edit;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

/**
 * Pulls the upload URL from the response's "data" field. A response without "data" throws instead
 * of passing null on to the upload step.
 */
final class PersonalEditPresenter$6 implements Function {
    final PersonalEditPresenter presenter;

    PersonalEditPresenter$6(PersonalEditPresenter editPresenter) {
        super();
        this.presenter = editPresenter;
    }

    @Override
    public final Object apply(Object value) throws Exception {
        JsonObject response = (JsonObject) value;
        if (!response.has("data")) {
            throw new Exception("upload url avatar empty");
        } else {
            return response.get("data").getAsString();
        }
    }
}
