/*
 * Parses http and https URLs by hand to pull out the scheme, host and path, and to decide whether
 * a URL points at one of the fixed site hosts. extractScheme checks the scheme characters.
 * extractHost checks the authority and strips a numeric port. hasMatchingPort lets a port through
 * only if it is the scheme's default. The isSite methods combine these checks. The extract methods
 * return null, "" or "/" for input they reject.
 */
package app.scan;

import java.util.Locale;

public abstract class UrlUtils {

    public static final String[] siteHosts = {"www.store.example", "store.example"};
    public static final String[] socialHosts = {
        "wa.me", "whatsapp.com", "goo.gl",
        "facebook.com", "fb.com", "fb.me", "m.me",
        "instagram.com",
        "youtube.com", "youtu.be",
        "linkedin.com",
        "twitter.com", "x.com",
        "tiktok.com",
        "play.google.com",
    };

    public static boolean hasMatchingPort(String url, String scheme) {
        int afterScheme = scheme.length() + 3;
        int authorityEnd = url.length();
        for (int i = afterScheme; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                authorityEnd = i;
                break;
            }
        }
        int colonIdx = url.lastIndexOf(':', authorityEnd - 1);
        if (colonIdx < afterScheme) {
            return true;
        }
        String portStr = url.substring(colonIdx + 1, authorityEnd);
        boolean isHttps = scheme.equals("https");
        String expected = isHttps ? "443" : "80";
        return portStr.equals(expected);
    }

    public static String extractHost(String url) {
        String scheme = extractScheme(url);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            return null;
        }
        int afterScheme = scheme.length();
        // afterScheme + 1 skips the colon, so the scheme must be followed directly by "//".
        if (!url.startsWith("//", afterScheme + 1)) {
            return null;
        }
        int hostStart = afterScheme + 3;
        int hostEnd = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                hostEnd = i;
                break;
            }
        }
        String authority = url.substring(hostStart, hostEnd);
        // The last colon marks a port of one to five digits, which is checked and dropped:
        // "host:8080" leaves "host", while "host:" or "host:80a" return null.
        int colonIdx = authority.lastIndexOf(':');
        if (colonIdx >= 0) {
            String portStr = authority.substring(colonIdx + 1);
            if (portStr.isEmpty() || portStr.length() > 5) {
                return null;
            }
            for (int j = 0; j < portStr.length(); j++) {
                if (portStr.charAt(j) < '0' || portStr.charAt(j) > '9') {
                    return null;
                }
            }
            authority = authority.substring(0, colonIdx);
        }
        if (authority.isEmpty()) {
            return null;
        }
        // The host left over may hold only ASCII letters, digits, dots and hyphens, so user info
        // with '@' and bracketed IPv6 literals return null.
        for (int k = 0; k < authority.length(); k++) {
            char c = authority.charAt(k);
            boolean lower = c >= 'a' && c <= 'z';
            boolean upper = c >= 'A' && c <= 'Z';
            boolean digit = c >= '0' && c <= '9';
            if (lower || upper || digit || c == '.' || c == '-') {
            } else {
                return null;
            }
        }
        // Lowercasing makes the exact match against the lowercase site hosts ignore case.
        return authority.toLowerCase(Locale.ROOT);
    }

    public static boolean isSiteHttpsUrl(String url) {
        if (!"https".equals(extractScheme(url))) {
            return false;
        }
        String host = extractHost(url);
        if (host == null) {
            return false;
        }
        // The host must equal a list entry exactly, so subdomains never match, and a listed host
        // with a non-default port gives false at once.
        for (String h : siteHosts) {
            if (h.equals(host)) {
                if (hasMatchingPort(url, "https")) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isSiteHttpUrl(String url) {
        if (!"http".equals(extractScheme(url))) {
            return false;
        }
        String host = extractHost(url);
        if (host == null) {
            return false;
        }
        for (String h : siteHosts) {
            if (h.equals(host)) {
                if (hasMatchingPort(url, "http")) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts only https site URLs whose path, with query and fragment already cut off, starts
     * with /PageFiles/ and ends with .html.
     */
    public static boolean isSitePageUrl(String url) {
        if (!isSiteHttpsUrl(url)) {
            return false;
        }
        String path = extractPath(url);
        return path.startsWith("/PageFiles/") && path.endsWith(".html");
    }

    public static String extractPath(String url) {
        if (extractHost(url) == null) {
            return "/";
        }
        // The host check above ensures "://" follows the scheme, so the first "//" here is the one
        // after the scheme.
        int schemeEnd = url.indexOf("//") + 2;
        int pathStart = -1;
        int pathEnd = url.length();
        for (int i = schemeEnd; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' && pathStart < 0) {
                pathStart = i;
            }
            if (c == '?' || c == '#') {
                pathEnd = i;
                break;
            }
        }
        if (pathStart < 0 || pathStart >= pathEnd) {
            return "/";
        }
        return url.substring(pathStart, pathEnd);
    }

    public static String extractScheme(String url) {
        if (url == null) {
            return "";
        }
        int colon = url.indexOf(':');
        if (colon <= 0) {
            return "";
        }
        for (int i = 0; i < colon; i++) {
            char c = url.charAt(i);
            boolean lower = c >= 'a' && c <= 'z';
            boolean upper = c >= 'A' && c <= 'Z';
            boolean other = i > 0 && (
                    (c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.');
            if (!lower && !upper && !other) {
                return "";
            }
        }
        return url.substring(0, colon).toLowerCase(Locale.ROOT);
    }

    public static String normalizeUrl(String originalUrl) {
        String scheme = originalUrl.substring(originalUrl.indexOf(':') + 3);
        int hostEnd = scheme.length();
        for (int i = 0; i < scheme.length(); i++) {
            char c = scheme.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                hostEnd = i;
                break;
            }
        }
        String hostPort = scheme.substring(0, hostEnd);
        int colonIdx = hostPort.lastIndexOf(':');
        String host = colonIdx >= 0 ? hostPort.substring(0, colonIdx) : hostPort;
        return "https://" + host.toLowerCase(Locale.ROOT) + scheme.substring(hostEnd);
    }
}
