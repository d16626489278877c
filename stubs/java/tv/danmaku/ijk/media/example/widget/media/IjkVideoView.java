// Stand-in for the modified ijkplayer build the code was written against (one-letter member
// names); its members are still to be written from the callers.
package tv.danmaku.ijk.media.example.widget.media;

import android.widget.FrameLayout;
import android.content.Context;
import android.util.AttributeSet;

public class IjkVideoView extends FrameLayout {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
