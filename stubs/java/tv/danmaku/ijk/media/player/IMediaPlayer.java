// Stand-in for the modified ijkplayer build the code was written against (one-letter member
// names); its members are still to be written from the callers.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
