package com.lanvero.mb9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A report sent to a server that the test starts on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {

    /** Lets the task end, and its report reach the main thread. */
    static void finish(ServerExchange report) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, after which it returns even if the task is
        // unfinished and the checks that follow fail. Idling the main looper runs the task's
        // main-thread callbacks, which Robolectric holds until idled.
        for (int i = 0; i < 200 && report.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void executeSendsTheGetWithTheUrlEncodedFieldsAndReportsWhetherItWasSent() throws Exception {
        // Port 0 lets the system choose a free port; the URL reads it back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] query = new String[1];
        CountDownLatch received = new CountDownLatch(1);
        server.createContext("/report", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.countDown();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report?";
        try {
            ServerExchange report = new ServerExchange(RuntimeEnvironment.getApplication(), url);
            report.MessageAdd("reader", "Zoé Martin");
            report.MessageAdd("languages", 96);
            report.execute();
            assertTrue(received.await(10, TimeUnit.SECONDS));
            // The form is URL encoding: é is sent as its two UTF-8 bytes, the space as +, and the
            // int as its digits.
            assertEquals("reader=Zo%C3%A9+Martin&languages=96", query[0]);
            finish(report);
            assertTrue(report.transmissionFinished && report.messageSent);
        } finally {
            server.stop(0);
        }
        // The server gone, the message is not reported as sent.
        ServerExchange lost = new ServerExchange(RuntimeEnvironment.getApplication(), url);
        // Same URL after the server stopped, so the connection fails.
        lost.execute();
        finish(lost);
        assertTrue(lost.transmissionFinished);
        assertFalse(lost.messageSent);
    }
}
