/*
 * Connects PersonalEditPage to its layout. It looks up the title bar, avatar, name, gender,
 * birthday and location rows, their divider lines, the submit button and its progress bar, and
 * stores each in the page's fields. The avatar row is the only view given a click listener here,
 * forwarding debounced taps to changeAvatar. All lookups are required, so a missing id fails at
 * construction. unbind reverses every assignment and removes that listener.
 */
package com.melratec.game.main.page.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.widget.FixedCursorEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalEditPage_ViewBinding implements Unbinder {
    private PersonalEditPage target;
    /**
     * Holds the avatar row only so unbind can remove its click listener.
     */
    private View avatarRootView;

    public PersonalEditPage_ViewBinding(final PersonalEditPage target, View source) {
        this.target = target;
        // Fetched as a plain View with no cast, because only View behaviour is needed from the
        // title bar root.
        target.mTitleBarRootView = Utils.findRequiredView(source, R.id.title_layout, "field 'mTitleBarRootView'");
        target.mTitleBarImg = Utils.findRequiredViewAsType(source, R.id.title_bar_img, "field 'mTitleBarImg'", ImageView.class);
        // One lookup serves both the mAvatarRootView field and the click binding; the description
        // names both for the error message.
        View view = Utils.findRequiredView(source, R.id.id_personal_avatar_rl, "field 'mAvatarRootView' and method 'changeAvatar'");
        target.mAvatarRootView = Utils.castView(view, R.id.id_personal_avatar_rl, "field 'mAvatarRootView'", RelativeLayout.class);
        avatarRootView = view;
        // Debounced, so a quick double tap on the avatar row reaches changeAvatar once rather than
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.changeAvatar();
            }
        });
        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.id_personal_avatar, "field 'mAvatarView'", CircleImageView.class);
        target.mNameRootView = Utils.findRequiredViewAsType(source, R.id.id_personal_name_rl, "field 'mNameRootView'", RelativeLayout.class);
        // The name field is a FixedCursorEditText; PersonalEditPresenter.submitInfo reads its
        // text, trims it and strips newlines to build the nickname.
        target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.id_personal_name, "field 'mNameEditText'", FixedCursorEditText.class);
        target.mNameLengthView = Utils.findRequiredViewAsType(source, R.id.id_personal_name_text_length, "field 'mNameLengthView'", TextView.class);
        target.mGenderRootView = Utils.findRequiredViewAsType(source, R.id.id_personal_gender_rl, "field 'mGenderRootView'", RelativeLayout.class);
        // The gender view is a plain TextView whose tag, not its text, supplies the "sex" value
        // that submitInfo sends, so that tag must hold an Integer.
        target.mGenderEditText = Utils.findRequiredViewAsType(source, R.id.id_personal_gender, "field 'mGenderEditText'", TextView.class);
        target.mBirthdayRootView = Utils.findRequiredViewAsType(source, R.id.id_personal_birthday_rl, "field 'mBirthdayRootView'", RelativeLayout.class);
        // Birthday text is sent exactly as displayed; submitInfo does not trim it.
        target.mBirthdayEditText = Utils.findRequiredViewAsType(source, R.id.id_personal_birthday, "field 'mBirthdayEditText'", TextView.class);
        target.mLocationRootView = Utils.findRequiredViewAsType(source, R.id.id_personal_location_rl, "field 'mLocationRootView'", RelativeLayout.class);
        // Location text is trimmed and stripped of newlines by submitInfo before it is sent as
        // "address".
        target.mLocationEditText = Utils.findRequiredViewAsType(source, R.id.id_personal_location, "field 'mLocationEditText'", FixedCursorEditText.class);
        target.mLocationLengthView = Utils.findRequiredViewAsType(source, R.id.id_personal_location_text_length, "field 'mLocationLengthView'", TextView.class);
        target.mSubmitViewRootView = Utils.findRequiredViewAsType(source, R.id.id_personal_submit_view_rl, "field 'mSubmitViewRootView'", RelativeLayout.class);
        target.mSubmitView = Utils.findRequiredViewAsType(source, R.id.id_personal_submit_view, "field 'mSubmitView'", TextView.class);
        // Shown by PersonalEditPresenter.ShowProgressConsumer and hidden through the page's
        // hideProgressBar after a submit.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.id_personal_submit_progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.edit_root_layout, "field 'mRootLayout'", RelativeLayout.class);
        // The four divider lines are bound as plain Views with no cast.
        target.mLineName = Utils.findRequiredView(source, R.id.id_personal_name_line, "field 'mLineName'");
        target.mLineGender = Utils.findRequiredView(source, R.id.id_personal_gender_line, "field 'mLineGender'");
        target.mLineBirthday = Utils.findRequiredView(source, R.id.id_personal_birthday_line, "field 'mLineBirthday'");
        target.mLineLocation = Utils.findRequiredView(source, R.id.id_personal_location_line, "field 'mLineLocation'");
    }

    /**
     * Allowed once; a second call throws. Afterwards every bound field on the page is null, so
     * code such as PersonalEditPresenter.ShowProgressConsumer checks mProgressBar for null.
     */
    @Override
    public final void unbind() {
        PersonalEditPage target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitleBarRootView = null;
        target.mTitleBarImg = null;
        target.mAvatarRootView = null;
        target.mAvatarView = null;
        target.mNameRootView = null;
        target.mNameEditText = null;
        target.mNameLengthView = null;
        target.mGenderRootView = null;
        target.mGenderEditText = null;
        target.mBirthdayRootView = null;
        target.mBirthdayEditText = null;
        target.mLocationRootView = null;
        target.mLocationEditText = null;
        target.mLocationLengthView = null;
        target.mSubmitViewRootView = null;
        target.mSubmitView = null;
        target.mProgressBar = null;
        target.mRootLayout = null;
        target.mLineName = null;
        target.mLineGender = null;
        target.mLineBirthday = null;
        target.mLineLocation = null;
        // The listener is removed before the reference is dropped, so the row no longer points
        // back at this binding's page.
        avatarRootView.setOnClickListener(null);
        avatarRootView = null;
    }
}
