// Stand-in for ijkplayer's example IjkVideoView (a modified build): setVideoURI opens an
// IjkMediaPlayer on the URI and the listeners set here receive its events; setMute is true when a
// player took it. Nothing is drawn: the view stays blank.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer player;
    private Uri uri;
    private boolean targetPlaying;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnCompletionListener completionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { preparedListener = l; }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { errorListener = l; }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { infoListener = l; }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { completionListener = l; }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    /**
     * Opening requests no audio focus, unlike ijkplayer's example view, which asks the
     * AudioManager for it first.
     */
    private void openVideo() {
        release(false);
        if (uri == null) {
            return;
        }
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer p) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(p);
                }
                if (targetPlaying) {
                    mp.start();
                }
            }
        });
        mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer p, int what, int extra) {
                targetPlaying = false;
                // An error that no listener handles only returns false here; the example view then
                // shows an alert dialog when it is attached to a window.
                return errorListener != null && errorListener.onError(p, what, extra);
            }
        });
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer p, int what, int extra) {
                return infoListener != null && infoListener.onInfo(p, what, extra);
            }
        });
        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer p) {
                targetPlaying = false;
                if (completionListener != null) {
                    completionListener.onCompletion(p);
                }
            }
        });
        mp.setDataSource(uri);
        mp.prepareAsync();
    }

    public void start() {
        targetPlaying = true;
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        targetPlaying = false;
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(long ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    public long getCurrentPosition2() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean setMute(boolean muted) {
        if (player == null) {
            return false;
        }
        float v = muted ? 0f : 1f;
        player.setVolume(v, v);
        return true;
    }

    public void stopPlayback() {
        release(true);
    }

    public void stopBackgroundPlay() {
        release(false);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (clearTargetState) {
            targetPlaying = false;
        }
    }
}
