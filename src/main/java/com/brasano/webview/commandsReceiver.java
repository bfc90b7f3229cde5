/*
 * Receives command broadcasts from a messaging hub and turns each into a Command. When the app is
 * in the foreground, or the command is a system command, the command runs as a JavaScript call in
 * the web view through WebBridge. Otherwise the app is launched and the command is queued until a
 * later scheduleDispatch. The activity, context, bridge, last handled id, pong time and queue are
 * static and shared by every instance. The constructor sends a "ping" after a second, and the
 * "pong" reply sets lastPongTime, which stops scheduleWebConnect from asking the page to connect.
 * The receiver also reassembles an app list that arrives in chunks and passes it to the bridge
 * under "refreshAppList".
 */
package com.brasano.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import api.WebBridge;

import app.system.CommandGate;
import app.system.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commandsReceiver extends BroadcastReceiver {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Static, so every instance, including one made through the no-argument constructor, shares
     * the values set by the two-argument constructor; onReceive later replaces context with the
     * receiving one.
     */
    private static Activity activity;
    private static Context context;
    private static WebBridge webBridge;
    /**
     * Chooses how chunked app lists are built in onReceive: plain string concatenation while false
     * (its default), JSONArray merging while true.
     */
    private static boolean webReady;
    /**
     * Stays 0 until a "pong" arrives; scheduleWebConnect only acts while it is 0.
     */
    private static long lastPongTime;
    /**
     * A command whose nonzero messageId equals this is dropped as a repeat; a "pong" resets it to
     * 0.
     */
    private static long lastHandledId;
    /**
     * Raw list of Command objects in arrival order, filled by enqueue and drained by the Runnable
     * posted in scheduleDispatch.
     */
    public static ArrayList pendingCommands = new ArrayList();
    private ActivityManager activityManager;
    Handler handler;

    /**
     * Holds the list being built in string mode: " [" + items + "] ", so a length above 2 means at
     * least one item is already in it.
     */
    private static String appListBuffer = "";
    private static JSONArray appListArray;

    public commandsReceiver() {
    }

    public commandsReceiver(final Activity act, final WebBridge webBridge) {
        super();
        activity = act;
        context = activity.getApplicationContext();
        this.webBridge = webBridge;

        // new Handler() binds to the constructing thread's looper; the ping goes to the launcher
        // package one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.putExtra("message", "ping");
                intent.setAction("bg.brasano.MessagingHubCmd");
                AppState.sendBroadcast(context.getApplicationContext(), intent, "bg.brasano.launcher");
            }
        }, 1000);
    }

    /**
     * Splits the text at its first colon into action and url, so "open:a:b" gives action "open"
     * and url "a:b", while text with no colon gives url "". The command runs only if this app's
     * process is in the foreground or the action is a system command.
     */
    private void dispatch(Command cmd) {
        if (cmd == null || cmd.text == null || cmd.text.equals("")) {
            return;
        }

        // A "ping" from the other side is ignored, as is a repeat of the last handled id; id 0
        // never counts as a repeat.
        if ((lastHandledId == cmd.messageId && cmd.messageId != 0) || cmd.text.equals("ping")) {
            return;
        }
        if (cmd.text.equals("pong")) {
            lastPongTime = System.currentTimeMillis();
            lastHandledId = 0;

            return;
        }

        int idx = cmd.text.indexOf(":");
        String url = "";
        String action = idx != -1 ? cmd.text.substring(0, idx) : cmd.text;
        if (idx != -1) {
            url = cmd.text.substring(idx + 1, cmd.text.length());
        }
        // Double quotes become single quotes in both parts before they are passed on.
        action = action.replaceAll("\"", "'");
        url = url.replaceAll("\"", "'");

        boolean canRun = false;
        //if the process is not in foreground, bring it up and queue the command (system commands run anyway)
        if (!context.getPackageName().equals(getForegroundProcessName()) && !isSystemCommand(action)) {
            // The launch intent carries the command's extras, the sender is told "app activating",
            // and the command is queued with message cleared for a later scheduleDispatch.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            cmd.fillExtras(launchIntent);
            context.getApplicationContext().startActivity(launchIntent);
            cmd.respond("app activating");
            cmd.message = null;
            enqueue(cmd);
        } else {
            canRun = true;
        }

        // "reloadHome" is handled natively through AppState rather than in the web view, and is
        // acknowledged with "ok" before the reload.
        if (canRun && action.equals("reloadHome")) {
            cmd.respond("ok");
            AppState.reloadHome();
            lastHandledId = cmd.messageId;
        } else if (canRun) {
            runInWebView(action, url, cmd);
            lastHandledId = cmd.messageId;
        }
    }

    /**
     * True when any running service reports a process named procName; null or empty names give
     * false. The 9999 limit bounds how many services are listed.
     */
    private boolean isProcessRunning(String procName) {
        if (procName == null || procName.isEmpty()) {
            return false;
        }

        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(9999);

        for (ActivityManager.RunningServiceInfo serviceInfo : services) {
            if (serviceInfo.process.equals(procName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Actions in this list run even when the app is not in the foreground, so dispatch neither
     * launches the app nor queues them.
     */
    private boolean isSystemCommand(String action) {
        if (action == null) {
            return false;
        }

        return action != null && (action.equals("getDate")
                || action.equals("getPlatformInfo")
                || action.equals("describeActivity")
                || action.equals("describeActivity2")
                || action.equals("reloadApp")
                || action.equals("rebootDevice")
                || action.equals("reboot")
                || action.equals("disable-messaging-hub")
                || action.equals("clear-preferences")
                || action.equals("do-factory-reset")
                || action.equals("reset-channels-order")
                || action.equals("reset-pin"));
    }

    private String getForegroundProcessName() {
        ActivityManager.RunningAppProcessInfo procInfo = findForegroundProcess();

        return procInfo != null
                ? procInfo.processName
                : null;
    }

    /**
     * Returns the first process with foreground importance that hosts no running service, or the
     * launcher process even if it does; null if none qualifies.
     */
    private ActivityManager.RunningAppProcessInfo findForegroundProcess() {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : procList) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                //skip processes that host a running service, except the launcher
                if (!isProcessRunning(process.processName)
                        || process.processName.equals("bg.brasano.rc.launcher")) {
                    return process;
                }
            }
        }

        return null;
    }

    /**
     * Only acts before any pong. After 5000 ms it checks again, and if still no pong, calls
     * rcmw.connectToMessagingHub in the page when that function exists.
     */
    public void scheduleWebConnect(final String source) {
        if (webBridge == null) {
            return;
        }

        if (lastPongTime == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastPongTime != 0) {
                        return;
                    }
                    webBridge.evaluateJs("if(typeof(rcmw.connectToMessagingHub) == 'function') rcmw.connectToMessagingHub()",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // result is not used
                                }
                            });
                }
            }, 5000);
        }
    }

    //command executer:
    void runInWebView(final String action, final String url, final Command cmd) {
        // JSONObject.quote turns action and url into JavaScript string literals. The value the
        // page returns is sent back to the sender as the response, and "Invalid state!" is sent
        // when there is no bridge.
        try {
            if (webBridge != null) {
                webBridge.evaluateJs(
                        "if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(" + JSONObject.quote(action) + ", " + JSONObject.quote(url) + ")",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                cmd.respond(result);
                            }
                        });
            } else {
                cmd.respond("Invalid state!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips commands with null or empty text and any whose messageId is already queued; two
     * commands that both have id 0 therefore keep only the first.
     */
    public void enqueue(Command cmd) {
        if (cmd == null) {
            return;
        }

        boolean shouldEnqueue = cmd.text != null && !cmd.text.equals("");
        //If the command id is unique and does not exists, add it to queue...
        for (int i = pendingCommands.size() - 1; shouldEnqueue && i >= 0; i--) {
            Command loopCmd = (Command) pendingCommands.get(i);
            if (loopCmd.messageId == cmd.messageId) {
                shouldEnqueue = false;
            }
        }

        if (shouldEnqueue) {
            pendingCommands.add(cmd);
        }
    }

    public Command parseCommand(Intent intent) {
        return new Command().parse(intent);
    }

    /**
     * Returns the pending "open-" and "play-" texts, newest first, each followed by a comma: a
     * queue ["open-a", "x", "play-b"] gives "play-b,open-a,". After timeout ms it dispatches the
     * whole queue.
     */
    public String scheduleDispatch(long timeout, String source) {
        String appsList = "";

        if (pendingCommands.size() > 0) {
            for (int i = pendingCommands.size() - 1; i >= 0; i--) {
                Command loopCmd = (Command) pendingCommands.get(i);
                if (loopCmd.text.startsWith("open-") || loopCmd.text.startsWith("play-")) {
                    appsList += loopCmd.text + ",";
                }
            }
        }

        if (pendingCommands.size() > 0) {
            if (handler == null) {
                handler = new Handler();
            }

            // Cancels any drain posted by an earlier call, so repeated calls run one drain, timed
            // from the latest call.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // i only counts the entries present at start; each pass takes index 0, so
                    // commands run oldest first and each is removed after dispatch.
                    for (int i = pendingCommands.size() - 1; i >= 0; i--) {
                        Command cmd = (Command) pendingCommands.get(0);
                        dispatch(cmd);
                        pendingCommands.remove(0);
                    }
                }
            }, timeout);
        }
        return appsList;
    }

    @Override
    public void onReceive(final Context cp, final Intent intent) {
        String action = intent.getAction();
        String packageName = "";
        String data = "";
        // The receiving context replaces the stored one, so later responses and launches use it.
        context = cp;

        if (intent.hasExtra("packageName")) {
            packageName = intent.getStringExtra("packageName");
        }

        if (intent.hasExtra("data")) {
            data = intent.getStringExtra("data");
        }

        // A command broadcast must name a non-empty packageName; receiving one sets
        // CommandGate.messagingHubWebEnabled to false before it is parsed and dispatched.
        if (action != null && action.equals("bg.brasano.MessagingHubCmd") && !packageName.equals("")) {
            CommandGate.messagingHubWebEnabled = false;
            Command cmd = new Command();
            cmd.parse(intent);
            dispatch(cmd);
        } else if (action != null) {
            if (action.equals("bg.brasano.launcher.RETURN_APPS_LIST")) {
                //APPS list is received, pass it to the web bridge.
                if (webBridge != null) {
                    webBridge.sendMessage("refreshAppList", data);
                }
            } else if (!webReady && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START")) {
                // Two characters, so the later length checks above 2 detect whether any item has
                // been added.
                appListBuffer = " [";
            } else if (!webReady && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK")) {
                // Adds a separator only after an earlier item, then appends the chunk without its
                // outer brackets: "[a,b]" adds "a,b". The data must be at least two characters
                // long.
                if (appListBuffer.length() > 2) {
                    appListBuffer += ",";
                }

                //append the chunk's items without its brackets
                appListBuffer += data.substring(1, data.length() - 1);
            } else if (!webReady && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END")) {
                // A final chunk of "[]" adds nothing. Otherwise its items are appended after a
                // comma when needed, and the list is closed with "] ".
                if (data.length() > 2) {
                    appListBuffer += (appListBuffer.length() > 2 ? "," : "") + data.substring(1, data.length() - 1);
                }
                appListBuffer += "] ";

                // The buffer is cleared only once it has been handed to the bridge.
                if (webBridge != null) {
                    webBridge.sendMessage("refreshAppList", appListBuffer);
                    appListBuffer = "";
                }
            } else if (webReady && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START")) {
                // Starts a fresh array that the following chunks append to.
                appListArray = new JSONArray();
            } else if (webReady && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK")) {
                String newBuff = data;
                if (newBuff.length() > 2) {
                    try {
                        // Each element of the chunk is appended in order; a chunk that fails to
                        // parse is skipped after its stack trace is printed.
                        JSONArray chunkArray = new JSONArray(newBuff);
                        for (int i = 0; i < chunkArray.length(); i++) {
                            appListArray.put(chunkArray.get(i));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (webReady && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END")) {
                String lastBuff = data;

                if (lastBuff.length() > 2) {
                    try {
                        JSONArray chunkArray = new JSONArray(lastBuff);
                        for (int i = 0; i < chunkArray.length(); i++) {
                            appListArray.put(chunkArray.get(i));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // The merged array is sent as a JSON string, then reset only when a bridge was
                // there to receive it.
                if (webBridge != null) {
                    webBridge.sendMessage("refreshAppList", appListArray.toString());
                    appListArray = new JSONArray();
                }
            }
        }
    }

    /**
     * Inner (non-static) class, so each Command is created through a commandsReceiver instance, as
     * parseCommand does.
     */
    public class Command {

        String message;
        String text;
        String sender;
        String packageName;
        long messageId;

        /**
         * Clears the fields, then fills them from the extras. It returns null when the intent,
         * "message" or "sender" is missing, or when reading fails. A missing "messageID" gives 0,
         * and null text becomes "".
         */
        Command parse(Intent intent) {
            sender = null;
            text = null;
            packageName = null;
            messageId = 0;

            if (intent == null || !intent.hasExtra("message") || !intent.hasExtra("sender")) {
                return null;
            }

            try {
                sender = intent.getStringExtra("sender");
                text = intent.getStringExtra("message");
                messageId = intent.getLongExtra("messageID", 0);
                if (intent.hasExtra("rnd")) {
                    String rnd = intent.getStringExtra("rnd");
                }
                if (intent.hasExtra("packageName")) {
                    packageName = intent.getStringExtra("packageName");
                }
                if (text == null) {
                    text = ""; //make sure no NULL pointer exceptions are raised further
                }
            } catch (Exception x) {
                x.printStackTrace();
                return null;
            }
            return this;
        }

        /**
         * The response goes out through AppState.sendBroadcast with the command's own packageName
         * as the last argument, carrying the same sender, message and id as the command.
         */
        public void respond(String result) {
            Intent intent = createResponse();
            intent.putExtra("response", result);
            AppState.sendBroadcast(context.getApplicationContext(), intent, packageName);
        }

        public Intent createResponse() {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.MessagingHubCmdResponse");
            fillExtras(intent);
            return intent;
        }

        /**
         * packageName is set to this app's package, not the command's, so a receiver of the launch
         * intent or the response sees where it came from.
         */
        public Intent fillExtras(Intent intent) {
            intent.putExtra("packageName", context.getPackageName());

            intent.putExtra("sender", sender);
            intent.putExtra("message", text);
            intent.putExtra("messageID", messageId);

            return intent;
        }
    }
}
