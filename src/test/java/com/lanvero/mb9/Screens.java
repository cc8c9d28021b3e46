package com.lanvero.mb9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** The screens as a user reaches them, and what they show and play. */
class Screens {

    /**
     * Every player created since on(), in creation order, so the last one is the newest.
     */
    static final List<MediaPlayer> players = new ArrayList<>();
    static long bookOpened;
    static SharedPreferences settings;
    static SharedClass shared;

    /** Switches the phone on, with every sound 4 s long, and keeps every player it makes. */
    static void on() throws Exception {
        // A book that an earlier test opened turns its reader on 2 s later, on a timer of real time.
        Thread.sleep(Math.max(0, bookOpened + 2200 - Instant.now().toEpochMilli()));
        Device.on(4000);
        // Pending main-thread work runs before the list is cleared, so players it makes are not
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shared = (SharedClass) RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE.
        settings = shared.getSharedPreferences(SharedClass.PREFS_NAME, 0);
    }

    static ActivityController<SelectionWindowViewController> title() {
        ActivityController<SelectionWindowViewController> title = Robolectric.buildActivity(SelectionWindowViewController.class).setup();
        Device.frames(title.get(), 5);
        return title;
    }

    static ShadowVideoView video(Activity title) {
        return shadowOf((VideoView) title.findViewById(R.id.introplayerV));
    }

    /** The title screen once the whole intro has played: the book is prepared. */
    static ActivityController<SelectionWindowViewController> afterIntro() {
        ActivityController<SelectionWindowViewController> title = title();
        video(title.get()).getOnPreparedListener().onPrepared(null);
        Device.frames(title.get(), 5);
        video(title.get()).getOnCompletionListener().onCompletion(null);
        Device.frames(title.get(), 5);
        return title;
    }

    /** The book, opened by a tap on the title after the intro. */
    static ActivityController<Bookviewcontroller> book() {
        Activity title = afterIntro().get();
        Device.tap(title, "Title");
        // The tap on the title only records the intent. The book is built from it so its extras
        // arrive.
        Intent open = shadowOf(title).getNextStartedActivity();
        ActivityController<Bookviewcontroller> book = Robolectric.buildActivity(Bookviewcontroller.class, open).setup();
        // Recorded so the next on() waits out this book's 2 s reader timer, with 200 ms to spare.
        bookOpened = Instant.now().toEpochMilli();
        Device.frames(book.get(), 10);
        return book;
    }

    /** Waits for the auto-reader that the book turns on 2 s (of real time) after its first page loaded. */
    static void readerStarted(Activity book) throws InterruptedException {
        SharedClass shared = (SharedClass) book.getApplication();
        // Polls at most 100 times 50 ms, about 5 s of real time, with a frame each time. If the
        // reader never starts it returns quietly and the caller's asserts decide.
        for (int i = 0; i < 100 && !shared.ReaderON; i++) {
            Thread.sleep(50);
            Device.frames(book, 1);
        }
    }

    /** The view with this id that is on screen, or null. */
    static View onScreen(View view, int id) {
        // Depth first: the first visible match wins, and a hidden view hides its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View onScreen(Activity screen, int id) {
        return onScreen(screen.getWindow().getDecorView(), id);
    }

    /** The drawable that the image view on screen shows, 0 if none. */
    static int picture(Activity screen, int id) {
        ImageView image = (ImageView) onScreen(screen, id);
        // 0 also when the drawable did not come from a resource.
        return image == null || image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static String segment(Activity screen) {
        // Throws if no segment is on screen.
        return ((TextView) onScreen(screen, R.id.textSegment)).getText().toString();
    }

    /** Whether a player is playing this asset now. */
    static boolean playing(String asset) throws IOException {
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // Only STARTED counts, so a paused, prepared or released player is not playing.
            if (Device.source(asset).equals(shadow.getDataSource()) && shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
