/*
 * Coordinates avatar selection and profile submission for PersonalEditPage. loadImages requests
 * storage read permission with code 257. onPermissionsResult retries after a grant, and the
 * gallery pick returns through onActivityResult with code 1. That path stores avatarUri and a file
 * path in avatarPath. submitInfo turns the page's fields into a JSON request. The nested classes
 * each wrap one RxJava Consumer or Function step around this presenter. They read an upload URL,
 * upload the file at avatarPath, submit the profile, show the progress bar, and handle success or
 * failure.
 */
package com.melratec.game.main.page.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.security.UserSession;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class PersonalEditPresenter extends PagePresenter {
    /**
     * Set by onActivityResult and copied into UserSession after a successful submit.
     */
    public Uri avatarUri;
    /**
     * Starts as the picked Uri's path and is replaced by the MediaStore DATA column when the query
     * returns one; AvatarUploadConsumer uploads the file found here.
     */
    public String avatarPath;
    private final String logTag;
    final PersonalEditPage editPage;
    Activity activity;

    public PersonalEditPresenter(AbstractPage page, Activity activity) {
        super(page);
        logTag = "PersonalEditPresenter";
        editPage = (PersonalEditPage) page;
        // Gives the page a reference back to this presenter.
        editPage.controller = this;
        this.activity = activity;
    }

    @Override
    public final Class getPageClass() {
        return Config.class;
    }

    protected final void loadImages() {
        Uri con = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (con != null) {
            try {
                // Without the permission, the request is made and the method returns.
                // onPermissionsResult calls this method again only if the first result is a grant.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE}, 257);
                    return;
                }
                // Request code 1 is the one onActivityResult checks for.
                activity.startActivityForResult(new Intent("android.intent.action.PICK", con), 1);
            } catch (Exception ex) {
                // Any failure here is only logged, so no picker opens and no error reaches the
                // user.
                Log.w(logTag, "loadImages: " + ex.getMessage());
            }
        }
    }

    @Override
    public final void onPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The length check avoids an out-of-range read, since grantResults can be empty when the
        // request is interrupted.
        if (requestCode == 257 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image is kept for the submit, which uploads the file at avatarPath.
            avatarUri = data.getData();
            avatarPath = avatarUri.getPath();
            Cursor cursor = activity.getContentResolver().query(avatarUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // query can return null; in that case the Uri path stays as the file path.
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    avatarPath = cursor.getString(0);
                }
                cursor.close();
            }
        }
    }

    /**
     * Builds a body shaped as {"data":{"user_info":{nickname, sex, avatar, address, birthday}}}
     * from the page's fields; for example, a name of " Al\n " is sent as "Al". The gender tag must
     * be an Integer, since a null tag fails when unboxed. An empty avatar argument keeps the
     * session's current avatar URL.
     */
    final Observable<JsonObject> submitInfo(String avatar) {
        GameAPI api = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI
                .class);
        JsonObject body = new JsonObject();
        JsonObject payLoad = new JsonObject();
        String name = editPage.mNameEditText.getText().toString().trim().replaceAll("\n", "");
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        payLoad.addProperty("nickname", name);
        payLoad.addProperty("sex", ((Integer) editPage.mGenderEditText.getTag()).intValue());
        if (TextUtils.isEmpty(avatar)) {
            payLoad.addProperty("avatar", UserSession.getInstance().getAvatarUrl());
        } else {
            payLoad.addProperty("avatar", avatar);
        }
        String loc = editPage.mLocationEditText.getText().toString().trim().replaceAll("\n", "");
        if (TextUtils.isEmpty(loc)) {
            loc = "";
        }
        payLoad.addProperty("address", loc);
        String birthday = editPage.mBirthdayEditText.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            birthday = "";
        }
        payLoad.addProperty("birthday", birthday);
        JsonObject data = new JsonObject();
        data.add("user_info", payLoad);
        body.add("data", data);
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application" +
                "/json"), body.toString());
        // The session token is sent with the body, so the call needs a session that already holds
        // one.
        return api.submitPersonalInfo(UserSession.getInstance().token, requestBody);
    }

    public static class Config extends ScreenHolder {
    }

    /**
     * Handles the submit response. Status "100" counts as success; a response with no "status"
     * field throws on the read.
     */
    static final class SubmitSuccessConsumer implements Consumer {
        final PersonalEditPresenter presenter;

        SubmitSuccessConsumer(PersonalEditPresenter editPresenter) {
            super();
            this.presenter = editPresenter;
        }

        @Override
        public final void accept(Object value) {
            JsonObject response = (JsonObject) value;
            if ("100".equals(response.get("status").getAsString())) {
                PersonalEditPresenter editPresenter = presenter;
                JsonElement data = response.get("data");
                // Missing or unparsable "data" skips the session update, but the page still closes
                // and reports success.
                if (data != null) {
                    UserInfo userInfo = new GsonBuilder().create().fromJson(data, UserInfo.class);
                    if (userInfo != null) {
                        // The login state and token are kept, and only the user info is replaced
                        // with the server's copy.
                        UserSession.getInstance().saveLogin(UserSession.getInstance().loginState, userInfo,
                                UserSession.getInstance().token);
                        UserSession.getInstance().uri = editPresenter.avatarUri;
                        PersonalEditPage page = editPresenter.editPage;
                        String avatar = userInfo.avatarUrl;
                        if (!TextUtils.isEmpty(avatar)) {
                            // Preloads the new avatar into Glide's cache through the application
                            // context, so the load does not depend on the page.
                            Glide.with(page.activity.getApplication()).asBitmap().load(avatar).preload();
                        }
                    }
                }
                Router.getInstance().goBack();
                ToastManager.showText(presenter.activity.getResources().getString(R.string
                        .game_feedback_success));
                // The progress bar is hidden on both outcomes, after the toast.
                presenter.editPage.hideProgressBar();
            } else {
                ToastManager.showText(presenter.activity.getResources().getString(R.string
                        .game_feedback_fail));
                presenter.editPage.hideProgressBar();
            }
        }
    }

    /**
     * Used for stream errors, including the exceptions thrown by the upload steps below.
     */
    static final class SubmitErrorConsumer implements Consumer {
        final PersonalEditPresenter presenter;

        SubmitErrorConsumer(PersonalEditPresenter editPresenter) {
            super();
            this.presenter = editPresenter;
        }

        @Override
        public final void accept(Object value) {
            ToastManager.showText(presenter.activity.getResources().getString(R.string.game_feedback_fail));
            presenter.editPage.hideProgressBar();
        }
    }

    static final class ShowProgressConsumer implements Consumer {
        final PersonalEditPresenter presenter;

        ShowProgressConsumer(PersonalEditPresenter editPresenter) {
            super();
            this.presenter = editPresenter;
        }

        @Override
        public final void accept(Object value) {
            PersonalEditPage page = presenter.editPage;
            // The bar is only switched on; the visibility test skips a repeated set when it is
            // already showing.
            if (page.mProgressBar != null && page.mProgressBar.getVisibility() != View.VISIBLE) {
                page.mProgressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns an Observable for each avatar string, so it suits a flatMap step that passes the
     * uploaded avatar to submitInfo.
     */
    static final class SubmitInfoFunction implements Function {
        final PersonalEditPresenter presenter;

        SubmitInfoFunction(PersonalEditPresenter editPresenter) {
            super();
            this.presenter = editPresenter;
        }

        @Override
        public final Object apply(Object value) {
            String avatar = (String) value;
            return presenter.submitInfo(avatar);
        }
    }

    static final class AvatarUploadConsumer implements Consumer {
        final PersonalEditPresenter presenter;

        AvatarUploadConsumer(PersonalEditPresenter editPresenter) {
            super();
            this.presenter = editPresenter;
        }

        @Override
        public final void accept(Object value) throws Exception {
            // The value must be the upload URL string produced by UploadUrlFunction's step.
            String uploadUrl = (String) value;
            ApiClient client = ApiClient.Holder.INSTANCE;
            // Any status other than 200 becomes an exception, turning the upload into an error for
            // the surrounding RxJava stream.
            if (200 != ApiClient.putFile(new File(presenter.avatarPath), uploadUrl)) {
                throw new Exception("upload avatar failed");
            }
        }
    }

    static final class UploadUrlFunction implements Function {
        final PersonalEditPresenter presenter;

        UploadUrlFunction(PersonalEditPresenter editPresenter) {
            super();
            this.presenter = editPresenter;
        }

        @Override
        public final Object apply(Object value) throws Exception {
            JsonObject response = (JsonObject) value;
            // A response without "data" becomes an error; when present, "data" must be a JSON
            // primitive for getAsString to return the URL.
            if (!response.has("data")) {
                throw new Exception("upload url avatar empty");
            } else {
                return response.get("data").getAsString();
            }
        }
    }
}
