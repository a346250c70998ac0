/*
 * Defines the fixed key names and literal values that preference code for charts, indicators,
 * drawings, themes, strategies and the workspace can share, so that writing and reading use the
 * same spelling. There are no methods, and every field is static. The String fields are constant
 * expressions, so the compiler copies their text into every class that refers to them, and a
 * changed value only reaches a class once that class is recompiled. Some constants share the same
 * text, for example three keys all equal to "content", so a stored key alone does not show which
 * constant wrote it.
 */
package com.dalralix.dds2.greed.gui;

import java.util.HashMap;
import java.util.Map;

/**
 * There are no instance fields or methods; the only member that is not static is the implicit
 * public no-argument constructor.
 */
public class ChartPreferenceConstants {

   /**
    * This text starts with a capital letter, unlike most keys below, and String.equals compares
    * case, so any lookup must use exactly this spelling.
    */
   public static final String EXPANDED_STATE = "ExpandedState";

   //charts
   public static final String CHARTS = "charts";
   /**
    * The keys from here down to CREATION_POINT use lower camel case; if one value is renamed, a
    * lookup by the new text will not find entries kept under the old text.
    */
   public static final String INSTRUMENT_NAME = "instrumentName";
   public static final String INSTRUMENT_HIDDEN = "instrumentHidden";
   public static final String INSTRUMENT_PRESENTATION_TYPE = "instrumentPresentationType";
   public static final String INSTRUMENT_COUNT = "instrumentCount";
   public static final String PERIOD_UNIT = "periodUnit";
   public static final String PERIOD_UNITS_COUNT = "periodUnitsCount";
   public static final String PERIOD_TIME_ZONE = "periodTimeZone";
   public static final String PRICE_RANGE_VALUE = "priceRangeValue";
   /**
    * The stored text is "lineBreakLookbackValue", without the leading "n" that NLINE_BREAK_TYPE's
    * value "nLineBreakType" has, so the two keys do not share a prefix.
    */
   public static final String NLINE_BREAK_LOOKBACK_VALUE = "lineBreakLookbackValue";
   public static final String KAGI_TURNAROUND_AMOUNT = "kagiTurnaroundAmount";
   public static final String RENKO_BRICK_TYPE = "renkoBrickType";
   public static final String DATA_TYPE = "dataType";
   public static final String PIP_COUNT = "pipCount";
   public static final String REVERSAL_AMOUNT = "reversalAmount";
   /**
    * Go by the value, not the name: this constant stores "tradeBarSize", and TICK_BAR_TYPE
    * likewise stores "tradeBarType".
    */
   public static final String TICK_BAR_SIZE = "tradeBarSize";
   public static final String OFFER_SIDE_NAME = "offerSideName";
   /**
    * Its text is "filter", which is separate from FILTER_CONTENT, whose text is "content".
    */
   public static final String FILTER_NAME = "filter";
   public static final String CANDLE_TYPE = "candleType";
   public static final String TICK_TYPE = "tickType";
   /**
    * The stored text is "priceRangeType", which sits next to PRICE_RANGE_VALUE's "priceRangeValue"
    * rather than matching this constant's name.
    */
   public static final String RANGE_BAR_TYPE = "priceRangeType";
   public static final String POINT_AND_FIGURE_TYPE = "pointAndFigureType";
   public static final String TICK_BAR_TYPE = "tradeBarType";
   public static final String RENKO_TYPE = "renkoType";
   public static final String NLINE_BREAK_TYPE = "nLineBreakType";
   public static final String KAGI_TYPE = "kagiType";
   public static final String IS_MOUSE_CURSOR_VISIBLE = "isMouseCursorVisible";
   public static final String IS_VERTICAL_MOVEMENT_ENABLED = "isVerticalMovementEnabled";
   public static final String IS_PERCENT_MODE = "isPercentMode";
   public static final String IS_VOLUME_MODE = "isVolumeMode";
   public static final String LAST_USED_INDICATORS = "lastUsedIndicators";
   public static final String LAST_USED_DATE = "lastUsedDate";
   public static final String HISTORICAL_TESTER_CHART = "historicalTesterChart";
   public static final String USE_PERIOD_TIME_ZONE = "usePeriodTimeZone";
   /**
    * These three keys follow PERIOD_UNIT, PERIOD_UNITS_COUNT and PERIOD_TIME_ZONE, each with
    * "timeSession" put before it, so the two groups of keys stay distinct.
    */
   public static final String TIME_SESSION_PERIOD_UNIT = "timeSessionPeriodUnit";
   public static final String TIME_SESSION_PERIOD_UNITS_COUNT = "timeSessionPeriodUnitsCount";
   public static final String TIME_SESSION_PERIOD_TIME_ZONE = "timeSessionPeriodTimeZone";
   public static final String CREATION_POINT = "creationPoint";

   public static final String INDICATORS = "indicators";

   public static final String CHART_TEMPLATE = "ChartTemplate";
   public static final String CHART_TREE_NODE_EXPANDED = "chartTreeNodeExpanded";



   //Instant chart
   public static final String CHART_WIDGET_TOOLBAR_VISIBLE = "chartWidgetToolbarVisible";
   public static final String INSTANT_CHART_WIDGET_VISIBLE = "instantChartWidgetVisible";
   public static final String INSTANT_CHART_WIDGET_SHOW_SENTIMENT_INDEX = "instantChartWidgetShowSentimentIndex";
   public static final String INSTANT_CHART_WIDGET_SHOW_DAY_RANGE = "instantChartWidgetShowDayRange";
   /**
    * The widget's position and its parent's width and height are kept under four separate keys
    * rather than one combined value.
    */
   public static final String INSTANT_CHART_WIDGET_X = "instantChartWidgetX";
   public static final String INSTANT_CHART_WIDGET_Y = "instantChartWidgetY";
   public static final String INSTANT_CHART_WIDGET_PARENT_W = "instantChartWidgetParentW";
   public static final String INSTANT_CHART_WIDGET_PARENT_H = "instantChartWidgetParentH";

   public static final String CUSTOM_CHART_TITLE = "customChartTitle";

   public static final String OHLC_STATE = "ohlcState";

   public static final String INDICATOR_NAME = "indicatorName";
   public static final String SUB_PANEL_ID = "subPanelId";
   public static final String DISPLAY_ORDER = "displayOrder";

   /**
    * From here to SUB_PANEL_INDICATORS_VISIBILITY the keys come in pairs: a plural key for the
    * group and a shorter singular key per item, for example "subPanelHeights" with "height".
    */
   public static final String SUB_PANELS = "subPanels";
   public static final String SUB_PANEL_HEIGHTS = "subPanelHeights";
   public static final String SUB_PANEL_HEIGHT = "height";

   public static final String SUB_PANELS_SHOW_SECONDARY_SCALE = "subPanelsShowSecondaryScale";
   public static final String SUB_PANEL_SHOW_SECONDARY_SCALE = "showSecondaryScale";

   public static final String SUB_PANELS_COMBINE_SCALES = "subPanelsCombineScales";
   public static final String SUB_PANEL_COMBINE_SCALES = "combineScales";

   public static final String SUB_PANELS_SHOW_INDICATOR_NAMES = "subPanelsShowIndicatorNames";
   public static final String SUB_PANEL_SHOW_INDICATOR_NAMES = "showIndicatorNames";

   public static final String SUB_PANELS_INDICATORS_VISIBILITY = "subPanelsIndicatorsVisibility";
   public static final String SUB_PANEL_INDICATORS_VISIBILITY = "indicatorsVisibility";

   //!start *** indicator parameters ***
   public static final String INDICATOR_PARAMETERS = "indicatorParameters";
   /**
    * PARAM_TYPE names the entry whose value is one of the upper-case type tags below, and
    * PARAM_VALUE names the entry that holds the value itself.
    */
   public static final String PARAM_TYPE = "paramType";
   public static final String PARAM_VALUE = "paramValue";

   /**
    * Each tag's text is the same as its field name, for example INTEGER holds "INTEGER", so a tag
    * read back as text can be compared with these constants using equals.
    */
   public static final String INTEGER = "INTEGER";
   public static final String DOUBLE = "DOUBLE";
   public static final String BOOLEAN = "BOOLEAN";
   public static final String STRING = "STRING";
   public static final String COLOR = "COLOR";
   public static final String PERIOD = "PERIOD";
   public static final String INSTRUMENT = "INSTRUMENT";
   //!end *** indicator parameters ***

   public static final String INDICATORS_SIDES = "indicatorsSides";
   public static final String SIDE_VALUE = "sideValue";

   public static final String INDICATORS_PRICES_FOR_CANDLES = "indicatorsPricesForCandles";
   public static final String PRICE_VALUE = "priceValue";


   /**
    * The parent indicator's id and its output index are separate keys, so the two values are
    * stored side by side rather than joined into one string.
    */
   public static final String PARENT_INDICATORS = "parentIndicators";
   public static final String PARENT_INDICATOR_ID = "parentIndicatorId";
   public static final String PARENT_INDICATOR_OUTPUT_INDEX = "parentIndicatorOutputIndex";

   //INDICATOR OUTPUT FORMAT INFO
   // int[] colors
   public static final String INDICATOR_COLORS = "indicatorColors";
   // int[] colors2
   public static final String INDICATOR_COLORS2 = "indicatorColors2";
   // String[] values on chart
   public static final String INDICATOR_VALUES_ON_CHART = "indicatorValuesOnChart";
   // boolean[] show info on mouse over
   public static final String INDICATOR_SHOW_OUTPUT_POPUP_INFO = "indicatorShowOutputPopupInfo";
   // boolean[] on/off
   public static final String INDICATOR_SHOW_OUTPUT = "indicatorShowOutput";
   // int[] opacities
   public static final String INDICATOR_OPACITY_ALPHAS = "indicatorOpacityAlphas";
   // IndicatorInfo.DrawingStyle[] drawingStyles
   public static final String INDICATOR_DRAWING_STYLES = "indicatorDrawingStyles";
   // int[] lineWidths
   public static final String INDICATOR_LINE_WIDTHS = "indicatorLineWidths";
   // double[] outputShifts
   public static final String INDICATOR_OUTPUT_SHIFTS = "indicatorOutputShifts";
   // int[] outputsDisplayOrder
   public static final String INDICATOR_OUTPUTS_DISPLAY_ORDER = "indicatorOutputsDisplayOrder";
   /**
    * These per-item keys end in "Value", except INDICATOR_OUTPUT_ORDER_VALUE, whose text is
    * "outputDisplayOrder".
    */
   public static final String COLOR_VALUE = "colorValue";
   public static final String INDICATOR_DRAWING_STYLE_VALUE = "drawingStyleValue";
   public static final String INDICATOR_LINE_WIDTH_VALUE = "lineWidthValue";
   public static final String INDICATOR_OUTPUT_SHIFT_VALUE = "outputShiftValue";
   public static final String INDICATOR_OUTPUT_ORDER_VALUE = "outputDisplayOrder";
   // String[] // key+"\n"+value+"\n"+width+"\n"+color+"\n"+alpha+"\n"+lineStyle+ (+"\n"+shift)
   public static final String INDICATOR_DRAWINGS = "indicatorDrawings";
   // String[] // value+"\n"+width+"\n"+color+"\n"+alpha+""+label
   public static final String INDICATOR_LEVELS = "indicatorLevels";
   //String[] // key+"\n"+info
   public static final String LEVEL_CONTENT = "levelContent";
   //String
   public static final String INDICATOR_INSTRUMENT = "indicatorInstrument";
   //String
   public static final String INDICATOR_PERIOD = "indicatorPeriod";
   /**
    * Unlike the instrument and period keys around it, this key carries no comment stating its
    * value type.
    */
   public static final String INDICATOR_TIMEZONE = "indicatorTimeZone";
   //String
   public static final String INDICATOR_OFFERSIDE = "indicatorOfferSide";
   //String
   public static final String INDICATOR_DISPLAY_MODE = "indicatorDisplayMode";
   //boolean
   public static final String RECALCULATE_ON_NEW_CANDLE_ONLY = "recalculateOnNewCandleOnly";
   // boolean[]
   public static final String INDICATOR_SHOWING_PERIODS = "indicatorShowingPeriods";
   // boolean[]
   public static final String INDICATOR_HIDDEN = "indicatorHidden";
   // Period[2]
   public static final String INDICATOR_BASE_PERIOD = "indicatorBasePeriod";
   //boolean
   public static final String HIGHLIGHT_TIME_PERIOD_ZONE = "highlightTimePeriodZone";

   /**
    * This is the only field that is not a String. It is filled once, by the static block below,
    * when the class is first initialised.
    */
   public static final Map<String, Integer> REMOVED_PERIOD_PARAMS = new HashMap<String, Integer>();

   static{
	   // The map ends up with six upper-case keys whose values are 0, 1 or 3. Map.get returns null
	   // for any other key, so a caller that unboxes the result into an int must check for null
	   // first.
	   REMOVED_PERIOD_PARAMS.put("PIVOT", 0);
	   REMOVED_PERIOD_PARAMS.put("CAMPIVOT", 0);
	   REMOVED_PERIOD_PARAMS.put("FIBPIVOT", 0);
	   REMOVED_PERIOD_PARAMS.put("WOODPIVOT", 0);
	   REMOVED_PERIOD_PARAMS.put("MURRCH", 1);
	   REMOVED_PERIOD_PARAMS.put("ICHIMOKU_CUSTOM_PERIOD", 3);
   }

   //INDICATOR OUTPUT FORMAT INFO end


   public static final String DRAWINGS = "drawings";
   /**
    * DRAWING_CONTENT, STRATEGY_TEST_CONTENT and FILTER_CONTENT all hold "content", so in any one
    * store they only stay apart if they sit under different parent keys.
    */
   public static final String DRAWING_CONTENT = "content";
   public static final String DRAWING_VERSION = "version";
   public static final String DRAWING_TYPE = "type";
   public static final String DRAWING_STROKE = "stroke";
   /**
    * The text is "lastUsedDegree" and does not contain the word from the field name's prefix.
    */
   public static final String ELLIOTT_WAVE_LAST_USED_DEGREE = "lastUsedDegree";

   /**
    * These keys cover the visible time end, the price bounds, the auto-shift flag, the shift in
    * pixels, the y-axis padding and the width of one data unit.
    */
   public static final String END_TIME = "endTime";
   public static final String MIN_PRICE = "minPrice";
   public static final String MAX_PRICE = "maxPrice";
   public static final String IS_AUTO_SHIFT_ACTIVE = "isAutoShiftActive";
   public static final String CHART_SHIFT_IN_PX = "chartShiftInPx";
   public static final String Y_AXIS_PADDING = "yAxisPadding";
   public static final String DATA_UNIT_WIDTH = "dataUnitWidth";


   /**
    * CHART_THEME holds lower-case "theme", while the theme node and leaf keys after it start with
    * a capital letter, so the two spellings cannot be swapped.
    */
   public static final String CHART_THEME = "theme";
   public static final String THEMES_NODE = "Themes";
   public static final String THEME_COLORS_NODE = "Colors";
   public static final String THEME_FONTS_NODE = "Fonts";
   public static final String THEME_FONT_NAME = "FontName";
   public static final String THEME_FONT_SIZE = "FontSize";
   public static final String THEME_STROKES_NODE = "Strokes";
   public static final String THEME_STROKE_DASH = "StrokeDash";
   public static final String THEME_STROKE_WIDTH = "StrokeWidth";
   public static final String CHART_LAYERS = "ChartLayers";

   /**
    * Each of these pairs is made of a plural group key and a single-word item key: "minValue",
    * "maxValue" and "padding".
    */
   public static final String SUB_INDICATOR_MIN_VALUES = "subIndicatorMinValues";
   public static final String SUB_INDICATOR_MIN_VALUE = "minValue";

   public static final String SUB_INDICATOR_MAX_VALUES = "subIndicatorMaxValues";
   public static final String SUB_INDICATOR_MAX_VALUE = "maxValue";

   public static final String SUB_INDICATOR_PADDINGS = "subIndicatorPaddings";
   public static final String SUB_INDICATOR_PADDING = "padding";

   public static final String THEME_SELECTED_KEY = "Selected";

   /**
    * The text is "customColorsCount", a count key kept apart from any per-color keys.
    */
   public static final String CUSTOM_COLORS_COUNT = "customColorsCount";

   //Horizontal Retracement presets
   public static final String HORIZONTAL_RETRACEMENT_PRESETS = "HorizontalRetracementPresets";
   /**
    * These keys form one group: a parent key for presets and for levels, a level count, and
    * per-level label, value and color keys.
    */
   public static final String HORIZONTAL_RETRACEMENT_LEVELS = "HorizontalRetracementLevels";
   public static final String HORIZONTAL_RETRACEMENT_COUNT = "HorizontalRetracementLevelsCount";
   public static final String HORIZONTAL_RETRACEMENT_LEVEL_LABEL = "HorizontalRetracementLevelLabel";
   public static final String HORIZONTAL_RETRACEMENT_LEVEL_VALUE = "HorizontalRetracementLevelValue";
   public static final String HORIZONTAL_RETRACEMENT_LEVEL_COLOR = "HorizontalRetracementLevelColor";


   /**
    * This is the four-character text "null", not the Java null reference, so it has to be compared
    * with equals; a field that really is null will not match it.
    */
   public static final String NULL_VALUE = "null";

   /**
    * These are the auto-save period key and the save-on-exit flag key under the workspace settings
    * node.
    */
   public static final String WORKSPACE_SETTINGS_NODE = "WorkspaceSettings";
   public static final String WORKSPACE_AUTO_SAVE_PERIOD = "WorkspaceAutoSavePeriod";
   public static final String WORKSPACE_SAVE_ON_EXIT = "WorkspaceSaveOnExit";

//java based strategies
   public static final String JFOREX = "jforex";
   /**
    * The strategy keys from here to STRATEGY_COMMENTS use lower camel case and, apart from the
    * remote ones, start with "strategy", "jstore", "plugin" or "vjf".
    */
   public static final String STRATEGIES = "strategies";
   public static final String STRATEGY_SOURCE_FILE_NAME = "strategySourceFileName";
   public static final String STRATEGY_BINARY_FILE_NAME = "strategyBinaryFileName";
   private static final String EXAMPLE_STRATEGY = "exampleStrategy";
   private static final String DELETED_EXAMPLE = "deletedExample";
   public static final String JSTORE_STRATEGY = "jstoreStrategy";
   public static final String JSTORE_STRATEGY_HAS_KEY = "jstoreStrategyHasKey";
   public static final String JSTORE_STRATEGY_KEY = "jstoreStrategyKey";
   public static final String PLUGIN_STRATEGY = "pluginStrategy";
   /**
    * The stored text starts with "is", unlike the ID and name keys that follow, and must be
    * reproduced letter for letter, including "Startegy".
    */
   public static final String VJF_STRTEGY = "isVJFStartegy";

   public static final String VJF_STRTEGY_ID = "vjfStrategyId";
   public static final String VJF_STRTEGY_NAME = "vjfStrategyName";
   public static final String VJF_COMPONENT_TYPE = "vjfComponentType";
   public static final String STRATEGY_TYPE = "strategyType";
   public static final String STRATEGY_PRESET = "strategyPreset";
   /**
    * These two values leave out the "strategy" prefix: they are "remoteProcessId" and
    * "remoteRequestId".
    */
   public static final String STRATEGY_REMOTE_PID = "remoteProcessId";
   public static final String STRATEGY_REMOTE_REQUEST_ID = "remoteRequestId";
   public static final String STRATEGY_COMMENTS = "strategyComments";

   
   /**
    * The two group keys start with a capital letter, while the file-name keys use the shorter
    * "custInd" prefix.
    */
   public static final String CUSTOM_INDICATORS = "CustomIndicators";
   public static final String CUSTOM_INDICATOR_SOURCE_FILE_NAME = "custIndSourceFileName";
   public static final String CUSTOM_INDICATOR_BINARY_FILE_NAME = "custIndBinaryFileName";
   public static final String CUSTOM_ENABLED_INDICATORS = "CustomEnabledIndicators";
   
   //LEFT SIDE FRAMES
   public static final String IS_CHARTS_EXPANDED = "isChartsExpanded";
   /**
    * These are the expanded-state flags for the charts, indicators, strategies and plugins frames,
    * plus the body split.
    */
   public static final String IS_INDICATORS_EXPANDED = "isIndicatorsExpanded";
   public static final String IS_STRATEGIES_EXPANDED = "isStrategiesExpanded";
   public static final String IS_PLUGINS_EXPANDED = "isPluginsExpanded";
   public static final String BODY_SPLIT_EXPANDED = "bodySplitExpanded";

   //BOTTOM FRAMES
   public static final String BOTTOM_FRAMES_NODE = "BottomFrames";
   /**
    * BOTTOM_FRAMES_NODE and BOTTOM_FRAMES_PREF hold different text, "BottomFrames" and
    * "BottomFramesPref".
    */
   public static final String BOTTOM_FRAMES_PREF = "BottomFramesPref";

   //STRAEGIES
   public static final String STRATEGY_TEST = "StrategyTest";
   /**
    * Its text is "instruments", the same as STRATEGY_TEST_BINARY_PATH's pattern of short names,
    * rather than starting with the "StrategyTest" prefix.
    */
   public static final String STRATEGY_TEST_INSTRUMENTS = "instruments";
   public static final String STRATEGY_TEST_BINARY_PATH = "strategyFile";
   public static final String STRATEGY_TEST_INSTRUMENTS_DELIMETER = ",";
   /**
    * In String.split, "|" is a regular-expression alternation, so splitting on this value unquoted
    * matches the empty string and separates every character; Pattern.quote or "\\|" gives a
    * literal bar, whereas "," needs no quoting.
    */
   public static final String STRATEGY_TEST_INSTRUMENTS_SPLITTER = "|";
   public static final String STRATEGY_TEST_CHART_PERIOD = "chartPeriod";
   public static final String STRATEGY_TEST_CONTENT = "content";
   public static final String STOP_STRATEGY_ON_EXCEPTION = "stopStrategyOnException";
   /**
    * Its text "SkipTicksEnabled" is capitalised, unlike the lower camel case keys just above it.
    */
   public static final String SKIP_TICKS_ENABLED = "SkipTicksEnabled";

   /**
    * Each of these flags ends in "Accepted". Two of them contain "Startegies", which must be
    * matched exactly as written.
    */
   public static final String STRATEGIES_DISC = "StartegiesDiscAccepted";
   public static final String INSTRUMENTS_DISC = "InstrumentsDiscAccepted";
   public static final String REMOTE_STRATEGIES_DISC = "RemoteStartegiesDiscAccepted";
   public static final String TESTER_DISC = "TesterDiscAccepted";
   public static final String FULL_ACCESS_DISC = "FullAccessDiscAccepted";
   public static final String PATTERN_WIDGET_DISC = "PatternWidgetDiscAccepted";
   //STRAEGIES end



   //PREFERENCES
   public static final String MY_STRATEGIES_PATH = "myStrategiesPath";
   /**
    * MY_CHART_TEMPLAES_PATH holds "myChartTemplatesPath", so its value is spelled in full even
    * though the field name is not.
    */
   public static final String MY_VJF_STRATEGIES_PATH="myVJFStrategiesPath";
   public static final String STRATEGY_DEFAULT_PATH="strategyDefaultPath";
   public static final String MY_INDICATORS_PATH = "myIndicatorsPath";
   public static final String MY_PLUGINS_PATH = "myPluginsPath";
   public static final String MY_CHART_TEMPLAES_PATH="myChartTemplatesPath";
   //PREFERENCES



	//FILTER
	public static final String FILTER_CONTENT = "content";
	//FILTER end
	
	//historical data manager
	public static final String HISTORICAL_DATA_MANAGER = "historicalDataManager";
	/**
	 * These two keys differ only by the "Content" suffix, so the manager's node and its content
	 * entry stay distinct.
	 */
	public static final String HISTORICAL_DATA_MANAGER_CONTENT = "historicalDataManagerContent";
	//historical data manager end
	
	//ALERTS
	public static final String ALERTS = "Alerts";
	//ALERTS end
	
}
