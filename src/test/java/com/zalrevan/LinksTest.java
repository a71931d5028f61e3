/*
 * Checks Links.https on blank, fragment, mixed-case, protocol-relative, foreign-scheme and
 * leading-slash input: blanks give empty text, and other schemes or a bare "#" pass through
 * unchanged.
 */
package com.zalrevan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinksTest {
  @Test public void httpsTurnsEachFormOfLinkIntoHttps() {
    assertEquals("", Links.https(null));
    assertEquals("", Links.https("  "));
    assertEquals("#", Links.https("#"));
    assertEquals("https://a.com/X", Links.https(" HTTPS://a.com/X "));
    assertEquals("https://a.com", Links.https("Http://a.com"));
    assertEquals("https://cdn.a.com/x", Links.https("//cdn.a.com/x"));
    assertEquals("ftp://a.com", Links.https("ftp://a.com"));
    assertEquals("https://a.com/x", Links.https("/a.com/x"));
  }
}
