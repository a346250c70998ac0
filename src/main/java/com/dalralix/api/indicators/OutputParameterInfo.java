package com.dalralix.api.indicators;

/**
 * An output of an indicator and the type of its array.
 */
public class OutputParameterInfo {
    public enum Type {
        /**
         * IndicatorWrapper draws DOUBLE outputs as LINE and CANDLE outputs as CANDLES by default;
         * INT and OBJECT outputs get NONE.
         */
        DOUBLE, INT, OBJECT, CANDLE
    }

    /**
     * How a chart draws the output.
     */
    public enum DrawingStyle {
        NONE, LINE, DASH_LINE, DOT_LINE, HISTOGRAM, ARROW_SYMBOL_UP, ARROW_SYMBOL_DOWN, CANDLES;

        /**
         * Whether the values are joined by a line.
         */
        public boolean isOutputAsLine() {
            // HISTOGRAM, the arrow symbols, CANDLES and NONE draw separate values rather than
            // joining them.
            return this == LINE || this == DASH_LINE || this == DOT_LINE;
        }
    }

    private final String name;
    private final Type type;

    public OutputParameterInfo(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }
}
