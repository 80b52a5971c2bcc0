/*
 * Keeps a shared list of named screen rectangles that Unity registers and unregisters, and tests
 * whether a point in Unity coordinates lies in any of them. The hit test turns Unity's
 * bottom-origin y into Android's top-origin y using the stored screen height. That height is 0
 * until setScreenHeight is called, which makes the flipped y negative. Adding, removing and hit
 * testing synchronize on the list, so they can run on different threads.
 */
package com.ixledor.webviewplugin;

import android.graphics.Rect;

import com.ixledor.Logger;

import java.util.ArrayList;

public class ClickRects {

    private static ArrayList<ClickRect> _clickRects = new ArrayList<>();
    private static int _screenheight;

    public static void registerUnityClickArea(String prefab, int x0, int y0, int x1, int y1) {
        ClickRect rect = new ClickRect(prefab, new Rect(x0, y0, x1, y1));
        Logger.log("Registering click rect @\u00a0" + rect.toString());
        synchronized (_clickRects) {
            _clickRects.add(rect);
            dumpRects();
        }
    }

    /**
     * Removes the first entry with an equal name and equal corners. If there are duplicates, the
     * other copies stay, and an unknown rect changes nothing.
     */
    public static void unregisterUnityClickArea(String prefab, int x0, int y0, int x1, int y1) {
        ClickRect rect = new ClickRect(prefab, new Rect(x0, y0, x1, y1));
        Logger.log("Unregistering click rect @\u00a0" + rect.toString());
        synchronized (_clickRects) {
            _clickRects.remove(rect);
            dumpRects();
        }
    }

    private static void dumpRects() {
        Logger.log("Registered rects:");
        if (_clickRects.isEmpty()) {
            Logger.log("-no rects-");
        } else {
            for (ClickRect rect : _clickRects) {
                Logger.log("rect: " + rect.toString());
            }
        }
    }

    public static void setScreenHeight(int height) {
        Logger.log("setting screen height to " + height);
        _screenheight = height;
    }

    /**
     * With height 1920, the Unity point (50, 100) is tested as (50, 1820). Rect.contains counts
     * the left and top edges but not the right and bottom, and an empty rect matches nothing.
     */
    public static boolean pointInsideAnyRect(int x, int y) {
        // Unity's y axis grows upwards, Android's downwards
        int androidY = _screenheight - y;

        synchronized (_clickRects) {
            for (ClickRect rect : _clickRects) {
                if (rect != null && rect.rect != null && rect.rect.contains(x, androidY)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static class ClickRect {

        public String name;
        public Rect rect;

        public ClickRect(String name, Rect rect) {
            this.name = name;
            this.rect = rect;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o != null) {
                if (ClickRect.class == o.getClass()) {
                    ClickRect clickRect = (ClickRect)o;
                    if (name != null ? name.equals(clickRect.name) : clickRect.name == null) {
                        return rect.equals(clickRect.rect);
                    }
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the name and Rect hashes so that entries equal under equals hash alike,
            // which list removal does not need but hashed collections would.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + rect.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ClickRect{name='" + name + "', rect=" + rect + "}";
        }
    }
}
