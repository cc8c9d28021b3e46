package com.lanvero.mb9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start. Robolectric is the phone: it launches the manifest's launcher activity with the app's
 * own Application, classes and resources, and this prints what the screen shows, then again after
 * each tap named in -Dtaps (comma separated): a view's id name (Title, IconCredit, IconSettings,
 * IconFlag, IconReader, IconRecommend, IconBack, button1, button2), "next" or "back" to swipe a
 * page, "outside" to tap beside the sidebar, "wait" to let 5 seconds pass. Each screen is also
 * saved as target/screen-N.png.
 * The device's part that Robolectric does not play by itself is done here: media info for every
 * player, the intro video's prepared and complete reports, and redrawing the display.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    int shot;

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());  // the phone's clock
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        ShadowVideoView video = shadowOf((VideoView) top().findViewById(R.id.introplayerV));
        System.out.println("The intro plays " + video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);
        frames(10);
        show("After the intro's start");
        video.getOnCompletionListener().onCompletion(null);
        frames(10);
        show("After the intro");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                tap(tap.trim());
                show("After " + tap.trim());
            }
        }
    }

    Activity top() {
        return screens.peek().get();
    }

    void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        frames(10);
    }

    void tap(String name) throws Exception {
        View content = top().getWindow().getDecorView();
        if (name.equals("wait")) {
            Thread.sleep(2100);  // the app's own timers run on real time
            frames(300);
        } else if (name.equals("next") || name.equals("back")) {
            int y = content.getHeight() / 2, from = content.getWidth() * 4 / 5, to = content.getWidth() / 5;
            swipe(name.equals("next") ? from : to, name.equals("next") ? to : from, y);
        } else if (name.equals("outside")) {
            touch(content.getWidth() - 1, content.getHeight() - 1);
        } else {
            View view = content.findViewById(top().getResources().getIdentifier(name, "id", top().getPackageName()));
            int[] at = new int[2];
            view.getLocationInWindow(at);
            touch(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        }
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (next != null) {
            System.out.println("Started: " + next.getAction() + " " + next.getExtras());
        }
        if (top().isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().start().resume().postResume();
            frames(10);
        }
    }

    void touch(int x, int y) {
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(30);
    }

    void swipe(int fromX, int toX, int y) {
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            frames(1);
            top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, y, 0));
        }
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        frames(60);
    }

    /** The display: lets 16 ms pass and redraws the screen, count times. */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View content = top().getWindow().getDecorView();
            if (content.getWidth() > 0) {
                content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    void show(String when) throws Exception {
        View content = top().getWindow().getDecorView();
        System.out.println("== " + when + ": " + top().getClass().getSimpleName());
        print(content, "  ");
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(screen));
        String file = "target/screen-" + (++shot) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (saved as " + file + ")");
    }

    void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof VideoView) {
            System.out.println(indent + id + ": video " + shadowOf((VideoView) view).getVideoURIString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int picture = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + id + ": picture " + (picture > 0 ? view.getResources().getResourceEntryName(picture) : "?"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
