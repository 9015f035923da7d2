/*
 * Parcelable bundle of the strings websocketdomain, port, sign, nonstr, timestamp and team, plus
 * nested PostDataModel and ExtraDataModel objects. The port is kept as a string, so any number
 * parsing is left to the caller. Parceling writes the eight fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. The two nested models are rebuilt by
 * their own CREATORs, found through their class loaders.
 */
package com.melratec.game.main.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocketInfoModel implements Parcelable{
	public static final Creator<SocketInfoModel> CREATOR = new Creator<SocketInfoModel>() {  
        @Override  
        public SocketInfoModel createFromParcel(Parcel source) {  
            SocketInfoModel socketInfoModel = new SocketInfoModel(source);  
            return socketInfoModel;  
        }  
  
        @Override  
        public SocketInfoModel[] newArray(int size) {  
            return new SocketInfoModel[size];  
        }  
    }; 

    private String websocketdomain;

    private String port;

    private String sign;

    private String nonstr;

    private String timestamp;

    private PostDataModel post_data;
    
    private String team;
    
    private ExtraDataModel extraData;
    
    
    public SocketInfoModel(){
    	
    }
    /**
     * The order here must match writeToParcel field for field: the five strings, then post_data,
     * team and extraData. Moving team in one method without moving it in the other shifts every
     * later value.
     */
    protected SocketInfoModel(Parcel in) {  
        websocketdomain = in.readString();  
        port = in.readString();  
        sign = in.readString();
        nonstr = in.readString();
        timestamp = in.readString();
        
        post_data = in.readParcelable(PostDataModel.class.getClassLoader());
        team = in.readString();
        extraData = in.readParcelable(ExtraDataModel.class.getClassLoader());
    }  

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null post_data or extraData is written as a null marker and read back as null by the
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(websocketdomain);
		parcel.writeString(port);
		parcel.writeString(sign);
		parcel.writeString(nonstr);
		parcel.writeString(timestamp);
		parcel.writeParcelable(post_data, flags);
		
		parcel.writeString(team);

		parcel.writeParcelable(extraData, flags);
	}

	public String getWebsocketdomain() {
		return websocketdomain;
	}

	public void setWebsocketdomain(String websocketdomain) {
		this.websocketdomain = websocketdomain;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getNonstr() {
		return nonstr;
	}

	public void setNonstr(String nonstr) {
		this.nonstr = nonstr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public PostDataModel getPost_data() {
		return post_data;
	}

	public void setPost_data(PostDataModel post_data) {
		this.post_data = post_data;
	}

    public ExtraDataModel getExtraData() {
        return extraData;
    }

    public void setExtraData(ExtraDataModel extraData) {
        this.extraData = extraData;
    }
}
