/*
 * Gives Robolectric WebViews real page loads over HttpURLConnection. follow walks the view tree,
 * finds each WebView whose last requested URL has changed, and fetches that URL between the
 * WebViewClient's onPageStarted and onPageFinished. For each WebView, the requested URL, current
 * URL and HTML live in a Page held in a WeakHashMap. texts, tapLink and submit read that stored
 * HTML with regular expressions. tapLink and submit then load a new URL into the same Page, and
 * submit sends it as a form POST. Only fetched pages are seen, so follow has to run before the
 * others find anything.
 */
package com.velnedor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's web engine for the app's WebViews (Robolectric's WebView loads nothing): a page the
 * app loads over http is fetched and handed to the WebViewClient as a browser does (page started,
 * page finished); the user follows a link or fills and sends a form; a link is offered to
 * shouldOverrideUrlLoading first. Pages run no scripts.
 */
final class Browser {

    /**
     * Group 1 is the double-quoted action and group 2 the inner HTML. DOTALL with a lazy match
     * takes forms that span lines, one form at a time.
     */
    private static final Pattern FORM = Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL);
    private static final Pattern INPUT = Pattern.compile("<input([^>]*)>");
    /**
     * Matches only double-quoted name="value" pairs; bare or single-quoted attributes are skipped.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern LINK = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    private static final class Page {
        String asked; // what the app last asked the WebView to load
        String url;
        String html = "";
    }

    /**
     * Keyed by the view itself, so an entry can go once its WebView is collected.
     */
    private final Map<WebView, Page> pages = new WeakHashMap<>();

    /** Loads what the app asked the WebViews under root to load. */
    void follow(View root) throws Exception {
        for (WebView view : webViews(root, new ArrayList<>())) {
            Page page = pages.computeIfAbsent(view, v -> new Page());
            String asked = shadowOf(view).getLastLoadedUrl();
            // A load happens only when the app's requested URL changes. Links followed through
            // tapLink change page.url but not page.asked, so the next follow does not undo them.
            if (asked != null && !asked.equals(page.asked)) {
                page.asked = asked;
                load(view, page, asked, null);
            }
        }
    }

    /** The page's visible text, one piece a line. */
    void texts(View root, List<String> out) {
        for (WebView view : webViews(root, new ArrayList<>())) {
            Page page = pages.get(view);
            if (page == null) {
                continue;
            }
            // Drops scripts and titles and turns every tag into a line break, e.g. "<p>Hi
            // <b>you</b></p>" gives the pieces "Hi" and "you".
            String text = page.html.replaceAll("(?s)<script.*?</script>|<title>.*?</title>", "").replaceAll("<[^>]*>", "\n");
            for (String piece : text.split("\n")) {
                if (!piece.trim().isEmpty()) {
                    out.add(unescape(piece.trim()));
                }
            }
        }
    }

    /** The user taps the link with this text. */
    boolean tapLink(View root, String text) throws Exception {
        for (WebView view : webViews(root, new ArrayList<>())) {
            Page page = pages.get(view);
            Matcher m = LINK.matcher(page == null ? "" : page.html);
            while (m.find()) {
                if (unescape(m.group(2).replaceAll("<[^>]*>", "").trim()).equals(text)) {
                    String target = resolve(page.url, unescape(m.group(1)));
                    WebViewClient client = shadowOf(view).getWebViewClient();
                    // The page loads only if the client does not take the URL and the URL is http
                    // or https. The method returns true either way, because the tap did happen.
                    if (!client.shouldOverrideUrlLoading(view, target) && target.startsWith("http")) {
                        load(view, page, target, null);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The user fills the form whose button has this text (name, value, ...) and sends it. */
    boolean submit(View root, String button, String... fields) throws Exception {
        for (WebView view : webViews(root, new ArrayList<>())) {
            Page page = pages.get(view);
            Matcher form = FORM.matcher(page == null ? "" : page.html);
            while (form.find()) {
                // The button's text has to match the whole content of its tag, as in
                // ">Send</button>".
                if (!form.group(2).contains(">" + button + "</button>")) {
                    continue;
                }
                Map<String, String> values = new LinkedHashMap<>();
                Matcher input = INPUT.matcher(form.group(2));
                while (input.find()) {
                    Map<String, String> attrs = new LinkedHashMap<>();
                    Matcher a = ATTR.matcher(input.group(1));
                    while (a.find()) {
                        attrs.put(a.group(1), unescape(a.group(2)));
                    }
                    // An input with no name adds a null key, and a missing value becomes "".
                    values.put(attrs.get("name"), attrs.getOrDefault("value", ""));
                }
                // The caller's name/value pairs override or add fields; an odd last element is
                // ignored.
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    values.put(fields[i], fields[i + 1]);
                }
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : values.entrySet()) {
                    // URLEncoder uses form encoding, so a space becomes "+".
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                load(view, page, resolve(page.url, unescape(form.group(1))), body.toString());
                return true;
            }
        }
        return false;
    }

    private static void load(WebView view, Page page, String url, String form) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL that is not http or https is dropped before onPageStarted, so the client gets no
        // callbacks for it.
        if (!url.startsWith("http")) {
            return;
        }
        client.onPageStarted(view, url, null);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 or higher the error stream is read; it can be null, which leaves an empty
        // page.
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            page.html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Set after the fetch, so relative links and form actions resolve against the page that
        // was loaded.
        page.url = url;
        client.onPageFinished(view, url);
    }

    private static String resolve(String base, String href) {
        // Before any page has loaded, base is null and href is used as given.
        return base == null ? href : URI.create(base).resolve(href).toString();
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&quot;", "\"").replace("&#x27;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * Collects WebViews depth-first in child order and does not look inside a WebView's own
     * children.
     */
    private static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                webViews(g.getChildAt(i), out);
            }
        }
        return out;
    }
}
