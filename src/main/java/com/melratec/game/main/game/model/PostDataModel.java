/*
 * Parcelable holder of game, room and channel id strings plus a PlayerModel, carried nested inside
 * SocketInfoModel. The Parcel constructor is private, so instances rebuilt from a parcel come only
 * from CREATOR. Reading and writing must keep the same order: gameid, roomid, channelid, then
 * player. A new field has to be added at the same place in both.
 */
package com.melratec.game.main.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PostDataModel implements Parcelable{
	
	public static final Creator<PostDataModel> CREATOR = new Creator<PostDataModel>() {  
        @Override  
        public PostDataModel createFromParcel(Parcel source) {  
        	PostDataModel postDataModel = new PostDataModel(source);
            return postDataModel;  
        }  
  
        @Override  
        public PostDataModel[] newArray(int size) {  
            return new PostDataModel[size];  
        }  
    }; 

    private String gameid;

    private String roomid;

    private String channelid;
    
    private PlayerModel player;
    
    public PostDataModel(){
    	
    }
    /**
     * Null strings and a null player survive the round trip, because writeString and
     * writeParcelable both encode null.
     */
    private PostDataModel(Parcel in) {  
    	gameid = in.readString();
    	roomid = in.readString();
    	channelid = in.readString();  
    	player = in.readParcelable(PlayerModel.class.getClassLoader());
    }  
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(gameid);
		parcel.writeString(roomid);
		parcel.writeString(channelid);
		parcel.writeParcelable(player, flags);
	}

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public PlayerModel getPlayer() {
        return player;
    }

    public void setPlayer(PlayerModel player) {
        this.player = player;
    }
}
