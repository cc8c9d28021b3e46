/*
 * Checks the locked book's last page, where Activate buys the full book through IabHelper and the
 * second button turns back. IabHelper's outcome lives in static fields that a test sets before
 * opening the book and that @After puts back, so a purchase made in one test does not carry into
 * the next.
 */
package com.lanvero.mb9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The purchase page of the locked book, with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void on() throws Exception {
        Screens.on();
    }

    @After
    public void unpaid() {
        // The static fields outlive the test; the reset gives a failed purchase and a setup that
        // succeeds.
        IabHelper.purchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_ERROR;
        IabHelper.setupFails = false;
    }

    Bookviewcontroller bookAtThePurchasePage() {
        Bookviewcontroller book = Screens.book().get();
        // Nine swipes from page 0 reach page 9, which the locked adapter shows as the purchase
        // page and as its last.
        for (int page = 1; page <= 9; page++) {
            Device.swipe(book, true);
        }
        assertEquals(9, book.currentPageNumber);
        return book;
    }

    @Test
    public void lockedBookEndsAtThePurchasePageWhereAnUnpaidActivateFailsAndNoThanksTurnsBack() {
        Bookviewcontroller book = bookAtThePurchasePage();
        assertTrue(((TextView) Screens.onScreen(book, R.id.textMokaSpeech)).getText().toString().startsWith("Are you enjoying this story?"));
        assertEquals("Activate", ((TextView) Screens.onScreen(book, R.id.button1)).getText().toString());
        // While locked, the pager holds only 10 pages, so a further swipe stays on page 9.
        Device.swipe(book, true);
        assertEquals(9, book.currentPageNumber);

        Device.tap(book, "button1");
        assertEquals("Transaction has failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, Screens.onScreen(book, R.id.button1).getVisibility());
        assertFalse(Screens.settings.getBoolean("AppIsUnlocked", false));

        Device.tap(book, "button2");
        // The second button turns back one page, and page 8 shows p11 because pictures run from
        // p3.
        assertEquals(8, book.currentPageNumber);
        assertEquals(R.drawable.p11, Screens.picture(book, R.id.ImageV));
    }

    @Test
    public void paidActivateUnlocksEveryPage() {
        IabHelper.purchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_OK;
        Bookviewcontroller book = bookAtThePurchasePage();
        Device.tap(book, "button1");
        // A paid response saves AppIsUnlocked, the purchase page gives way to page 9's own
        // picture, p12, and a swipe can now reach page 10.
        assertTrue(Screens.settings.getBoolean("AppIsUnlocked", false));
        assertNull(Screens.onScreen(book, R.id.textMokaSpeech));
        assertEquals(R.drawable.p12, Screens.picture(book, R.id.ImageV));
        Device.swipe(book, true);
        assertEquals(10, book.currentPageNumber);
        assertEquals(R.drawable.p13, Screens.picture(book, R.id.ImageV));
    }

    @Test
    public void failedBillingSetupShowsTheConnectionToastAndActivateDoesNothing() {
        // The failure is set before the book opens, and its toast is seen once the purchase page
        // is reached.
        IabHelper.setupFails = true;
        Bookviewcontroller book = bookAtThePurchasePage();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Device.tap(book, "button1");
        // With setup failed, Activate shows no toast and leaves the button in place.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, Screens.onScreen(book, R.id.button1).getVisibility());
    }
}
