package com.cm.common.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URITest {

    @Test
    public void schemeCodeIgnoresCaseAndTellsHttpsFromHttp() {
        assertEquals(URI.ENTIEYURI_HTTPS, URI.getSchemeCode(" HTTPS://a/b"));
        assertEquals(URI.ENTIEYURI_HTTP, URI.getSchemeCode("http://a/b"));
        assertEquals(URI.ENTIEYURI_MAILTO, URI.getSchemeCode("mailto:x"));
        assertEquals(URI.ENTIEYURI_JAVASCRIPT, URI.getSchemeCode("JavaScript:void(0)"));
        assertEquals(URI.ENTIEYURI_NONE, URI.getSchemeCode("ftp://a/b"));
    }

    @Test
    public void shortLinksGetASchemeCode() {
        assertEquals(URI.ENTIEYURI_HTTP, URI.getSchemeCode("http"));
        assertEquals(URI.ENTIEYURI_NONE, URI.getSchemeCode("a"));
    }

    @Test
    public void relativeLinksResolveAgainstThePageAddress() {
        String page = "http://h.example/a/b/c.html?x=1";
        assertEquals("http://h.example/d.html", URI.resolveUrl("/d.html", (short) 0, page));
        assertEquals("http://h.example/a/b/d.html", URI.resolveUrl("d.html", (short) 0, page));
        assertEquals("http://h.example/a/d.html", URI.resolveUrl("../d.html", (short) 0, page));
        assertEquals("http://h.example/d.html", URI.resolveUrl("../../d.html", (short) 0, page));
        assertEquals("http://h.example/d.html", URI.resolveUrl("d.html", (short) 0, "http://h.example"));
        // local contexts keep the trimmed link, unknown ones the raw link
        assertEquals("d.html", URI.resolveUrl(" d.html ", (short) 1, page));
        assertEquals(" d.html", URI.resolveUrl(" d.html", (short) 7, page));
    }
}
