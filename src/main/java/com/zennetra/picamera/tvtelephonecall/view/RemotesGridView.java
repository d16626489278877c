/*
 * Grid of video tiles for a multi-party call. A fixed layout holds one local tile and five remote
 * tiles, and setUsers binds the remote tiles to a receiver list. otherViews and users are kept in
 * parallel order, so index i of otherViews shows the label of users.get(i); showVideoView and
 * removeRemoteView both rely on that pairing. Until setUsers runs, otherViews is empty, so those
 * two methods find nothing. addRemoteView separately creates new tiles in the grid container on
 * demand.
 */
package com.zennetra.picamera.tvtelephonecall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.model.ReceiverInfo;
import com.zennetra.picamera.view.ToastHelper2;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class RemotesGridView extends RelativeLayout {

    private static final String TAG = "RemotesGridView";
    /**
     * Upper bound on remote tiles, matching the five otherVideoView fields; setUsers labels at
     * most this many users.
     */
    private static final int MAX_USERS = 5;
    private Context context;
    private GridLayout videoContainer;
    private SkyRemoteVideoView otherVideoView1;
    private SkyRemoteVideoView otherVideoView2;
    private SkyRemoteVideoView otherVideoView3;
    private SkyRemoteVideoView otherVideoView4;
    private SkyRemoteVideoView otherVideoView5;
    private SkyRemoteVideoView localVideoView;
    /**
     * Remote tiles currently in use, rebuilt by each setUsers call; position i pairs with
     * users.get(i).
     */
    private List<SkyRemoteVideoView> otherViews = new ArrayList<>();
    /**
     * Receivers other than the local user, copied in setUsers; null until the first call that is
     * not ignored.
     */
    private List<ReceiverInfo> users;

    public RemotesGridView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RemotesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public RemotesGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    /**
     * Linear, case-insensitive search on receiver id that returns the first match or null. users
     * must already be set, and userId must be non-null because equalsIgnoreCase is called on it.
     */
    private ReceiverInfo findUser(String userId) {
        for (ReceiverInfo user: users) {
            if (userId.equalsIgnoreCase(user.getReceiverId())) {
                return user;
            }
        }

        return null;
    }

    /**
     * Inflates remote_list_view and caches its six tiles and the grid container. The local tile's
     * loading indicator is stopped at once, so only the remote tiles start out showing it.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.remote_list_view, null);
        addView(view);
        localVideoView = view.findViewById(R.id.videoViewSelf);
        localVideoView.stopLoading();
        otherVideoView1 = view.findViewById(R.id.videoView1);
        otherVideoView2 = view.findViewById(R.id.videoView2);
        otherVideoView3 = view.findViewById(R.id.videoView3);
        otherVideoView4 = view.findViewById(R.id.videoView4);
        otherVideoView5 = view.findViewById(R.id.videoView5);
        videoContainer = view.findViewById(R.id.all_user_videos_container);
    }

    /**
     * Creates a tile for openId unless a tile in otherViews already has that label, in which case
     * it returns null. The match is made against the shown label, which setUsers may have set to a
     * display name rather than the id. The new tile goes into videoContainer only; otherViews is
     * left unchanged, so removeRemoteView and showVideoView do not see it.
     */
    public SkyRemoteVideoView addRemoteView(String openId) {
        boolean userExists = false;
        for (int i = 0; i < otherViews.size(); i++) {
            if (TextUtils.equals(openId, otherViews.get(i).getTextUserName())) {
                userExists = true;
            }
        }
        if (!userExists) {
            SkyRemoteVideoView videoView = new SkyRemoteVideoView(context);
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            // A freshly constructed view may have no layout params yet; the lazydimen_640 and
            // lazydimen_360 sizes are applied only when params exist.
            if (lp != null) {
                lp.width = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_640);
                lp.height = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_360);
                videoView.setLayoutParams(lp);
            }
            videoView.setTextUserName(openId);
            videoContainer.addView(videoView);
            return videoView;
        } else {
           return null;
        }
    }


    /**
     * Removes every tile labelled openId from the grid and from otherViews, drops the user at the
     * same index so the two lists stay aligned, and shows a str_disconnect toast formatted with
     * openId.
     */
    public void removeRemoteView(String openId) {
        for (int i = 0; i < otherViews.size(); i++) {
            if (TextUtils.equals(openId, otherViews.get(i).getTextUserName())) {
                videoContainer.removeView(otherViews.get(i));
                otherViews.remove(i);
                // setUsers always puts otherVideoView1 into otherViews, even when users is empty,
                // so otherViews can be longer than users; the guard avoids indexing past users.
                if (i < users.size()) {
                    users.remove(i);
                }
                ToastHelper2.showToast(String.format(getResources().getString(R.string.str_disconnect), openId));
                // Steps back after a removal so the element that shifted into slot i is also
                // checked. For labels [A, B, B] and openId B: at i=1, B is removed, i drops to 0,
                // the loop raises it to 1, and the second B is found.
                i--;
            }
        }
    }

    /**
     * Replaces the user set. The call is ignored when the list is null or empty, or when
     * myRecivierId is null. Otherwise the list is copied, the entry matching myRecivierId
     * (case-insensitive) is dropped, this view is made visible, and up to five remaining users are
     * bound to remote tiles in order.
     */
    public void setUsers(String myRecivierId, List<ReceiverInfo> userList) {
        if (userList == null || userList.size() == 0) {
            AppLog.info(TAG, "userList == null");
            return;
        }
        if (myRecivierId == null) {
            AppLog.info(TAG, "userid == null");
            return;
        }
        users = new ArrayList<>();
        users.addAll(userList);
        ReceiverInfo selfInfo = findUser(myRecivierId);
        if (selfInfo != null) {
            users.remove(selfInfo);
        }
        setVisibility(VISIBLE);

        int length = users.size();
        AppLog.debug(TAG, "setUsers count=" + length);

        // otherVideoView1 is always included, even when no users remain. Tiles 2 to 5 are shown
        // and added only as the count passes 1, 2, 3 and 4. For example, 3 users give [view1,
        // view2, view3], and views 4 and 5 keep whatever visibility they already had.
        otherViews.clear();
        otherViews.add(otherVideoView1);
        if (length > 1) {
            otherVideoView2.setVisibility(VISIBLE);
            otherViews.add(otherVideoView2);
        }

        if (length > 2) {
            otherVideoView3.setVisibility(VISIBLE);
            otherViews.add(otherVideoView3);
        }

        if (length > 3) {
            otherVideoView4.setVisibility(VISIBLE);
            otherViews.add(otherVideoView4);
        }

        if (length > 4) {
            otherVideoView5.setVisibility(VISIBLE);
            otherViews.add(otherVideoView5);
        }
        for (int i = 0; i < length; i++) {
            // Stops at MAX_USERS because otherViews holds at most five tiles; a sixth user would
            // index past it, so users beyond five get no tile.
            if (i >= MAX_USERS) {
                return;
            }
            // Labels the tile with the display name, falling back to the receiver id when that
            // name is null or empty.
            if (TextUtils.isEmpty(users.get(i).getDisplayName())) {
                otherViews.get(i).setTextUserName(users.get(i).getReceiverId());
            } else {
                otherViews.get(i).setTextUserName(users.get(i).getDisplayName());
            }

        }
    }

    /**
     * Looks up the receiver by exact, case-sensitive id in users (unlike findUser), stops that
     * tile's loading indicator and returns its video surface. Returns null when the id is not
     * among the first min(otherViews.size(), users.size()) entries.
     */
    public TXCloudVideoView showVideoView(String openId) {
        for (int i = 0; i < otherViews.size() && i < users.size(); i++) {
            if (TextUtils.equals(openId, users.get(i).getReceiverId())) {
              otherViews.get(i).stopLoading();
                Log.i(TAG, "showVideoView:" + i);
                return otherViews.get(i).getVideoView();
            }
        }
        Log.i(TAG, "error,no find video view:" + openId);
        return null;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this view's own tile
     * bookkeeping.
     */
    public List<SkyRemoteVideoView> getOtherViews() {
        return otherViews;
    }

    public SkyRemoteVideoView getSelfView() {
        return localVideoView;
    }

}
