/*
 * Response body whose "data" array Gson parses into FriendInfo entries, on top of the fields
 * inherited from BaseResponse; getFriends returns null when "data" is absent.
 */
package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class FriendListResponse extends BaseResponse {
    @SerializedName("data")
    private List<FriendInfo> friends;

    public List<FriendInfo> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendInfo> friends) {
        this.friends = friends;
    }
}
