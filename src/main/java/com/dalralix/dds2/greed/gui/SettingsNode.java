/*
 * Describes the fixed layout of a hierarchical settings store as a tree of constants. Each
 * constant names its parent node and the tag title it has under that parent, and SYSTEM and USER
 * are the only roots. A title is a literal name, a set of '|'-separated alternatives, or a regular
 * expression from SettingsNodeConstants for nodes whose names vary, such as frame ids or numeric
 * indexes. The constructor derives isRegExp from the title. Flags mark nodes that hold a value
 * (isKey), nodes that may be rewritten, and the one docking tree node marked recursive. Callers
 * read the structure through getParent and getTagTitlesArray.
 */
package com.dalralix.dds2.greed.gui;

public enum SettingsNode {

    /**
     * SYSTEM and USER pass a null parent, so following getParent from any constant ends at one of
     * these two.
     */
    SYSTEM(null, "System"),
    USER(null, "User"),

    CROSS_PLATFORM_SECTION(USER, "CrossPlatformSection"),

    WORKSPACE_FILE_VERSION(CROSS_PLATFORM_SECTION, "WorkspaceFileVersion", true),

    FRAME_SETTINGS(CROSS_PLATFORM_SECTION, "FrameSettings"),

    /**
     * ANY_STRING_REGEXP contains '*', so this node is a pattern; it matches whatever frame
     * identifier is stored, and all frame properties below hang off it.
     */
    FRAME_ID(FRAME_SETTINGS, SettingsNodeConstants.ANY_STRING_REGEXP),

    FRAME_WIDTH(FRAME_ID, "width", true),
    FRAME_HEIGHT(FRAME_ID, "height", true),
    FRAME_X(FRAME_ID, "x", true),
    FRAME_Y(FRAME_ID, "y", true),
    FRAME_FULLSCREEN_ON(FRAME_ID, "fullscreenOn", true),
    FRAME_DISPOSE_ON_FULLSCREEN_EXIT(FRAME_ID, "disposeOnFullscreenExitOn", true),
    FRAME_EXTENDED_STATE(FRAME_ID, "extendedState", true),


    /**
     * The four-argument constructor makes these both key and rewritable. FRAME_CONTAINER_TYPE_KEY
     * and FRAME_CONTAINER_TYPE_NODE share the title "containerType" under the same parent and
     * differ only in isKey.
     */
    FRAME_CONTAINER_TYPE_KEY(FRAME_ID, "containerType", true, true),
    FRAME_SELECTED_ORDER_TAB_ID(FRAME_ID, "selectedOrderTabId", true, true),
    FRAME_VISIBLE(FRAME_ID, "frameVisible", true, true),

    FRAME_CONTAINER_TYPE_NODE(FRAME_ID, "containerType"),
    DOCKING_SECTION(FRAME_CONTAINER_TYPE_NODE, "DockingSection"),
    /**
     * The '|' makes this a pattern node, and getTagTitlesArray returns the three names
     * LeftContainer, TopContainer and BottomContainer.
     */
    DOCKING_SECTION_CONTAINER(DOCKING_SECTION, "LeftContainer|TopContainer|BottomContainer"),

    DOCKING_SECTION_CONTAINER_TREE(DOCKING_SECTION_CONTAINER, "tree"),
    DOCKING_SECTION_CONTAINER_TREE_LOCKED(DOCKING_SECTION_CONTAINER_TREE, "locked", true),
    /**
     * Passes isKey false, isRewritable false and isRecursive true; this is the only constant with
     * the recursive flag set. Its title expands to root, left and right, and the position, index,
     * divider and dockable-id keys below are attached to it.
     */
    DOCKING_SECTION_CONTAINER_TREE_NODE(DOCKING_SECTION_CONTAINER_TREE, "root|left|right", false, false, true), //recursive
    DOCKING_SECTION_CONTAINER_TREE_NODE_POSITION(DOCKING_SECTION_CONTAINER_TREE_NODE, "position", true),
    DOCKING_SECTION_CONTAINER_TREE_NODE_SELECTED_INDEX(DOCKING_SECTION_CONTAINER_TREE_NODE, "selectedIndex", true),
    DOCKING_SECTION_CONTAINER_TREE_NODE_DIVIDER_LOCATION(DOCKING_SECTION_CONTAINER_TREE_NODE, "dividerLocation", true),
    DOCKING_SECTION_CONTAINER_TREE_NODE_DOCKABLE_IDS(DOCKING_SECTION_CONTAINER_TREE_NODE, "dockableIds", true),


    WIDGET_SECTION(FRAME_CONTAINER_TYPE_NODE, "WidgetSection"),
    /**
     * ID_REGEXP contains '*', so this is a pattern node; the expression accepts digit-only titles,
     * including an empty one.
     */
    WIDGET_UUID(WIDGET_SECTION, SettingsNodeConstants.ID_REGEXP),

    /**
     * Entry children of a widget are titles that begin with "Entry_", and each holds a Key and a
     * Value leaf.
     */
    WIDGET_ENTRY(WIDGET_UUID, SettingsNodeConstants.ENTRY_X_REGEXP),
    WIDGET_ENTRY_KEY(WIDGET_ENTRY, "Key", true),
    WIDGET_ENTRY_VALUE(WIDGET_ENTRY, "Value", true),

    /**
     * Four-argument form with isKey false and isRewritable true: a rewritable container rather
     * than a single value.
     */
    THEMES(CROSS_PLATFORM_SECTION, "Themes", false, true),
    CUSTOM_COLORS(CROSS_PLATFORM_SECTION, "CustomColors", false, true),
    CHARTS(CROSS_PLATFORM_SECTION, "Charts"),
    CHART_UUID(CHARTS, SettingsNodeConstants.ID_REGEXP, false, true),

    CLIENT(CROSS_PLATFORM_SECTION, "Client"),
    ORDER_ENTRY_PANEL(CLIENT, "OrderEntryPanel"),
    /**
     * Both the Basic and Detached panels share the expanded and visibility keys listed below.
     */
    ORDER_ENTRY_PANEL_TYPE(ORDER_ENTRY_PANEL, "Basic|Detached"),

    CONDITIONAL_ORDER_EXPANDED(ORDER_ENTRY_PANEL_TYPE, "ConditionalOrderExpanded", true),
    MARKET_DEPTH_EXPANDED(ORDER_ENTRY_PANEL_TYPE, "MarketDepthExpanded", true),
    PLACE_BID_OFFER_EXPANDED(ORDER_ENTRY_PANEL_TYPE, "PlaceBidOfferExpanded", true),
    SENTIMENT_INDEX_PANEL_VISIBLE(ORDER_ENTRY_PANEL_TYPE, "sentimentIndexPanelVisible", true),
    DAY_RANGE_PANEL_VISIBLE(ORDER_ENTRY_PANEL_TYPE, "dayRangePanelVisible", true),
    MD_ROWS_COUNT(ORDER_ENTRY_PANEL_TYPE, "MDRowsCount", true),
    ORDER_ENTRY_PANEL_STATE(ORDER_ENTRY_PANEL_TYPE, "orderEntryPanelState", true),
    DISPLAY_TOTALS_IN_BACKGROUND(ORDER_ENTRY_PANEL_TYPE, "displayTotalsInBackground", true),

    INSTRUMENTS_PANEL(CLIENT, "InstrumentsPanel"),
    NAVIGATOR_PANEL(CLIENT, "NavigatorPanel"),
    CLIENT_DEFAULTS(CLIENT, "Defaults"),
    DIMENSIONS(CLIENT, "Dimensions"),

    PANES(CLIENT, "Panes"),
    /**
     * The alternation lets one constant stand for the three split panes, which getTagTitlesArray
     * separates.
     */
    SPLIT_PANE(PANES, "BottomSplitPane|MainSplitPane|TopSplitPane"),

    SPOT_AT_MARKET(CLIENT, "SpotAtMarket"),
    SELECTED_INSTRUMENTS(CLIENT, "SelectedInstruments"),
    INSTRUMENTS_NODE(CLIENT, "InstrumentsNode"),

    MARKET_NEWS(CLIENT, "MarketNews"),
    TIME_FRAME(MARKET_NEWS, "timeFrame", true),
    FROM_DATE(MARKET_NEWS, "fromDate", true),
    KEYWORDS(MARKET_NEWS, "keywords", true),

    COMMON(CROSS_PLATFORM_SECTION, "Common"),
    CHART_SETTINGS(COMMON, "ChartSettings"),
    DEFAULT_RETRACEMENT_PRESET(CHART_SETTINGS, "DefaultRetracementPreset", false, true),
    HORIZONTAL_RETRACEMENT_LEVELS(CHART_SETTINGS, "HorizontalRetracementLevels", false, true),

    ORDERS_SETTINGS(COMMON, "OrdersSettings"),
    POSITIONS_SETTINGS(COMMON, "PositionsSettings"),
    SUMMARY_SETTINGS(COMMON, "SummarySettings"),
    CHECKBOXES(COMMON, "Checkboxes"),
    CONTEST_RATES(COMMON, "ContestRates"),
    COMMON_DEFAULTS(COMMON, "Defaults"),
    DETACHED(COMMON, "Detached"),
    DISCLAIMERS(COMMON, "Disclaimers"),
    PERIOD_SETTINGS(COMMON, "PeriodSettings", false, true),
    TABLE_SETTINGS(COMMON, "TableSettings", false, true),

    WORKSPACE_SETTINGS(COMMON, "WorkspaceSettings", false, true),
    WORKSPACE_SAVE_ON_EXIT(WORKSPACE_SETTINGS, "WorkspaceSaveOnExit", true),
    WORKSPACE_AUTO_SAVE_PERIOD(WORKSPACE_SETTINGS, "WorkspaceAutoSavePeriod", true),
    WORKSPACE_RETURN_UNDOCKED_FRAMES(WORKSPACE_SETTINGS, "ReturnUndockedFrames", true),
    WORKSPACE_BACKUP_TO_JCLOUD(WORKSPACE_SETTINGS, "BackupToJCloud", true),
    WORKSPACE_HIGHLIGHT_DISTANCE_CELLS(WORKSPACE_SETTINGS, "HighlightDistanceCells", true),
    WORKSPACE_HIGHLIGHT_DISTANCE_VALUE(WORKSPACE_SETTINGS, "HighlightDistanceValue", true),
    WORKSPACE_HIGHLIGHT_DISTANCE_UNITS(WORKSPACE_SETTINGS, "HighlightDistanceUnits", true),
    WORKSPACE_TICK_BUTTONS_COLOR_MODE(WORKSPACE_SETTINGS, "TickButtonsColorMode", true),

    HOTKEYS_SETTINGS(COMMON, "HotkeysSettings", false, true),
    MOUSE_WHEEL_HOTKEYS_SETTINGS(COMMON, "MouseWheelHotkeysSettings", false, true),
    SYSTEM_PROPERTIES(COMMON, "SystemProperties"),
    WIDGET_GROUPS(COMMON, "WidgetGroups"),
    STATUS_BAR(COMMON, "StatusBar"),

    HISTORICAL_DATA_MANAGER(CROSS_PLATFORM_SECTION, "HistoricalDataManager"),
    /**
     * Uses the two-argument constructor, so isKey is false even though the title reads like a
     * single value.
     */
    HDM_VISIBLE(HISTORICAL_DATA_MANAGER, "hdm_visible"),
    HDM_EXPORT_SETTINGS(HISTORICAL_DATA_MANAGER, "hdmExportSettings"),

    JFOREX(CROSS_PLATFORM_SECTION, "JForex"),
    JFOREX_ALERTS(JFOREX, "Alerts"),
    ALERTER_FILLTER_KEY(JFOREX_ALERTS, "AlerterFilterKey"),
    JFOREX_ALERTER_SETTINGS(JFOREX, "AlerterSettings"),
    BOTTOM_FRAMES(JFOREX, "BottomFrames"),
    BOTTOM_FRAME_INDEX(BOTTOM_FRAMES, SettingsNodeConstants.ID_REGEXP),
    BOTTOM_FRAMES_PREF(JFOREX, "BottomFramesPref"),
    CUSTOM_ENABLED_INDICATORS(JFOREX, "CustomEnabledIndicators"),
    CUSTOM_INDICATORS(JFOREX, "CustomIndicators"),
    CUSTOM_INDICATORS_INDEX(CUSTOM_INDICATORS, SettingsNodeConstants.ID_REGEXP),
    CUSTOM_CHART_TEMPLATES(JFOREX, "CustomChartTemplates"),
    DJ_LIVE_CALENDAR(JFOREX, "djLiveCalendar"),
    DJ_NEWS_WIRES(JFOREX, "djNewsWires"),
    JFOREX_DEFAULTS(JFOREX, "Defaults"),
    EXPANDED_STATE(JFOREX, "ExpandedState"),
    LAST_USED_INDICATORS(JFOREX, "LastUsedIndicators"),
    LAST_USED_DRAWINGS_SETTINGS(JFOREX, "LastUsedDrawingsSettings"),
    LAST_USED_CHARTS_SETTINGS(JFOREX, "LastUsedChartsSettings"),
    DEFAULT_CHART_TEMPLATE(JFOREX, "DefaultChartTemplate"),
    LAST_USED_CHART_TEMPLATES(JFOREX, "LastUsedChartTemplates"),
    STRATEGIES(JFOREX, "Strategies"),
    STRATEGIES_INDEX(STRATEGIES, SettingsNodeConstants.ID_REGEXP),
    STRATEGIES_FILTER_KEY(STRATEGIES, "strategiesFilterKey", true),
    STRATEGY_TEST(JFOREX, "StrategyTest"),
    STRATEGY_TEST_COMMON(JFOREX, "StrategyTestCommon"),
    RUNNING_PLUGINS(JFOREX, "RunningPlugins"),

    BACKUP_NODE(USER, "BackupNode"),
    /**
     * The lone semicolon ends the constant list so that fields and constructors can follow.
     */
    ;

    /**
     * Null only for the two roots.
     */
    private final SettingsNode parent;
    private final String tagTitle;
    private final boolean isKey;
    private final boolean isRewritable;
    private final boolean isRecursive;
    /**
     * Not passed in; computed once from tagTitle in the constructor.
     */
    private final boolean isRegExp;

    /**
     * Shorter constructors chain to the five-argument one, and each omitted flag defaults to
     * false.
     */
    SettingsNode(SettingsNode parent, String tagTitle) {
        this(parent, tagTitle, false);
    }

    SettingsNode(SettingsNode parent, String tagTitle, boolean isKey) {
        this(parent, tagTitle, isKey, false);
    }

    SettingsNode(SettingsNode parent, String tagTitle, boolean isKey, boolean isRewritable) {
        this(parent, tagTitle, isKey, isRewritable, false);
    }

    /**
     * tagTitle must be non-null because contains is called on it; every constant supplies a
     * literal or a constant string.
     */
    SettingsNode(SettingsNode parent, String tagTitle, boolean isKey, boolean isRewritable, boolean isRecursive) {
        this.parent = parent;
        this.tagTitle = tagTitle;
        this.isKey = isKey;
        this.isRewritable = isRewritable;
        this.isRecursive = isRecursive;
        // A title counts as a pattern if it has '*' or '|'. For example, "tree" gives false,
        // "root|left|right" gives true, and ID_REGEXP gives true through its '*'.
        this.isRegExp = (tagTitle.contains("*") || tagTitle.contains("|"));
    }

    public SettingsNode getParent() {
        return parent;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isRewritable() {
        return isRewritable;
    }

    public boolean isRecursive() {
        return isRecursive;
    }

    public boolean isRegExp() {
        return isRegExp;
    }

    /**
     * Splits alternatives into separate titles. "root|left|right" gives {"root","left","right"}. A
     * title without '|', including a pattern like ENTRY_X_REGEXP, comes back as a one-element
     * array holding the title unchanged.
     */
    public String[] getTagTitlesArray() {
        if (tagTitle.contains("|")) {
            // The pipe is escaped because split takes a regular expression. An unescaped "|"
            // matches the empty string and would break the title into single characters.
            return tagTitle.split("\\|");
        } else {
            return new String[]{tagTitle};
        }
    }
}
