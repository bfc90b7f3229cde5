/*
 * Checks where LayoutSpec.create places a 16:9 picture in a 1920x800 rectangle at top 100 on a
 * 1920x1080 screen, comparing left, top, width, height, right and bottom as one list.
 */
package common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LayoutSpecTest {
    private static final ScreenInfo SCREEN = new ScreenInfo(1920, 1080, 0);

    private static List<Integer> place(LayoutSpec spec) {
        return Arrays.asList(spec.getLeft(), spec.getTop(), spec.getWidth(), spec.getHeight(), spec.getRight(), spec.getBottom());
    }

    @Test
    public void fitPillarboxesAWideRectangle() {
        LayoutSpec spec = LayoutSpec.create(16f / 9, 0, 100, 1920, 800, "fit", SCREEN);
        // The 800 height gives 800*16/9 = 1422 wide, leaving (1920-1422)/2 = 249 on each side, and
        // a bottom of 1080-100-800 = 180.
        assertEquals(Arrays.asList(249, 100, 1422, 800, 249, 180), place(spec));
    }

    @Test
    public void otherModesFillTheRectangle() {
        LayoutSpec spec = LayoutSpec.create(16f / 9, 0, 100, 1920, 800, "stretch", SCREEN);
        // Any mode other than "fit" is expected to take the whole rectangle, ignoring the aspect
        // ratio.
        assertEquals(Arrays.asList(0, 100, 1920, 800, 0, 180), place(spec));
    }
}
