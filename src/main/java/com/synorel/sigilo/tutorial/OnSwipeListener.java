/*
 * Turns a fling into one of four directions and hands it to onSwipe, which subclasses override;
 * the default returns false. onFling takes the angle from the gesture's start point to its end
 * point, and Direction.get buckets that angle into 90-degree sectors.
 */
package com.synorel.sigilo.tutorial;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * Sectors are half-open: 45 up to but not including 135 is up; below 45, or 315 and above,
         * is right; 225 up to but not including 315 is down. Everything else, 135 up to but not
         * including 225, falls through to left.
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45.0f, 135.0f)) {
                return up;
            }
            if (inRange(angle, 0.0f, 45.0f) || inRange(angle, 315.0f, 360.0f)) {
                return right;
            }
            if (inRange(angle, 225.0f, 315.0f)) {
                return down;
            }
            return left;
        }

        private static boolean inRange(double angle, float init, float end) {
            return angle >= ((double) init) && angle < ((double) end);
        }
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        return Direction.get(getAngle(x1, y1, x2, y2));
    }

    // Angle in degrees [0, 360) with 0 pointing right and increasing counter-clockwise (screen y is inverted)
    public double getAngle(float x1, float y1, float x2, float y2) {
        // Example: a flat leftward swipe gives atan2 = pi, so (pi + pi) * 180 / pi + 180 = 540,
        // and 540 % 360 = 180, which Direction.get maps to left.
        return (((3.141592653589793d + Math.atan2((double) (y1 - y2), (double) (x2 - x1))) * 180.0d) / 3.141592653589793d + 180.0d) % 360.0d;
    }
}
