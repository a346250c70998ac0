/*
 * Blends two colors channel by channel, weighting toColor by ratio raised to a coefficient. The
 * default of 1.7 keeps middle ratios closer to fromColor.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import java.awt.Color;

final class HeatMapColorInterpolator {

    // Default exponent applied to the ratio when blending colors
    private static final double COEFFICIENT = 1.7;

    private HeatMapColorInterpolator() {}

    static Color fromColors(final Color fromColor, final Color toColor, final double ratio) {
        return fromColors(fromColor, toColor, ratio, COEFFICIENT);
    }

    static Color fromColors(final Color fromColor, final Color toColor, final double ratio, final double coefficient) {
        // Example: ratio 0.5 gives 0.5^1.7 ≈ 0.308, so blending (255,0,0) into (0,255,0) yields
        // (176,78,0) after truncation. Ratios outside 0..1 can push channels outside 0–255, and
        // then the Color constructor throws.
        final double secondColorMultiplier = Math.pow(ratio, coefficient);
        final double firstColorMultiplier = 1.0 - secondColorMultiplier;
        final double redColorRatio = fromColor.getRed() * firstColorMultiplier + toColor.getRed() * secondColorMultiplier;
        final double greenColorRatio = fromColor.getGreen() * firstColorMultiplier + toColor.getGreen() * secondColorMultiplier;
        final double blueColorRatio = fromColor.getBlue() * firstColorMultiplier + toColor.getBlue() * secondColorMultiplier;

        // Alpha is not carried over, so the result is always fully opaque.
        return new Color((int) redColorRatio, (int) greenColorRatio, (int) blueColorRatio);
    }

    static Color getColorForEmptyModel() {
        return Color.GRAY;
    }
}
