/*
 * Checks that a font unlock recorded by one AdUnlockManager is seen by a new one, only for fonts
 * and only for the exact id.
 */
package com.velritia.collage.helpr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUnlockManagerTest {

    @Test
    public void anUnlockSurvivesARestartForItsKindAndWholeIdOnly() {
        new AdUnlockManager().addFontResAdId(12);

        AdUnlockManager restarted = new AdUnlockManager();
        assertTrue(restarted.isFontResUnlocked(12));
        // 2 and 1 are each a digit of 12, yet neither counts as unlocked: stored ids match only
        // whole.
        assertFalse(restarted.isFontResUnlocked(2));
        assertFalse(restarted.isFontResUnlocked(1));
        // The same id under the sticker kind is kept apart from the font unlock.
        assertFalse(restarted.isStickerResUnlocked(12));
    }
}
