/*
 * Carries the settings for one toast (text, id, duration, layout choice, replace flag, gravity,
 * vertical offset and type) and flattens them into a Parcel. CREATOR rebuilds an equal builder by
 * reading the same fields back in the same order.
 */
package com.melratec.game.main.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

public class ToastBuilder implements Parcelable {
	String text;
	
	int id 					= 0;
    int duration 			= 0;//Toast.LENGTH_SHORT or Toast.LENGTH_LONG
    boolean useLogoLayout 	= false;
    boolean replaceSameId   = false; // cancels a shown toast with the same id before showing
    int gravity             = Gravity.BOTTOM;
    /**
     * -1 means no custom position; ToastManager applies gravity and this offset only when yOffset
     * is something else.
     */
    int yOffset             = -1;
    public int type         = 1; //1 logo toast 2 blue toast 暂时可传入这两种
    
	public ToastBuilder(String message) {
		this.text = message;
	}

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in createFromParcel exactly; booleans
        // travel as ints, 1 for true and 0 for false.
        out.writeString(text);
        out.writeInt(id);
        out.writeInt(duration);
        out.writeInt(useLogoLayout ? 1 : 0);
        out.writeInt(replaceSameId ? 1 : 0);
        out.writeInt(gravity);
        out.writeInt(yOffset);
        out.writeInt(type);
    }
    
    @Override
	public int describeContents() {
		return 0;
	}
  
    public static final Creator<ToastBuilder> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            ToastBuilder b = new ToastBuilder(in.readString());
            b.id = in.readInt();
            b.duration = in.readInt();
            b.useLogoLayout = in.readInt() == 1;
            boolean replaceSameId = in.readInt() == 1;
            // A replacing toast with id 0 fails while it is being unparcelled, because
            // ToastManager tracks the toasts it replaces by id.
            if (replaceSameId && b.id == 0) {
                throw new RuntimeException("You must indicate toast id first!!");
            }
            b.replaceSameId = replaceSameId;
            b.gravity = in.readInt();
            b.yOffset = in.readInt();
            b.type = in.readInt();
            return b;
        }

		@Override
		public Object[] newArray(int size) {
			return new ToastBuilder[size];
		}
    };
}
