/*
 * Parcelable pair of a PlayerModel and the integer aiLv, carried nested inside SocketInfoModel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, player first,
 * or unparceling reads the wrong data.
 */
package com.melratec.game.main.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraDataModel implements Parcelable{
	
	public static final Creator<ExtraDataModel> CREATOR = new Creator<ExtraDataModel>() {  
        @Override  
        public ExtraDataModel createFromParcel(Parcel source) {  
        	ExtraDataModel extraDataModel = new ExtraDataModel(source);
            return extraDataModel;  
        }  
  
        @Override  
        public ExtraDataModel[] newArray(int size) {  
            return new ExtraDataModel[size];  
        }  
    }; 
	
    private PlayerModel player;

    private int aiLv;
    
    public ExtraDataModel(){
    	
    }
    /**
     * Reads the player with PlayerModel's class loader. A null player written by writeToParcel
     * comes back as null.
     */
    protected ExtraDataModel(Parcel in) {  
    	 
    	player=in.readParcelable(PlayerModel.class.getClassLoader());
    	aiLv = in.readInt();		
    }  
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(player, flags);
		parcel.writeInt(aiLv);
	}

    public PlayerModel getPlayer() {
        return player;
    }

    public void setPlayer(PlayerModel player) {
        this.player = player;
    }

    public int getAiLv() {
        return aiLv;
    }

    public void setAiLv(int aiLv) {
        this.aiLv = aiLv;
    }
}
