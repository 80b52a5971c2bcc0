/*
 * Checks how ClickRects maps Unity's click areas onto screen points. The first test takes the
 * screen height from the laid-out activity and shows that the flip follows a rotation. The second
 * fixes the height with setScreenHeight and shows that unregistering removes only one area, and
 * only on an exact match of name and bounds.
 */
package com.ixledor.webviewplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixledor.Game;

import net.talveren.unitywebview.CUnityPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClickRectsTest {
    @Rule
    public final Game game = new Game();

    @Test
    public void flipsUnitysYAxisWithTheGamesScreenHeight() {
        ActivityController<CUnityPlayerActivity> controller = game.start(null);
        // Running the looper lets layout finish, so the decor view has a real height.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = controller.get().getWindow().getDecorView();
        int height = screen.getHeight();
        assertTrue(height > 100);

        ClickRects.registerUnityClickArea("banner", 0, 0, 100, 100);
        // An area from Unity y 0 to 100 sits at the bottom of the screen: for a height of 800,
        // screen y 750 is Unity y 50 and falls inside, while screen y 50 is Unity y 750 and falls
        // outside.
        assertTrue(ClickRects.pointInsideAnyRect(50, height - 50));
        assertFalse(ClickRects.pointInsideAnyRect(50, 50));

        // Landscape makes the screen shorter; after the configuration change the area follows the
        // new bottom edge, so the old bottom point is now outside.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getHeight() < height);
        assertTrue(ClickRects.pointInsideAnyRect(50, screen.getHeight() - 50));
        assertFalse(ClickRects.pointInsideAnyRect(50, height - 50));
        ClickRects.unregisterUnityClickArea("banner", 0, 0, 100, 100);
    }

    @Test
    public void removesOneAreaOfTheSameNameAndBounds() {
        // With a height of 1000, screen y 950 is Unity y 50, inside an area from 0 to 100.
        ClickRects.setScreenHeight(1000);
        ClickRects.registerUnityClickArea("shop", 0, 0, 100, 100);
        ClickRects.registerUnityClickArea("shop", 0, 0, 100, 100);

        // Of the two identical areas, this removes one; a different name or a bound of 99 instead
        // of 100 removes nothing, so the point stays inside until the second exact unregister.
        ClickRects.unregisterUnityClickArea("shop", 0, 0, 100, 100);
        ClickRects.unregisterUnityClickArea("bank", 0, 0, 100, 100);
        ClickRects.unregisterUnityClickArea("shop", 0, 0, 100, 99);
        assertTrue(ClickRects.pointInsideAnyRect(50, 950));

        ClickRects.unregisterUnityClickArea("shop", 0, 0, 100, 100);
        assertFalse(ClickRects.pointInsideAnyRect(50, 950));
    }
}
