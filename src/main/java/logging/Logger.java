/*
 * Sends log lines to a remote endpoint as HTTP GET requests queued on a VolleyLogSender. Callers
 * take the getInstance singleton and call init with a sender and base URL; until then logIfEnabled
 * drops everything. Each level method checks the static enabled flag, except error and
 * errorAlways, then either passes the minLevel filter in logIfEnabled or goes straight to send.
 * send suppresses runs of identical messages, builds the query string and queues the request.
 */
package logging;

import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
    private static Logger instance;

    public static boolean enabled =	true;

    private SimpleDateFormat dateFormat;
    /**
     * Appended as the bb parameter on every request while non-null, without URL encoding.
     */
    private String extraData = "0";
    private String sourceName;
    private String baseUrl;
    private VolleyLogSender remoteSender;
    public String messagePrefix = "";
    /**
     * With this default only ERROR and ASSERT pass logIfEnabled, so debug, info and verbose are
     * dropped there.
     */
    private int minLevel = Log.ERROR;
    /**
     * Together with repeatCount, tracks the last message text to throttle consecutive duplicates.
     */
    private String lastMessage = "";
    private int repeatCount = 0;

    private Logger() {
    }

    /**
     * Any level outside the six android.util.Log constants is reported as "error".
     */
    private String levelName(int level) {
        switch (level) {
            case Log.ASSERT: {
                return "assert";
            }
            case Log.DEBUG: {
                return "debug";
            }
            case Log.ERROR: {
                return "error";
            }
            case Log.INFO: {
                return "info";
            }
            case Log.VERBOSE: {
                return "verbose";
            }
            case Log.WARN: {
                return "warn";
            }
        }
        return "error";
    }

    private void logIfEnabled(String tag, String message, int level) {

        // The filter compares the numeric Log levels, where VERBOSE is lowest and ASSERT highest.
        if (remoteSender == null || minLevel > level) {
            return;
        }

        send(tag, message, level);
    }

    private void send(String tag, String message, int level) {

        if (message == null) {
            message = "null";
        }

        // Same text as last time: repeats 1 to 3 are sent unchanged, repeat 4 is prefixed "Repeat
        // silence: " and lowered one level (ERROR to WARN, but never below VERBOSE), and repeat 5
        // onward is dropped. A run therefore reaches the server at most five times until a
        // different message resets the count.
        if (lastMessage.equals(message)) {
            if(++repeatCount > 4) {
                return;
            }
            if(repeatCount > 3) {
                message = "Repeat silence: " + message;
                if(--level < Log.VERBOSE) {
                    level = Log.VERBOSE;
                }
            }
        }
        else {
            lastMessage = message;
            repeatCount = 0;
        }

        // Created lazily so send still works when init has not created the formatter.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        }
        String datetime = dateFormat.format(new Date());

        // Tag, a colon and the message are each URL-encoded, so tag "Net" with message "a b"
        // becomes message=Net%3Aa+b.
        String url = String.format("%s&message=%s%s%s", baseUrl, URLEncoder.encode(tag), URLEncoder.encode(":"), URLEncoder.encode(message));
        // The date pattern contains only digits, dashes, underscores and dots, so it is appended
        // without encoding.
        url += String.format("&datetime=%s", datetime);
        url += String.format("&type=%s", levelName(level));
        if (extraData != null) {
            url += String.format("&bb=%s", extraData);
        }

        remoteSender.addRequest(VolleyLogSender.createRequest(url));
    }

    public static synchronized Logger getInstance() {

        if (instance == null) {
            instance = new Logger();
        }

        return instance;
    }

    public void debug(String tag, String message) {

        if (!enabled) {
            return;
        }

        logIfEnabled(tag, message, Log.DEBUG);
    }

    public void error(String tag, String message) {
        logIfEnabled(tag, message, Log.ERROR);
    }

    /**
     * Skips the enabled flag and the minLevel check, so it reaches send even when other logging is
     * off.
     */
    public void errorAlways(String tag, String message) {
        send(tag, message, Log.ERROR);
    }

    public void info(String tag, String message) {

        if (!enabled) {
            return;
        }

        logIfEnabled(tag, message, Log.INFO);
    }

    /**
     * Checks the enabled flag but skips the minLevel filter.
     */
    public void infoAlways(String tag, String message) {
        if (!enabled) {
            return;
        }

        send(tag, message, Log.INFO);
    }

    public void setSourceName(String name) {
        sourceName = name;
    }

    public void setExtraData(String data) {
        extraData = data;
    }

    public void init(VolleyLogSender s, String baseUrl) {
        remoteSender = s;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            this.baseUrl = baseUrl.replace("https://", "http://");
        }
        else {
            this.baseUrl = baseUrl;
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
    }

    public void verbose(String tag, String message) {
        if (!enabled) {
            return;
        }

        logIfEnabled(tag, message, Log.VERBOSE);
    }
}
