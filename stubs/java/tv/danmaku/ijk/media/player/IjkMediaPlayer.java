// Stand-in for ijkplayer's IjkMediaPlayer. No stream is decoded: prepareAsync reaches the source
// on a worker thread (a TCP connection to the host of an rtsp/http URL, sending an RTSP OPTIONS
// request for rtsp, the file of a local
// path) and reports prepared on the main thread, or MEDIA_ERROR_IO for a source it can't reach.
// Once started it reports buffering end and the first rendered frame; a seek made before it is
// prepared is kept, then done and reported once prepared; when a network source
// closes its connection the playback completes. The native-library calls only keep their flags.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    private static boolean librariesLoaded;
    private static int logLevel;
    private static String profiling;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private Uri uri;
    private volatile Socket socket;
    private volatile boolean released;
    private boolean prepared;
    private boolean seekPending;
    private boolean playing;
    private boolean frameShown;
    private long positionMs;
    private long playingSince;
    private float volume = 1f;

    public static void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    public static void native_profileBegin(String libName) {
        profiling = libName;
    }

    public static void native_profileEnd() {
        profiling = null;
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnInfoListener(OnInfoListener l) { infoListener = l; }

    public void setDataSource(Uri uri) {
        this.uri = uri;
    }

    public void prepareAsync() {
        final Uri source = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = open(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (!ok) {
                            if (errorListener != null) {
                                errorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                            }
                            return;
                        }
                        prepared = true;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                        if (seekPending) {
                            seekPending = false;
                            seekTo(positionMs);
                        }
                    }
                });
                if (ok && socket != null) {
                    watchConnection(socket);
                }
            }
        }, "IjkMediaPlayer").start();
    }

    private boolean open(Uri source) {
        if (source == null) {
            return false;
        }
        String scheme = source.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return source.getPath() != null && new File(source.getPath()).isFile();
        }
        if (source.getHost() == null) {
            return false;
        }
        // Only a TCP connection is made: http gets no request and https no TLS handshake, so any
        // port that accepts a connection counts as prepared, where ijkplayer reports prepared only
        // after reading the stream's format.
        int port = source.getPort() > 0 ? source.getPort() : "rtsp".equals(scheme) ? 554 : "https".equals(scheme) ? 443 : 80;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(source.getHost(), port), 5000);
            if ("rtsp".equals(scheme)) {
                s.getOutputStream().write(("OPTIONS " + source + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes("UTF-8"));
            }
            socket = s;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void watchConnection(Socket s) {
        try {
            InputStream in = s.getInputStream();
            while (in.read() >= 0) {
                // the stand-in decodes nothing
            }
        } catch (Exception ignored) {
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!released && prepared) {
                    positionMs = getCurrentPosition();
                    playing = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(IjkMediaPlayer.this);
                    }
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        if (infoListener != null) {
            infoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
        }
        if (!frameShown) {
            frameShown = true;
            if (infoListener != null) {
                infoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The seek-rendering info is sent at once from inside this call, and this class has no
     * seek-complete listener; ijkplayer reports both later from its event thread.
     */
    public void seekTo(long ms) {
        positionMs = Math.max(0, ms);
        playingSince = SystemClock.uptimeMillis();
        seekPending = !prepared;
        if (prepared && infoListener != null) {
            infoListener.onInfo(this, MEDIA_INFO_VIDEO_SEEK_RENDERING_START, 0);
        }
    }

    /**
     * Position comes from the clock, not the stream, and has no upper bound: resumed at 2000 ms
     * and read 1500 ms later, it gives 3500 whatever the media's length.
     */
    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

    /**
     * Only the left level is kept and no audio is played, so volume changes have no audible
     * effect.
     */
    public void setVolume(float left, float right) {
        volume = left;
    }

    public void release() {
        released = true;
        playing = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }
}
