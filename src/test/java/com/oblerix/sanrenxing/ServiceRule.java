package com.oblerix.sanrenxing;

import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.http.OkHttpUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import example.lockservice.LockService;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The service stand-in for a test: one server on loopback for the test run (BlzxApi reads its
 * address once, from the system property blzx.api.base), its state loaded afresh from
 * src/test/resources/seed.json before each test. Use it in every test that starts the app:
 * {@code @Rule public ServiceRule service = new ServiceRule();} then service.get() for the state.
 */
public class ServiceRule extends ExternalResource {

    private static LockService service;
    private static OkHttpClient client;

    @Override
    protected void before() throws Throwable {
        if (client == null) {
            client = OkHttpUtils.getOkHttpClient();
        }
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "mOkHttpClient", client); // drops a former answer()
        String seed = read("/seed.json");
        if (service == null) {
            service = new LockService(seed);
            System.setProperty("blzx.api.base", service.start(0));
        } else {
            service.load(seed);
        }
        if (!BlzxApi.API_BASE_URL.equals(service.baseUrl())) {
            throw new IllegalStateException("BlzxApi was loaded before the service was up: use ServiceRule in each test that starts the app");
        }
    }

    public LockService get() {
        return service;
    }

    /** From now on in this test the app gets body in answer to apiId, as from a service that answers so. */
    public static void answer(String apiId, String body) {
        ReflectionHelpers.setStaticField(OkHttpUtils.class, "mOkHttpClient", client.newBuilder().addInterceptor(chain -> {
            Buffer sent = new Buffer();
            chain.request().body().writeTo(sent);
            Response response = chain.proceed(chain.request());
            if (!sent.readUtf8().contains(apiId)) {
                return response;
            }
            response.close();
            return response.newBuilder().body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        }).build());
    }

    /** Runs the main looper until the condition holds (http answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Waits until no request of the app is in flight, then runs what their answers posted. */
    public static void settle() throws Exception {
        do {
            waitFor(() -> inFlight() == 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } while (inFlight() != 0);
    }

    /** What a url answers, redirects not followed. */
    public static HttpURLConnection fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static int inFlight() {
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = ServiceRule.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
