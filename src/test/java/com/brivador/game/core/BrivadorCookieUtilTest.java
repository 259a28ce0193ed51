/*
 * Checks getCookieValue on Cookie-header strings. An empty value stays "", and a missing name or a
 * null header gives null.
 */
package com.brivador.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BrivadorCookieUtilTest {

    @Test
    public void getCookieValueReadsOnePairAndKeepsEqualsInTheValue() {
        assertEquals("abc", BrivadorCookieUtil.getCookieValue("SAMURAIID=abc", "SAMURAIID"));
        assertEquals("", BrivadorCookieUtil.getCookieValue("a=1; SAMURAIID=", "SAMURAIID"));
        // The value is cut only at the first '=' after the name, so "x=y==" keeps its later '='
        // signs.
        assertEquals("x=y==", BrivadorCookieUtil.getCookieValue("a=1; SAMURAIID=x=y==; b=2", "SAMURAIID"));
        assertNull(BrivadorCookieUtil.getCookieValue("a=1; b=2", "SAMURAIID"));
        assertNull(BrivadorCookieUtil.getCookieValue(null, "SAMURAIID"));
    }
}
