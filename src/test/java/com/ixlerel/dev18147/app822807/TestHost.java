package com.ixlerel.dev18147.app822807;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.GZIPOutputStream;

/**
 * Plays the host's part that Robolectric leaves out: runs the RssService intents the app starts
 * and idles the main looper until loaders and broadcasts are delivered.
 */
final class TestHost {

    /**
     * Serves the bodies on localhost:8080, where the screens' feed URLs point: pairs of path and
     * body; a path ending in ".gz" is sent gzip-compressed with Content-Encoding: gzip.
     */
    static HttpServer serve(final String... pathsAndBodies) throws IOException {
        HttpServer server = bind();
        // Arguments come in path, body pairs; an odd count makes pathsAndBodies[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            final String path = pathsAndBodies[i];
            final byte[] body = pathsAndBodies[i + 1].getBytes("UTF-8");
            server.createContext(path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] sent = body;
                    // The body is compressed again on every request. For example, serve("/f.gz",
                    // xml) sends gzip bytes plus the header, and the app's client must decode them
                    // to get the XML.
                    if (path.endsWith(".gz")) {
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                        gzip.write(body);
                        gzip.close();
                        sent = zipped.toByteArray();
                        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    }
                    // The length is the exact byte count of what is sent, so the response has a
                    // fixed length rather than being chunked.
                    reply(exchange, 200, sent.length, sent);
                }
            });
        }
        server.start();
        return server;
    }

    /** Answers with the status, the Content-Length (0 for chunked, -1 for none) and the body. */
    static void reply(HttpExchange exchange, int status, long length, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, length);
        exchange.getResponseBody().write(body);
        // Closing the exchange ends the response, so the client's read finishes.
        exchange.close();
    }

    /** Binds 127.0.0.1:8080, waiting up to a minute while another test run holds it. */
    private static HttpServer bind() throws IOException {
        // Counts attempts: i runs from 0 to 600, so the loop makes 601 tries with 600 pauses of
        // 100 ms, about 60 s, before the last BindException is rethrown.
        for (int i = 0;; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                LockSupport.parkNanos(100000000L);
            }
        }
    }

    /** Serves head at the path, counts requested down, and sends tail once release is (or after 10 s). */
    static HttpServer serveHeld(String path, String head, String tail, CountDownLatch requested, CountDownLatch release)
            throws IOException {
        HttpServer server = bind();
        server.createContext(path, exchange -> {
            // A length of 0 selects chunked encoding, so head can go out before tail exists.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(head.getBytes("UTF-8"));
            out.flush();
            // Counted only after head has been flushed, so a test waiting on requested knows the
            // response has started.
            requested.countDown();
            try {
                // A timeout makes await return false instead of throwing, so tail is still sent
                // after 10 s when release is never counted down.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            out.write(tail.getBytes("UTF-8"));
            out.close();
        });
        server.start();
        return server;
    }

    /** Runs every RssService intent started so far, then lets the main thread catch up. */
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each intent as it returns it. The loop therefore ends once
        // the queue is empty, and services started while a service runs are handled too. Intents
        // for other services are taken off the queue and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (RssService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs the service's work on this thread, so its fetch has finished
                // before destroy is called.
                Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
            }
        }
        settle();
    }

    /** Idles the main looper while background loads finish, for up to two seconds. */
    static void settle() {
        // Always takes the full 20 rounds of 100 ms, about 2 s; idling in each round runs what
        // background threads have posted so far.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One more idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(android.app.Activity activity) {
        // Gives null when the activity's layout has no R.id.list view.
        return activity.findViewById(R.id.list);
    }
}
