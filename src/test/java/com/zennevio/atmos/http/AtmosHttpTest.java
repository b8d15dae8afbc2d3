/*
 * Runs AtmosHttp's get, post, upload, download and cancel against an HttpServer on a free local
 * port. One handler per path either echoes what it received or returns a fixed body. Each callback
 * stores its result in an AtomicReference. await pumps the Robolectric main looper until that
 * reference is set, because results arrive as tasks posted there. A failure is stored as the
 * string "failed", so tests tell it from a parsed object by type.
 */
package com.zennevio.atmos.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_http.HttpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** get, post, upload, download and cancel through AtmosHttp against a local JDK server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AtmosHttpTest {

    /**
     * Target class for Gson parsing; the handlers fill name or body.
     */
    public static class Echo {
        String name;
        String body;
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the OS for any free port. It is read back into base after start, so tests
        // never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the slow handler sleep without blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // Joins the raw query string and the token header with |, so one field shows that both
        // arrived.
        server.createContext("/get", ex -> reply(ex, "{\"name\":\"" + ex.getRequestURI().getQuery() + "|" + ex.getRequestHeaders().getFirst("token") + "\"}"));
        // name is an array here, so parsing into Echo's String field fails; the get test uses this
        // for its failure path.
        server.createContext("/list", ex -> reply(ex, "{\"name\":[\"a\"]}"));
        // Wraps the raw request body under body, so the post test sees exactly what was sent.
        server.createContext("/post", ex -> reply(ex, new Gson().toJson(Collections.singletonMap("body", read(ex.getRequestBody())))));
        server.createContext("/upload", ex -> reply(ex, read(ex.getRequestBody())));
        server.createContext("/download/file", ex -> {
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
            reply(ex, "downloaded content");
        });
        server.createContext("/slow", ex -> {
            try {
                // Sleeps 3s, past the 2.5s bound in the cancel test, so only a cancelled call can
                // end in time.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            reply(ex, "{}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, so the next test starts its own server.
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Declares the body's exact byte length, so the client reads a complete response.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Runs the main looper until the callback has set ref (callbacks are posted to it). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Waits at most 10s, then returns whatever is set, possibly null, leaving the assert to
        // report the timeout.
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            // idle() runs the tasks queued on the main looper, where callbacks are delivered. The
            // sleep gives the network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private static <T> HttpCallback<T> callback(final AtomicReference<Object> ref) {
        return new HttpCallback<T>() {
            @Override
            public void onSuccess(T result) {
                ref.set(result);
            }

            @Override
            public void onFailed() {
                // A String marker, so a failed call cannot be mistaken for a parsed Echo.
                ref.set("failed");
            }
        };
    }

    private static FileCallback fileCallback(final AtomicReference<String> ref, final AtomicReference<Integer> progress) {
        return new FileCallback() {
            @Override
            public void onProgress(int percent) {
                progress.set(percent);
            }

            @Override
            public void onFinish(String result) {
                ref.set(result);
            }

            @Override
            public void onError(String msg) {
                ref.set("error " + msg);
            }

            @Override
            public boolean onAutoFileNameGet(String fileName) {
                return true;
            }
        };
    }

    @Test
    public void getSendsQueryAndHeadersAndParsesJson() throws Exception {
        AtomicReference<Object> ref = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("id", "7");
        // A blank value is included, and the expected query is id=7 alone, so it must be left out.
        params.put("blank", " ");
        Map<String, String> headers = new HashMap<>();
        headers.put("token", "abc");
        AtmosHttp.getInstance().get(base + "/get", params, Echo.class, callback(ref), headers);
        Object result = await(ref);
        assertTrue(String.valueOf(result), result instanceof Echo);
        // Query id=7 and header abc give name "id=7|abc".
        assertEquals("id=7|abc", ((Echo) result).name);

        AtomicReference<Object> unfit = new AtomicReference<>();
        AtmosHttp.getInstance().get(base + "/list", null, Echo.class, callback(unfit), null);
        // JSON that does not fit Echo must end in onFailed.
        assertEquals("failed", await(unfit));
    }

    @Test
    public void postSendsParamsAsJson() throws Exception {
        AtomicReference<Object> ref = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "5");
        AtmosHttp.getInstance().post(base + "/post", params, Echo.class, callback(ref), null);
        Object result = await(ref);
        assertTrue(String.valueOf(result), result instanceof Echo);
        // The handler echoes the raw body, showing that params went out as a JSON object rather
        // than form fields.
        assertEquals("{\"userId\":\"5\"}", ((Echo) result).body);
    }

    @Test
    public void uploadSendsFileAsMultipartPart() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), "image bytes".getBytes(StandardCharsets.UTF_8));
        AtomicReference<String> ref = new AtomicReference<>();
        AtomicReference<Integer> progress = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "5");
        AtmosHttp.getInstance().upload(base + "/upload", file.getPath(), "avatar", params, fileCallback(ref, progress), null);
        String body = await(ref);
        // The multipart part must carry the given field name and the file's own name.
        assertTrue(body, body.contains("name=\"avatar\"; filename=\"" + file.getName() + "\""));
        assertTrue(body, body.contains("image bytes"));
        assertTrue(body, body.contains("name=\"userId\""));
        // Progress must reach 100 once the file is sent.
        assertEquals(Integer.valueOf(100), progress.get());
        // Lists this process's open file descriptors through /proc, which exists only on Linux,
        // resolving each to its target.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath()); // the upload closed its file
        }
    }

    @Test
    public void downloadSavesUnderContentDispositionName() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        AtomicReference<String> ref = new AtomicReference<>();
        AtomicReference<Integer> progress = new AtomicReference<>();
        FileCallback callback = fileCallback(ref, progress);
        // The file is saved in dir under the name the server's Content-Disposition header gives.
        AtmosHttp.getInstance().download(base + "/download/file", dir.getPath(), null, callback, null);
        assertEquals("report.txt", await(ref));
        // The callback also keeps the name it was given.
        assertEquals("report.txt", callback.getFileName());
        assertEquals("downloaded content", new String(Files.readAllBytes(new File(dir, "report.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(Integer.valueOf(100), progress.get());
    }

    @Test
    public void cancelEndsTheRunningCallWithOnFailed() throws Exception {
        AtomicReference<Object> ref = new AtomicReference<>();
        long start = System.currentTimeMillis();
        AtmosHttp.getInstance().get(base + "/slow", null, Echo.class, callback(ref), null);
        // Cancels right after get, while the request is still waiting on the slow handler.
        AtmosHttp.getInstance().cancel();
        assertEquals("failed", await(ref));
        // Under 2.5s against the 3s sleep shows the call ended at cancel, not at the reply.
        assertTrue(System.currentTimeMillis() - start < 2500);
    }
}
