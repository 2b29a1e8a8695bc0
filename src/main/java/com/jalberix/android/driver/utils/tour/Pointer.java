/*
 * Adds to the navigation controls an anchor: the pixel offset inside the pointer view that Tour
 * lays over the target point.
 */
package com.jalberix.android.driver.utils.tour;

public interface Pointer extends INavigation {

    class Anchor {

        public final int x, y;

        public Anchor(int x, int y) {
            this.x = x;
            this.y = y;
        }

    }

    Anchor getAnchor();

}
