/*
 * Gives the raw resource a 50 ms duration and stores every player created afterwards in
 * lastPlayer.
 */
package evvetix.voicescreenshot.stubs;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media decoder: Robolectric's MediaPlayer.create returns null for a
 * raw resource that it has no media info for. This gives the raw sound a short duration and keeps
 * the last player made.
 */
public class FakeSound {
    public static MediaPlayer lastPlayer;

    public static void install(Context context, int rawRes) {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + rawRes),
                new ShadowMediaPlayer.MediaInfo(50, 0));
        lastPlayer = null;
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                lastPlayer = player;
            }
        });
    }
}
