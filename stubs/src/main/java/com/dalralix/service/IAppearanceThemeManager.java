/*
 * Stand-in for the platform's appearance theme service: fonts of the current theme.
 */
package com.dalralix.service;

import java.awt.Font;

public interface IAppearanceThemeManager {

    Font getCachedFont(String name, int style, int size);
}
