package com.lanvero.mb9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part that Robolectric does not play by itself, for the start and the tests: the
 * phone's clock, the media players' and retriever's knowledge of the sound assets, the display's
 * redrawing, and a finger's taps and swipes. None of the app's own work is done here.
 */
public class Device {

    /**
     * Switches the phone on: its clock shows the real time, every sound asset lasts durationMs, and
     * a player called in a state that can't take the call reports an error, as a phone's does.
     */
    public static void on(int durationMs) throws IOException {
        // The simulated wall clock is set to now, so times read from it line up with the real-time
        // timers.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        // Every asset lies in the one resource package: its offset there names it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every asset gets durationMs of length and a preparation delay of 0, so prepareAsync
        // completes at the next idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            // Robolectric 4.18.1 schedules a looping player's next completion both in its restart and in its
            // handler, doubling the pending events every loop: the restart's one is dropped, as on a phone.
            info.scheduleEventAtOffset(durationMs, (player, shadow) -> {
                if (player.isLooping()) {
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
                }
            });
            return info;
        });
        // Only .mp3 files at the root of the assets get a duration for the retriever.
        for (String asset : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (asset.endsWith(".mp3")) {
                ShadowMediaMetadataRetriever.addMetadata(source(asset),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            }
        }
    }

    /** The data source that a player or retriever sees for an asset. */
    public static DataSource source(String asset) throws IOException {
        // The descriptor is closed once the source is built. Through the transform in on, the same
        // asset always gives an equal source, which is what playing() compares.
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    /** The display: lets 16 ms pass and redraws the screen, count times. */
    public static void frames(Activity screen, int count) {
        View content = screen.getWindow().getDecorView();
        Bitmap display = null;
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The bitmap is made once, at the first frame after the window has a width. Before
            // that, frames only let time pass.
            if (display == null && content.getWidth() > 0) {
                display = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (display != null) {
                content.draw(new Canvas(display));
            }
        }
    }

    /** A tap on the middle of the view with this id name. */
    public static void tap(Activity screen, String idName) {
        View view = screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Location is in window coordinates, and the activity dispatches touches in those
        // coordinates.
        touch(screen, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    public static void touch(Activity screen, int x, int y) {
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // With 50 ms from down to up the touch stays a tap. The 30 frames give about 480 ms for
        // the click to take effect.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(screen, 30);
    }

    /** A swipe across the middle of the screen, to the next page or back. */
    public static void swipe(Activity screen, boolean next) {
        swipe(screen, next, screen.getWindow().getDecorView().getHeight() / 2);
    }

    /** A swipe across the screen at height y; at a page's foot it turns the text's segments. */
    public static void swipe(Activity screen, boolean next, int y) {
        View content = screen.getWindow().getDecorView();
        // The swipe runs between 4/5 and 1/5 of the width. On a 1000 px screen that is from 800 to
        // 200.
        int right = content.getWidth() * 4 / 5, left = content.getWidth() / 5;
        int from = next ? right : left, to = next ? left : right;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves, one 16 ms frame apart, give the swipe a speed. The 60 frames after the up,
        // about 960 ms, let the page settle.
        for (int step = 1; step <= 10; step++) {
            frames(screen, 1);
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        frames(screen, 60);
    }
}
