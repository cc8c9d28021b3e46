/*
 * Drives the book screen the way a reader does, with Device and Screens. Each test opens the book
 * from the title after its intro, then swipes, taps and lets frames pass, and checks the picture,
 * text segment and sounds on screen. The reader timer runs on real time, so tests that need it
 * sleep or poll instead of only advancing the looper. currentPageNumber counts from 0, while
 * pictures start at p3 and page sounds at "Page 1" and "1.mp3".
 */
package com.lanvero.mb9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Reading pages, the auto-reader, the sidebar, the language bit mask. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    @Before
    public void on() throws Exception {
        // Runs before every test. It waits until a book opened by the previous test has fired its
        // 2 s reader timer, makes every sound last 4 s and starts collecting each new MediaPlayer,
        // so playing() sees only this test's players.
        Screens.on();
    }

    /** A swipe at the foot of the page, where its text segments turn. */
    static void swipeSegment(Bookviewcontroller book, boolean next) {
        // Ten pixels above the window's bottom edge lands on the text strip, so the swipe turns
        // one segment instead of the page.
        Device.swipe(book, next, book.getWindow().getDecorView().getHeight() - 10);
    }

    /** The first segment of a page, as the page shows it. */
    String firstSegment(int page) {
        // SPM gives each text entry's page, so indexOf finds the page's first entry; the stored
        // entry has one leading character more than the view shows, which substring(1) drops.
        return Screens.shared.textArray.get(Screens.shared.SPM.indexOf(page)).substring(1);
    }

    @Test
    public void pageTurnShowsTheNextPageAndPlaysItsSoundsAndPauseStopsAllSound() throws Exception {
        ActivityController<Bookviewcontroller> controller = Screens.book();
        Bookviewcontroller book = controller.get();
        assertEquals(R.drawable.p3, Screens.picture(book, R.id.ImageV));
        assertEquals(firstSegment(0), Screens.segment(book));
        assertTrue(Screens.playing("Background_music.mp3"));
        assertTrue(book.musicplayer.isLooping());
        assertTrue(Screens.playing("1.mp3"));
        // Kept so that after the turn its END state shows the first page's player was released,
        // not just stopped.
        MediaPlayer firstSound = book.soundplayer;

        Device.swipe(book, true);
        assertEquals(1, book.currentPageNumber);
        assertEquals(R.drawable.p4, Screens.picture(book, R.id.ImageV));
        assertEquals(firstSegment(1), Screens.segment(book));
        assertTrue(Screens.playing("page_turn.mp3"));
        assertTrue(Screens.playing("2.mp3"));
        assertFalse(Screens.playing("1.mp3"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstSound).getState());

        // The second swipe reaches page 2 and stops 2.mp3; the swipe back returns to page 1, whose
        // sound pause then silences along with the music, and resume starts both again.
        Device.swipe(book, true);
        assertFalse(Screens.playing("2.mp3"));
        Device.swipe(book, false);
        controller.pause();
        assertFalse(Screens.playing("Background_music.mp3"));
        assertFalse(Screens.playing("2.mp3"));
        controller.resume().postResume();
        assertTrue(Screens.playing("Background_music.mp3"));
        assertTrue(Screens.playing("2.mp3"));
    }

    @Test
    public void autoReaderStartsAfterTwoSecondsReadsThePageAndShowsTheComment() throws Exception {
        Bookviewcontroller book = Screens.book().get();
        assertFalse(Screens.playing("Page 1_en.mp3"));
        // readerStarted polls every 50 ms for at most 100 rounds, about 5 s, until ReaderON turns
        // true.
        Screens.readerStarted(book);
        assertTrue(Screens.playing("Page 1_en.mp3"));
        assertEquals(firstSegment(0), Screens.segment(book));
        // The cast covers the sum before the division: for a time of 2.5 s, (2500 + 200) / 16 =
        // 168 frames, plus 30, gives 198 frames of 16 ms, about 3.2 s, which carries the reading
        // past that stored time.
        Device.frames(book, (int) (Screens.shared.timeArray[1] * 1000 + 200) / 16 + 30);
        assertEquals(Screens.shared.textArray.get(2), Screens.segment(book));

        // Three swipes take the book from page 0 to page 3, whose reading is "Page 4_en.mp3".
        for (int page = 1; page <= 3; page++) {
            Device.swipe(book, true);
        }
        assertTrue(Screens.playing("Page 4_en.mp3"));
        assertEquals(View.INVISIBLE, book.findViewById(R.id.Mokacomments).getVisibility());
        // 4000 / 16 + 60 = 310 frames, about 5 s, which is longer than the 4 s every sound lasts
        // here, so the page's reading has ended when the comment is checked.
        Device.frames(book, 4000 / 16 + 60);
        assertEquals(R.drawable.comment1, Screens.picture(book, R.id.Mokacomments));
        assertTrue(Screens.playing("comment1_en.mp3"));

        // Turned to again by hand, the comment plays on a new player and the first is let go.
        MediaPlayer comment = Screens.players.get(Screens.players.size() - 1);
        // The comment's player was the last one made, so the last entry of players is matched
        // against the comment's source before the segment is turned away and back.
        assertEquals(Device.source("comment1_en.mp3"), shadowOf(comment).getDataSource());
        swipeSegment(book, false);
        swipeSegment(book, true);
        assertTrue(Screens.playing("comment1_en.mp3"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(comment).getState());
    }

    @Test
    public void sidebarChangesTheLanguageOnClosingAndTogglesTheReader() throws Exception {
        Bookviewcontroller book = Screens.book().get();
        Screens.readerStarted(book);
        // From the third page on, a new book's pager builds the page shown only at its next layout.
        Device.swipe(book, true);
        Device.swipe(book, true);
        // Two swipes reach page 2, whose reading is "Page 3".
        assertTrue(Screens.playing("Page 3_en.mp3"));
        Device.tap(book, "IconSettings");
        assertTrue(book.sidebarLeft.IsSidebarDisplayed);
        assertEquals(R.drawable.flag_en, Screens.picture(book, R.id.IconFlag));
        assertEquals(R.drawable.reader_yes, Screens.picture(book, R.id.IconReader));
        // Opening the sidebar stops the page's reading.
        assertFalse(Screens.playing("Page 3_en.mp3"));

        Device.tap(book, "IconFlag");
        Device.tap(book, "IconReader");
        assertEquals(R.drawable.flag_fr, Screens.picture(book, R.id.IconFlag));
        assertEquals(R.drawable.reader_no, Screens.picture(book, R.id.IconReader));
        // The flag change is held by the sidebar, so the shared Language stays "_en" until the
        // sidebar closes.
        assertEquals("_en", Screens.shared.Language);

        // A touch at (400, 300) lies outside the open sidebar and closes it, which applies the
        // language, saves it under MokaPreferredLanguage and reloads the text in French.
        Device.touch(book, 400, 300);
        assertFalse(book.sidebarLeft.IsSidebarDisplayed);
        assertEquals("_fr", Screens.shared.Language);
        assertEquals("_fr", Screens.settings.getString("MokaPreferredLanguage", null));
        assertTrue(firstSegment(2).startsWith("Il courut"));
        assertEquals(firstSegment(2), Screens.segment(book));
        assertFalse(Screens.shared.ReaderON);
        // This waits past the 2 s real-time reader delay; with the reader off, no French page
        // sound starts.
        Thread.sleep(2100);
        Device.frames(book, 10);
        assertFalse(Screens.playing("Page 3_fr.mp3"));
    }

    @Test
    public void readerTimerStartsNoPageUnderTheSidebarNorAfterTheBookIsLeft() throws Exception {
        // The sidebar is opened before the timer fires, on a segment turned by hand: it is hidden.
        Bookviewcontroller book = Screens.book().get();
        swipeSegment(book, true);
        assertEquals(Screens.shared.textArray.get(2), Screens.segment(book));
        Device.tap(book, "IconSettings");
        assertFalse(Screens.shared.ReaderON);
        // ReaderON stays false under the sidebar, so this polls all 100 rounds, well past the
        // timer, and neither a reading nor the segment strip appears.
        Screens.readerStarted(book);
        assertFalse(Screens.playing("Page 1_en.mp3"));
        assertNull(Screens.onScreen(book, R.id.textSegment));

        // The book is left with the back key before the timer fires.
        ActivityController<Bookviewcontroller> controller = Screens.book();
        // A second book is left with back and pause before its 2 s timer fires.
        controller.get().onBackPressed();
        controller.pause();
        assertFalse(Screens.shared.ReaderON);
        // The timer still turns ReaderON on, but the left book starts no page sound.
        Screens.readerStarted(controller.get());
        assertTrue(Screens.shared.ReaderON);
        assertFalse(Screens.playing("Page 1_en.mp3"));
    }

    @Test
    public void flagSkipsLanguagesWhoseFirstPageIsMissing() {
        Bookviewcontroller book = Screens.book().get();
        Sidebar sidebar = new Sidebar(book);
        // Flag clicks move only among languages whose "Page 1" sound is in the list, so with
        // English and Spanish listed, two clicks go _en, _es, _en and skip every other language.
        sidebar.init(book, book.getPackageName(), Arrays.asList("Page 1_en.mp3", "Page 1_es.mp3"), "_en", true);
        sidebar.ImageFlag.performClick();
        assertEquals("_es", sidebar.Language);
        sidebar.ImageFlag.performClick();
        assertEquals("_en", sidebar.Language);
    }

    @Test
    public void recommendOpensAnEmailChooserAndBackReturnsToTheTitle() {
        Bookviewcontroller book = Screens.book().get();
        Device.tap(book, "IconSettings");
        Device.tap(book, "IconRecommend");
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A picture book for you", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("We read The Little Dog together and liked it a lot.\nYou can find it here:\n"
                + "http://play.google.com/store/apps/details?id=com.lanvero.mb9", email.getStringExtra(Intent.EXTRA_TEXT));
        // The recommend tap also records UsedRecommend in the preferences.
        assertTrue(Screens.settings.getBoolean("UsedRecommend", false));

        // Reopening the sidebar reaches IconBack, which finishes the book activity.
        Device.tap(book, "IconSettings");
        assertFalse(book.isFinishing());
        Device.tap(book, "IconBack");
        assertTrue(book.isFinishing());
    }

    @Test
    public void recordLanguageSetsEachLanguagesBitAndKeepsTheOthers() {
        // Built without setup, so onCreate never runs and recordLanguage is called on the bare
        // instance.
        Bookviewcontroller book = Robolectric.buildActivity(Bookviewcontroller.class).get();
        int mask = 0;
        String[] languages = {"_en", "_fr", "_de", "_es", "_ru", "_uk"};
        for (int i = 0; i < languages.length; i++) {
            int before = mask;
            mask = book.recordLanguage(languages[i], mask);
            // Language i sets bit 64 >> i: _en 64, _fr 32, _de 16, _es 8, _ru 4, _uk 2, each added
            // to the bits already set.
            assertEquals(before | (64 >> i), mask);
        }
        // 64 + 32 + 16 + 8 + 4 + 2 = 126; recording _en again leaves the mask unchanged.
        assertEquals(126, book.recordLanguage("_en", mask));
    }
}
