/*
 * Runs one of four jobs chosen by taskId, so one Runnable type can be handed to either the
 * activity's executor or its handler. Code 0 only schedules code 2 on act.executor. Code 2 then
 * downloads the quote page on that background thread and, when it finds an accepted link, posts a
 * QuoteOrPreviewTask with code 1 and the URL to act.handler. Code 1 prunes old photos from the camera cache.
 * Any other code resets tabs whose load failed; NetworkAvailableCallback posts this as code 3 to
 * act.handler, so it does not run on the network thread.
 */
package app.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;

import za.co.zenrivia.app.MainActivity;

/** Small runnable used for several background and UI-thread tasks of {@link MainActivity}. */
public final class BackgroundTask implements Runnable {

    /**
     * Picks the branch in run(); every value other than 0, 1 and 2 takes the tab-reset branch.
     */
    public final int taskId;
    public final MainActivity activity;

    public BackgroundTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public void run() {
        final MainActivity act = activity;
        switch (taskId) {
            case 0:
                // load the quote page on the background executor
                try {
                    // Only hands the fetch to the executor, so code 0 can be run from the UI
                    // thread without waiting on the network.
                    act.executor.execute(new BackgroundTask(act, 2));
                } catch (RejectedExecutionException e) {
                    // executor no longer accepts tasks
                }
                break;
            case 1:
                // delete photo files older than 24 hours from camera cache
                File cameraDir = new File(act.getCacheDir(), "camera");
                File[] files = cameraDir.listFiles();
                // listFiles returns null when the folder does not exist or cannot be read, for
                // example before any photo was taken, and then nothing is deleted.
                if (files == null) return;
                // 86400000 ms is 24 × 60 × 60 × 1000, so a file last modified 25 hours ago is
                // deleted and one from 23 hours ago is kept.
                long cutoff = System.currentTimeMillis() - 86400000L;
                for (File file : files) {
                    if (file.isFile() && file.lastModified() < cutoff) {
                        file.delete();
                    }
                }
                break;
            case 2:
                // fetch the quote page and hand a matching link over to the UI thread
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://www.store.example/get-a-quote");
                    conn = (HttpURLConnection) url.openConnection();
                    // Waits at most 15 s to connect and 20 s for each read; a timeout throws into
                    // the catch below, and nothing is posted.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(20000);
                    conn.setRequestProperty("User-Agent", "ShopOnlineApp/1.2.2");
                    // Any status other than 200 skips parsing and posts nothing.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder sb = new StringBuilder();
                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Lines are joined again with newlines so the pattern sees the
                                // page text in order.
                                sb.append(line).append('\n');
                            }
                        }
                        // Only the first match is used, and group 1 holds the link.
                        Matcher matcher = MainActivity.PAGE_LINK_PATTERN.matcher(sb);
                        if (matcher.find()) {
                            String pageUrl = matcher.group(1);
                            // A root-relative link such as /quote/123 gets the site origin put in
                            // front of it, so the check below always sees an absolute URL.
                            if (pageUrl.startsWith("/")) pageUrl = "https://www.store.example" + pageUrl;
                            // The link reaches the UI thread only when UrlUtils.isSitePageUrl
                            // accepts it; otherwise the fetch ends quietly.
                            if (UrlUtils.isSitePageUrl(pageUrl)) {
                                act.handler.post(new QuoteOrPreviewTask(act, 1, pageUrl));
                            }
                        }
                    }
                } catch (Exception e) {
                    // silently ignore
                } finally {
                    // Runs after success and after any exception, so the connection is always
                    // released.
                    if (conn != null) conn.disconnect();
                }
                break;
            default:
                // network is available again: reload the shown tab if its load failed, reset the others
                if (act.isFinishing() || act.isDestroyed()) return;
                for (Tab tab : act.tabs) {
                    // Only tabs that failed and have loadState 0 are touched; null slots in
                    // act.tabs are skipped.
                    if (tab != null && tab.failed && tab.state == 0) {
                        // The shown tab is reloaded at once. Each other tab is marked unloaded
                        // with lastUrl queued in pendingUrl, and loadFailed is cleared so a later
                        // pass skips it.
                        if (tab.index == act.selectedTab) {
                            act.reloadTab(tab);
                        } else {
                            tab.pendingUrl = tab.url;
                            tab.navigated = false;
                            tab.failed = false;
                        }
                    }
                }
                break;
        }
    }

}
