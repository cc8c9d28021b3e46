package com.lanvero.mb9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** The title screen, the intro, the book's preparation, opening the book, the credits. */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @Before
    public void on() throws Exception {
        Screens.on();
    }

    @Test
    public void titleIsInTheSavedLanguageElseTheDeviceLocaleElseEnglish() {
        Locale device = Locale.getDefault();
        try {
            // The saved language wins over the French device locale.
            Screens.settings.edit().putString("MokaPreferredLanguage", "_de").commit();
            Locale.setDefault(Locale.FRENCH);
            assertEquals(R.drawable.title_de, Screens.picture(Screens.title().get(), R.id.Title));
            // With nothing saved, the device locale picks the title.
            Screens.settings.edit().clear().commit();
            assertEquals(R.drawable.title_fr, Screens.picture(Screens.title().get(), R.id.Title));
            Locale.setDefault(Locale.ITALIAN);
            Activity title = Screens.title().get();
            // For the width check below, integer division gives 41 and 46, so the icon should be
            // 46 px wide.
            assertEquals(R.drawable.title_en, Screens.picture(title, R.id.Title));
            // 70 px at 800x480, scaled on the larger axis: this phone is 470x320.
            assertEquals(Math.max(470 * 70 / 800, 320 * 70 / 480), title.findViewById(R.id.IconCredit).getLayoutParams().width);
        } finally {
            // Restores the locale so that later tests see the device's own locale.
            Locale.setDefault(device);
        }
    }

    @Test
    public void introStartsOnceBothPlayersArePreparedAndPreparesTheBook() throws Exception {
        ActivityController<SelectionWindowViewController> controller = Screens.title();
        Activity title = controller.get();
        ShadowVideoView video = Screens.video(title);
        assertTrue(video.getVideoURIString().endsWith("/2130968576"));
        assertFalse(Screens.playing("Intro_en.mp3"));
        // Nothing is prepared before the intro starts: 0 pages.
        assertEquals(0, Screens.shared.NbofPages);

        // Robolectric prepares no video on its own, so the test calls the listener itself.
        video.getOnPreparedListener().onPrepared(null);
        Device.frames(title, 5);
        assertTrue(((VideoView) title.findViewById(R.id.introplayerV)).isPlaying());
        assertTrue(Screens.playing("Intro_en.mp3"));
        // Starting the intro also prepares the book: 11 pages.
        assertEquals(11, Screens.shared.NbofPages);

        // Left, the intro's sound waits; back, it plays again when the video reports prepared again.
        controller.pause().stop();
        assertFalse(Screens.playing("Intro_en.mp3"));
        controller.restart().start().resume();
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(Screens.playing("Intro_en.mp3"));

        // An unreadable sound does not hold the video back.
        ShadowMediaPlayer.addException(Device.source("Intro_en.mp3"), new IOException("unreadable"));
        title = Screens.title().get();
        Screens.video(title).getOnPreparedListener().onPrepared(null);
        assertTrue(((VideoView) title.findViewById(R.id.introplayerV)).isPlaying());
    }

    @Test
    public void videoCompletingBeforeBothArePreparedSwitchesToTheLowQualityVideo() throws Exception {
        Activity title = Screens.title().get();
        // Completion arrives with no prepared call before it.
        Screens.video(title).getOnCompletionListener().onCompletion(null);
        Device.frames(title, 5);
        assertTrue(Screens.settings.getBoolean("useLQvideo", false));
        assertEquals(11, Screens.shared.NbofPages);
        // The video reporting prepared after that starts nothing.
        Screens.video(title).getOnPreparedListener().onPrepared(null);
        assertFalse(Screens.playing("Intro_en.mp3"));
        // A new title screen reads the saved setting, so its video ends differently from the
        // default one.
        assertTrue(Screens.video(Screens.title().get()).getVideoURIString().endsWith("/2130968577"));
    }

    @Test
    public void tapSkipsTheIntroAndAResumeWithin22HoursDoesNotReplayIt() {
        ActivityController<SelectionWindowViewController> controller = Screens.title();
        Activity title = controller.get();
        ShadowVideoView video = Screens.video(title);
        video.getOnPreparedListener().onPrepared(null);
        Device.frames(title, 5);
        Device.tap(title, "introplayerV");
        View player = title.findViewById(R.id.introplayerV);
        assertEquals(View.INVISIBLE, player.getVisibility());
        assertFalse(Screens.settings.getBoolean("useLQvideo", false));
        // The tap only hides the player; nothing else opens.
        assertNull(shadowOf(title).getNextStartedActivity());

        controller.pause().resume();
        assertEquals(View.INVISIBLE, player.getVisibility());
        // Moves the clock exactly 22 hours ahead; at that mark the intro shows again.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 22 * 3600 * 1000L);
        controller.pause().resume();
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void preparedBookHasTheTextbooksPagesSegmentsTimesAndSounds() throws Exception {
        Screens.afterIntro();
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("textbook_en.txt")))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        }
        // The textbook's pages, as text; a comment line belongs to the page before it.
        List<String> pages = new ArrayList<>();
        for (int j = 3; j < lines.size(); j++) {
            if (lines.get(j).startsWith("#")) {
                j++;
                // A page whose first line starts with "!" is not counted; its later lines join the
                // page before.
                if (!lines.get(j).startsWith("!")) {
                    pages.add(lines.get(j));
                }
            } else {
                // A text line before any "#" line would fail here, as pages is still empty.
                pages.set(pages.size() - 1, pages.get(pages.size() - 1) + "\n" + lines.get(j));
            }
        }
        assertEquals(pages.size(), Screens.shared.NbofPages);
        assertEquals(lines.get(2), Screens.shared.textArray.get(0));
        // Segment 0 maps to page -1, so it belongs to no page and is left out of the sums below.
        assertEquals(-1, (int) Screens.shared.SPM.get(0));

        String[] joined = new String[pages.size()];
        double[] seconds = new double[pages.size()];
        for (int seg = 1; seg < Screens.shared.textArray.size(); seg++) {
            String text = Screens.shared.textArray.get(seg);
            int page = Screens.shared.SPM.get(seg);
            // The only such segment is "#!1" on page 3, lasting 1 second; it adds no text and no
            // time to its page.
            if (text.startsWith("#!")) {
                assertEquals(1.0, Screens.shared.timeArray[seg], 1e-9);
                assertEquals("#!1", text);
                assertEquals(3, page);
                continue;
            }
            // The first segment of a page has one leading character that the textbook's page text
            // lacks.
            joined[page] = joined[page] == null ? text.substring(1) : joined[page] + "\n" + text;
            seconds[page] += Screens.shared.timeArray[seg];
        }
        for (int page = 0; page < pages.size(); page++) {
            assertEquals(pages.get(page), joined[page]);
            // Every page's segments add up to 4 seconds.
            assertEquals(4.0, seconds[page], 1e-9);
        }
        // Segment 0 and "#!1" make two extra, so at least one page has more than one segment.
        assertTrue(Screens.shared.textArray.size() > pages.size() + 2);
        assertTrue(Screens.shared.fontSize > 1 && Screens.shared.fontSize <= 50);

        for (int page = 0; page < Screens.shared.soundArray.size(); page++) {
            // Only pages 0, 1 and 4 have a sound.
            assertEquals(page == 0 ? "1" : page == 1 ? "2" : page == 4 ? "3" : "", Screens.shared.soundArray.get(page));
        }
    }

    @Test
    public void tapOnTheTitleAfterTheIntroOpensTheBook() {
        Activity title = Screens.afterIntro().get();
        Device.tap(title, "Title");
        Intent open = shadowOf(title).getNextStartedActivity();
        assertEquals(Bookviewcontroller.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void creditsIconOpensTheCreditsScreen() {
        Activity title = Screens.afterIntro().get();
        Device.tap(title, "IconCredit");
        Intent open = shadowOf(title).getNextStartedActivity();
        assertEquals(Credits.class.getName(), open.getComponent().getClassName());
        // Built from the intent the tap started.
        Activity credits = Robolectric.buildActivity(Credits.class, open).setup().get();
        assertEquals(R.drawable.bookcredits, Screens.picture(credits, R.id.bookcredits));
        assertEquals(credits.getString(R.string.copyright), ((TextView) Screens.onScreen(credits, R.id.textViewCopyright)).getText().toString());
    }
}
