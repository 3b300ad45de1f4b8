/*
 * Checks both checksum forms. The hex form sums the bytes that each pair of hex digits encodes,
 * keeps the low byte, and writes it as two digits. The int form compares an array's sum with an
 * expected value.
 */
package cd.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckSumTest {

    @Test
    public void makesAndChecksHexChecksum() {
        // 0x80 + 0x90 + 0x75 = 0x185, mod 256 = 0x85
        assertEquals("85", CheckSum.makeChecksum("809075"));
        // 0x03 + 0x02 = 5, written as two digits: "05".
        assertEquals("05", CheckSum.makeChecksum("0302"));
        assertEquals("", CheckSum.makeChecksum(""));
        assertTrue(CheckSum.checkChecksum("809075", "85"));
        assertFalse(CheckSum.checkChecksum("809075", "86"));
        // The comparison is case-sensitive, so an uppercase expected value fails.
        assertFalse(CheckSum.checkChecksum("0a", "0A"));
        // An empty expected value never matches non-empty input.
        assertFalse(CheckSum.checkChecksum("809075", ""));
    }

    @Test
    public void checksIntChecksum() {
        assertTrue(CheckSum.checkChecksum(new int[] { 0x80, 0x90, 0x75 }, 0x85));
        assertFalse(CheckSum.checkChecksum(new int[] { 0x80, 0x90, 0x75 }, 0x86));
    }
}
