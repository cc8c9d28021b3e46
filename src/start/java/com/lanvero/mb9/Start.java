package com.lanvero.mb9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start. Robolectric is the phone: it launches the manifest's launcher activity with the app's
 * own Application, classes and resources, and this prints what the screen shows, then again after
 * each tap named in -Dtaps (comma separated): a view's id name (Title, IconCredit, IconSettings,
 * IconFlag, IconReader, IconRecommend, IconBack, button1, button2), "next" or "back" to swipe a
 * page, "outside" to tap beside the sidebar, "wait" to let 5 seconds pass. Each screen is also
 * saved as target/screen-N.png. The device's part is in Device; the intro video's prepared and
 * complete reports are sent here, since Robolectric's video view never sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The stack of open screens, with the shown one on top. Opening pauses the top, and a
     * finishing top is popped and the one below resumed.
     */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    int shot;

    @Test
    public void start() throws Exception {
        // Every sound lasts 1 s here.
        Device.on(1000);
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ShadowVideoView video = shadowOf((VideoView) top().findViewById(R.id.introplayerV));
        video.getOnPreparedListener().onPrepared(null);
        Device.frames(top(), 10);
        show("The intro plays");
        video.getOnCompletionListener().onCompletion(null);
        Device.frames(top(), 10);
        show("After the intro");
        // An unset property gives one empty entry, and blank entries are skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                tap(tap.trim());
                show("After " + tap.trim());
            }
        }
    }

    Activity top() {
        return screens.peek().get();
    }

    void open(Intent intent) throws Exception {
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        // Only intents that name a component reach here. The activity is built with the intent, so
        // its extras arrive.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        Device.frames(top(), 10);
    }

    void tap(String name) throws Exception {
        View content = top().getWindow().getDecorView();
        if (name.equals("wait")) {
            Thread.sleep(2100);  // the app's own timers run on real time
            Device.frames(top(), 300);
        } else if (name.equals("next") || name.equals("back")) {
            Device.swipe(top(), name.equals("next"));
        } else if (name.equals("outside")) {
            // The bottom-right pixel, which lies away from the sidebar.
            Device.touch(top(), content.getWidth() - 1, content.getHeight() - 1);
        } else {
            Device.tap(top(), name);
        }
        // getNextStartedActivity consumes the intent, so each start is handled once. An intent
        // with no component, such as a chooser, is only printed.
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (next != null) {
            System.out.println("Started: " + next.getAction() + " " + next.getExtras());
        }
        // The first screen is never popped, so top() always has a screen.
        if (top().isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().start().resume().postResume();
            Device.frames(top(), 10);
        }
    }

    void show(String when) throws Exception {
        View content = top().getWindow().getDecorView();
        System.out.println("== " + when + ": " + top().getClass().getSimpleName());
        print(content);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // createBitmap fails on a zero size, so the window must have been laid out by the frames
        // before this.
        Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(screen));
        // shot counts from 1, so screen-1.png is "The intro plays". The target directory must
        // already exist.
        String file = "target/screen-" + (++shot) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (saved as " + file + ")");
    }

    void print(View view) {
        // A hidden or clipped-off view is skipped with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A view without an id prints as null.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof VideoView) {
            System.out.println("  " + id + ": video " + shadowOf((VideoView) view).getVideoURIString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int picture = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // "?" marks a drawable that did not come from a resource.
            System.out.println("  " + id + ": picture " + (picture > 0 ? view.getResources().getResourceEntryName(picture) : "?"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
