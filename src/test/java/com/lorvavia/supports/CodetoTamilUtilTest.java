/*
 * Checks that CodetoTamilUtil.convertToTamil, called with 0 first, turns Bamini-typed Latin text
 * into Tamil and keeps placeholder markers.
 */
package com.lorvavia.supports;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodetoTamilUtilTest {
    @Test
    public void convertsBaminiWords() {
        assertEquals("தமிழ்", CodetoTamilUtil.convertToTamil(0, "jkpo;"));
        assertEquals("இலங்கை பூ", CodetoTamilUtil.convertToTamil(0, ",yq;if G+"));
        // The vowel sign is typed before its consonant here (n, N), but it must follow the
        // consonant in the output.
        assertEquals("வெளிச்சம்", CodetoTamilUtil.convertToTamil(0, "ntspr;rk;"));
        assertEquals("கொழும்பு சோறு", CodetoTamilUtil.convertToTamil(0, "nfhOk;G NrhW"));
        assertEquals("கௌரவம்", CodetoTamilUtil.convertToTamil(0, "nfsutk;"));
    }

    @Test
    public void keepsPlaceholders() {
        assertEquals("((?))0((?)) தமிழ்", CodetoTamilUtil.convertToTamil(0, "((?))0((?)) jkpo;"));
    }
}
