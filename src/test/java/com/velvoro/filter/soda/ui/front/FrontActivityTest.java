/*
 * Checks that the front screen's three buttons each start the right screen for a result, and that
 * its looping clip starts once the media player finishes preparing and stays stopped after the
 * player reports an error. The shadow media player takes its clip length and preparation delay
 * from a provider set before each activity is built. Tests advance the main looper so that a
 * delayed preparation completes.
 */
package com.velvoro.filter.soda.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.gallery.GalleryActivity;
import com.velvoro.filter.soda.ui.home.HomeActivity;
import com.velvoro.filter.soda.ui.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class FrontActivityTest extends AppTestCase {

    @Before
    public void playClips() {
        // The device plays the front clip like any two-second video.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void frontButtonsOpenCameraGalleryAndSettings() {
        FrontActivity activity = Robolectric.buildActivity(FrontActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), camera.intent.getComponent().getClassName());
        // A support fragment starts for result with its own index in the upper bits.
        assertEquals(1001, camera.requestCode & 0xffff);

        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(FrontActivity.class, gallery.intent.getSerializableExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name()));
        assertEquals(1002, gallery.requestCode & 0xffff);

        activity.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1004, settings.requestCode & 0xffff);
        // getFlags is compared whole, so the settings intent must carry CLEAR_TOP and no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, settings.intent.getFlags());
    }

    @Test
    public void clipStartsOncePreparedAndStaysStoppedAfterAnError() {
        // The clip takes a second to prepare, and the view's surface comes first.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 1000));
        FrontActivity activity = Robolectric.buildActivity(FrontActivity.class).setup().get();
        TextureVideoView video = activity.findViewById(R.id.video);
        // The player is read from the view's private field named player, so renaming that field
        // breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(video, "player");
        // Handing the view its surface is what starts preparation, and the one-second delay keeps
        // the state at PREPARING until the looper moves on.
        video.onSurfaceTextureAvailable(new SurfaceTexture(1), 1080, 1920);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        // Advancing the main looper by exactly the one second of delay completes preparation, and
        // the view then starts playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());

        // Nothing starts the failed player again.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(shadowOf(player).isReallyPlaying());
    }
}
