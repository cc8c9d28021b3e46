package com.lanvero.mb9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: a report sent to a server that the test starts on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {

    @Test
    public void executeSendsTheGetWithTheUrlEncodedFields() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] query = new String[1];
        CountDownLatch received = new CountDownLatch(1);
        server.createContext("/report", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.countDown();
        });
        server.start();
        try {
            ServerExchange report = new ServerExchange(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/report?");
            report.MessageAdd("reader", "Zoé Martin");
            report.MessageAdd("languages", 96);
            report.execute();
            assertTrue(received.await(10, TimeUnit.SECONDS));
            assertEquals("reader=Zo%C3%A9+Martin&languages=96", query[0]);
        } finally {
            server.stop(0);
        }
    }
}
