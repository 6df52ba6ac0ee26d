/*
 * Checks AppUtils.extractGroup on a one-group pattern, against text with two matches and against
 * text with none.
 */
package com.obtarex.masdedetv.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void extractGroupKeepsTheLastMatchAndGivesEmptyWithNone() {
        // Both id=1 and id=2 match, and "2" comes from the later one.
        assertEquals("2", AppUtils.extractGroup("id=(\\d+)", "id=1 id=2"));
        assertEquals("", AppUtils.extractGroup("id=(\\d+)", "nada"));
    }
}
