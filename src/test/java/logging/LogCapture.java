package logging;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Puts a queue that is never started under the log sender, so the URLs the Logger sends can be
 * read and nothing goes out.
 */
public final class LogCapture {
    private final RequestQueue queue = new RequestQueue(new NoCache(), request -> { throw new VolleyError("offline"); });

    public LogCapture() throws Exception {
        Field field = VolleyLogSender.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        field.set(VolleyLogSender.getInstance(RuntimeEnvironment.getApplication()), queue);
    }

    /** The URLs sent so far, in the order sent. */
    public List<String> urls() {
        List<Request> sent = new ArrayList<>();
        queue.cancelAll(request -> sent.add(request) && false);
        sent.sort(Comparator.comparingInt(Request::getSequence));
        List<String> urls = new ArrayList<>();
        for (Request r : sent)
            urls.add(r.getUrl());
        return urls;
    }
}
