/*
 * Stand-in for the platform's appearance theme service: fonts of the current theme and its zoom.
 */
package com.dalralix.service;

import java.awt.Font;

public interface IAppearanceThemeManager {

    Font getCachedFont(String name, int style, int size);

    /**
     * The zoom of the user interface; the stand-in stays at the standard size.
     */
    default ZoomMode getCurrentZoomMode() {
        return ZoomMode.STANDARD;
    }

    enum ZoomMode {
        STANDARD(1f);

        private final float ratio;

        ZoomMode(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }
}
