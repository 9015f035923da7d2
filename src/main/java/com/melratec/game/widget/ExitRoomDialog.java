/*
 * Builds a title-only confirmation dialog for leaving a game room. Its cancel button only closes
 * the dialog. Its quit button runs the room exit, resets the game event state, closes the dialog
 * and then quits the game, in that order.
 */
package com.melratec.game.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.melratec.game.cn.R;
import com.melratec.game.main.game.playing.client.GameEventManager;
import com.melratec.game.main.manager.GameManager;
import com.melratec.game.main.page.room.widget.RoomExitHelper;

import java.lang.ref.WeakReference;

import ks.cm.antivirus.common.ui.SimpleAlertDialog;

public final class ExitRoomDialog {

	private WeakReference<Activity> activityRef;
	Activity activity;
	
    /**
     * Public, so callers can show or inspect the dialog built by the constructor.
     */
    public SimpleAlertDialog dialog = null;
    public ExitRoomDialog(Activity activity){
    	this.activity = activity;
    	activityRef = new WeakReference<Activity>(activity);
    	dismissDialog();
		dialog = new SimpleAlertDialog(activityRef.get());
		dialog.setTitle(R.string.game_room_getout);
		dialog.showContent();
		// Hides the content area so only the title and the buttons remain.
		dialog.contentLayout.setVisibility(View.GONE);
		dialog.setCancelButton(R.string.game_pop_cancel, new View.OnClickListener(){
			@Override
			public final void onClick(View view) {
				dismissDialog();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public final void onCancel(DialogInterface dialog) {
				// Nothing to do when the dialog is cancelled
			}
		});
		dialog.setLogoutButton(R.string.game_pop_quit, new View.OnClickListener(){
			@Override
			public final void onClick(View view) {
                // The room exit runs first, with the strongly held activity, before the event
                // state is reset and the game is quit.
                RoomExitHelper.getInstance().exit(ExitRoomDialog.this.activity);
                GameEventManager.resetState();
                dismissDialog();
                GameManager.getInstance().quitGame();
			}
		});
    }

    /**
     * Does nothing when there is no dialog or it is not showing.
     */
    final void dismissDialog() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
