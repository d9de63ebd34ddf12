/*
 * Tests for UrlUtils' static helpers with S as the secure site root: scheme, host and path
 * extraction, site and page matching, and normalization to https.
 */
package app.scan;

import static app.scan.UrlUtils.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class UrlUtilsTest {
    static final String S = "https://www.store.example";

    @Test
    public void schemeIsLowerCasedAndEmptyWhenMissingOrMalformed() {
        assertEquals("https", extractScheme("HTTPS://x"));
        assertEquals("a+b.c-1", extractScheme("a+b.c-1:x"));
        // Every bad input, null included, gives an empty scheme rather than null.
        for (String bad : new String[] {null, "no scheme", ":x", "1http://x", "ht tp://x"}) {
            assertEquals(bad, "", extractScheme(bad));
        }
    }

    @Test
    public void hostNeedsWebSchemeSlashesAndCleanCharacters() {
        assertEquals("www.store.example", extractHost("HTTP://WWW.Store.Example:8080/p?q"));
        assertEquals("store.example", extractHost("https://store.example#top"));
        // A non-web scheme, a single slash, an empty host, an empty, oversized or non-numeric
        // port, an underscore and user info each make the host null.
        for (String bad : new String[] {"ftp://store.example/", "https:/store.example", "https://:443/",
                "https://store.example:/", "https://store.example:123456/", "https://store.example:8a/",
                "https://bad_host/", "https://user@store.example/"}) {
            assertNull(bad, extractHost(bad));
        }
    }

    @Test
    public void siteChecksMatchSchemeExactHostAndDefaultPort() {
        assertTrue(isSiteHttpsUrl(S + ":443/basket"));
        assertTrue(isSiteHttpsUrl("https://store.example"));
        assertTrue(isSiteHttpUrl("http://www.store.example:80/x"));
        // A zero-padded 443, any subdomain but www, a longer domain ending and plain http all fail
        // the https check.
        for (String bad : new String[] {S + ":8443/", S + ":0443/", "https://shop.store.example/",
                S + ".evil.example/", "http://www.store.example/", null}) {
            assertFalse(bad, isSiteHttpsUrl(bad));
        }
        assertFalse(isSiteHttpUrl("http://store.example:443/"));
        assertFalse(isSiteHttpUrl(S + "/"));
    }

    @Test
    public void pageAddressesArePageFilesHtmlOnTheSecureSite() {
        assertTrue(isSitePageUrl(S + "/PageFiles/12.html?x=1#y"));
        // PageFiles is matched with its case, and .htm does not count.
        assertFalse(isSitePageUrl(S + "/pagefiles/12.html"));
        assertFalse(isSitePageUrl(S + "/PageFiles/12.htm"));
        assertFalse(isSitePageUrl("http://www.store.example/PageFiles/12.html"));
    }

    @Test
    public void pathDropsQueryAndFragmentAndDefaultsToRoot() {
        // The path stops at the first ? even though a / follows in the query.
        assertEquals("/basket", extractPath(S + "/basket?x=/y#z"));
        assertEquals("/", extractPath(S));
        assertEquals("/", extractPath(S + "?q=/x"));
        assertEquals("/", extractPath("mailto:a@store.example"));
    }

    @Test
    public void normalizingMakesHttpsWithLowerHostAndNoPort() {
        // The scheme becomes https, the host is lowercased and :80 dropped, while path and query
        // keep their case.
        assertEquals(S + "/Basket?a=B", normalizeUrl("http://WWW.Store.Example:80/Basket?a=B"));
        assertEquals("https://store.example", normalizeUrl("http://store.example"));
    }
}
