/*
 * Declares the dotted key strings for interface text, grouped by comments into the scientific
 * calculator, language and size menus, chart period names, file chooser and remote file dialogs,
 * option panes, validation messages, server status codes and tooltips. The class has no methods
 * and no mutable state. Callers reference a constant instead of typing the key, so each key's
 * spelling lives in one place. Each field is a static final String set from a literal, which makes
 * it a compile-time constant that Java copies into every class reading it. A changed value reaches
 * those classes only after they are recompiled, while renaming a constant changes no string seen
 * at run time.
 */
package com.dalralix.dds2.greed.gui.l10n.keys;

/**
 * Every member is a public static final String, so access goes through the class name:
 * LocalizationKeys.BUTTON_OK yields "button.ok". Any text lookup sees that value, never the field
 * name, so text entries must be written against the value.
 */
public class LocalizationKeys {
//Scientific calculator.
    public final static String SC_CALCULATOR_TOOLTIP_USE_TO_CALCULATE_WITH_THE_LAST_RESULT_YOU_FOUND = "sc.calculator.use.to.calculate.with.the.last.result.you.found";
    /**
     * Every calculator value starts with "sc.calculator.", and this group holds 64 constants, from
     * the last-result key just above down to the exclusive-or key. The tail of a value usually
     * follows the constant name, as "change.base.to.binary" does here, but not in every case. When
     * adding a text entry, copy the string value rather than rebuilding it from the name.
     */
    public final static String SC_CALCULATOR_CHANGE_BASE_TO_BINARY = "sc.calculator.change.base.to.binary";
    /**
     * Inverse sine, cosine and tangent each have a key of their own, apart from the plain SINE,
     * COSINE and TANGENT keys further down, so the two forms of each function can carry different
     * text.
     */
    public final static String SC_CALCULATOR_INVERSE_COSINE_FUNCTION = "sc.calculator.inverse.cosine.function";
    public final static String SC_CALCULATOR_INVERSE_SINE_FUNCTION = "sc.calculator.inverse.sine.function";
    /**
     * Addition, division, multiplication and subtraction are four separate keys spread through
     * this group, one per arithmetic operator.
     */
    public final static String SC_CALCULATOR_ADDITION_OR_PLUS_SIGN = "sc.calculator.addtion.or.plus.sign";
    /**
     * Bitwise AND here, inclusive OR and exclusive OR further down make three logic keys, each
     * with a value under "sc.calculator.logical.bitwise.".
     */
    public final static String SC_CALCULATOR_LOGICAL_BITWISE_AND = "sc.calculator.logical.bitwise.and";
    public final static String SC_CALCULATOR_INVERSE_TANGENT_FUNCTION = "sc.calculator.inverse.tangent.function";
    /**
     * The value repeats the constant name in full, ending with ".copy", so the clipboard text and
     * the copy action share one entry.
     */
    public final static String SC_CALCULATOR_COPY_RESULT_TO_CLIPBOARD_COPY = "sc.calculator.copy.result.to.clipboard.copy";
    /**
     * Backspace, which removes the last typed part of the expression, is separate from the arrow
     * keys that only move the caret or step through earlier expressions.
     */
    public final static String SC_CALCULATOR_DELETES_THE_LAST_PART_OF_THE_EXPRESSION_YOU_ARE_TYPING_BACKSPACE = "sc.calculator.deletes.the.last.part.of.the.expressio.you.are.typing.backspace";
    /**
     * Evaluating the typed expression has its own key, apart from the evaluate-and-store key used
     * with memory further down.
     */
    public final static String SC_CALCULATOR_EVALUATES_THE_EXPRESSION_YOU_HAVE_JUST_TYPED = "sc.calculator.evaluates.the.expression.you.have.just.typed";
    public final static String SC_CALCULATOR_USE_TO_DISPLAY_A_GRAPH = "sc.calculator.use.to.display.a.graph";
    /**
     * Five memory keys are spread through this group: clear here, then subtract, add, recall and
     * evaluate-and-store further down. Search for "memory" in the values to find them all, because
     * they do not sit together.
     */
    public final static String SC_CALCULATOR_CLEARS_THE_CALCULATOR_MEMORY = "sc.calculator.clears.the.calculator.memory";
    /**
     * The value orders its words as "result.value.from.memory", unlike the constant name, so a
     * search built from the name will not find the text entry.
     */
    public final static String SC_CALCULATOR_SUBSTRACTS_CURRENT_EXPRESSION_OR_MOST_RECENT_RESULT_FROM_MEMORY_VALUE = "sc.calculator.subtracts.current.expression.or.most.recent.result.value.from.memory";
    /**
     * The mode change is a single key. The 2nd-function and original-function selectors below have
     * keys of their own.
     */
    public final static String SC_CALCULATOR_CHANGE_MODE = "sc.calculator.change.mode";
    /**
     * The value ends in "result.value.to.memory", the same word order as the subtract key above
     * rather than the order in the constant name.
     */
    public final static String SC_CALCULATOR_ADDS_CURRENT_EXPRESSION_OR_MOST_RECENT_RESULT_TO_MEMORY_VALUE = "sc.calculator.adds.current.expression.or.most.recent.result.value.to.memory";
    /**
     * Switching off and switching on-and-clear are two separate keys, so each state can carry its
     * own text.
     */
    public final static String SC_CALCULATOR_SWITCH_OFF = "sc.calculator.switch.off";
    public final static String SC_CALCULATOR_SWITCHES_THE_CALCULATOR_ON_AND_CLEARS_THE_DISPLAY = "sc.calculator.switches.the.calculator.on.and.clears.the.display";
    /**
     * This selector, which returns all keys to their original function, pairs with the 2nd-inverse
     * selector three lines down. The value for that one uses "2nd" where its name spells out
     * SECOND.
     */
    public final static String SC_CALCULATOR_USE_TO_SELECT_ORIGINAL_FUNCTION_ON_ALL_KEYS = "sc.calculator.use.to.select.original.function.on.all.keys";
    public final static String SC_CALCULATOR_USE_TO_RECALL_THE_VALUE_IN_MEMORY = "sc.calculator.use.to.recall.the.value.in.memory";
    /**
     * Statistics memory has clear, remove and add keys here, plus mean, population deviation and
     * deviation keys further down. They are kept apart from the plain memory keys above.
     */
    public final static String SC_CALCULATOR_CLEARS_THE_CALCULATOR_STATISTICS_MEMORY = "sc.calculator.clears.the.calculator.statistics.memory";
    public final static String SC_CALCULATOR_USE_TO_SELECT_SECOND_INVERSE_FUNCTION_ON_SOME_KEYS = "sc.calculator.use.to.select.2nd.inverse.function.on.some.keys";
    /**
     * Removal and addition in statistics memory act on the current expression or, failing that,
     * the most recent result. The add key says the value goes in as a number.
     */
    public final static String SC_CALCULATOR_REMOVES_CURRENT_EXPRESSION_OR_MOST_RECENT_RESULT_FROM_STATISTICS_MEMORY = "sc.calculator.removes.current.expression.or.most.recent.result.from.statistics.memory";
    public final static String SC_CALCULATOR_ADDS_CURRENT_EXPRESSION_OR_MOST_RECENT_RESULT_AS_A_NUMBER_IN_STATISTICS_MEMORY = "sc.calculator.adds.current.expression.or.most.recent.result.as.a.number.in.statistics.memory";
    /**
     * Unlike the add and subtract memory keys, this value says the expression is evaluated before
     * being stored.
     */
    public final static String SC_CALCULATOR_EVALUATES_CURRENT_EXPRESSION_AND_STORES_IN_MEMORY = "sc.calculator.evaluates.current.expression.and.stores.in.memory";
    /**
     * This value ends in ".tooltip", as do the permutation, e-number and deviation keys. Most
     * others in the group have no such suffix, so check the value before assuming a naming
     * pattern.
     */
    public final static String SC_CALCULATOR_COMBINATION_FUNCTION_TOOLTIP = "sc.calculator.combination.function.tooltip";
    /**
     * Complex-number keys are conjugate here, notation toggle next and polar notation further
     * down. Each is an entry of its own.
     */
    public final static String SC_CALCULATOR_COMPLEX_CONJUGATE_OF_X = "sc.calculator.complex.conjugate.of.x";
    public final static String SC_CALCULATOR_COSINE_FUNCTION = "sc.calculator.cosine.function";
    public final static String SC_CALCULATOR_TOGGLE_COMPLEX_NOTATION = "sc.calculator.toggle.complex.notation";
    /**
     * Cube, cube root, square, square root, power and y-th root each have one key, so every power
     * or root form can carry separate text.
     */
    public final static String SC_CALCULATOR_CUBE_OF_X = "sc.calculator.cube.of.x";
    public final static String SC_CALCULATOR_CUBE_ROOT_OF_X = "sc.calculator.cube.root.of.x";
    /**
     * Base changes use four keys: binary, decimal, hexadecimal and octal, each under
     * "sc.calculator.change.base.to.".
     */
    public final static String SC_CALCULATOR_CHANGE_BASE_TO_DECIMAL = "sc.calculator.change.base.to.decimal";
    public final static String SC_CALCULATOR_DIVISION = "sc.calculator.division";
    /**
     * The four caret and history keys are down and up arrow, for the next and previous expression,
     * and left and right arrow, for moving the caret.
     */
    public final static String SC_CALCULATOR_NEXT_EXPRESSION_DOWN_ARRAOW = "sc.calculator.next.expression.down.arrow";
    public final static String SC_CALCULATOR_E_NUMBER_TOOLTIP = "sc.calculator.e.number.tooltip";
    /**
     * Exponential, ten-to-the-x, natural logarithm and base-10 logarithm are four separate keys.
     * The base-10 value reads "base.10.logarithm".
     */
    public final static String SC_CALCULATOR_EXPONENTIAL_FUNCTION = "sc.calculator.exponential.function";
    public final static String SC_CALCULATOR_FACTORIAL_FUNCTION = "sc.calculator.factorial.function";
    public final static String SC_CALCULATOR_CHANGE_BASE_TO_HEXADECIMAL = "sc.calculator.change.base.to.hexadecimal";
    /**
     * The about entry is the only key in this group not tied to a calculator function or display
     * action.
     */
    public final static String SC_CALCULATOR_ABOUT = "sc.calculator.about";
    public final static String SC_CALCULATOR_THE_INVERSE_OF_X = "sc.calculator.the.inverse.of.x";
    public final static String SC_CALCULATOR_MOVE_CARET_LEF_LEFT_ARROW = "sc.calculator.move.caret.left.left.arrow";
    public final static String SC_CALCULATOR_NATURAL_LOGARITHM = "sc.calculator.natural.logarithm";
    public final static String SC_CALCULATOR_BASE_10_NATURAL_LOGARITHM = "sc.calculator.base.10.logarithm";
    /**
     * Left and right parenthesis are separate keys, so each bracket can carry its own text.
     */
    public final static String SC_CALCULATOR_LEFT_PARANTHESIS_BRAKET = "sc.calculator.left.parenthesis.bracket";
    public final static String SC_CALCULATOR_THE_MEAN_OF_THE_NUMBERS_STORED_IN_STATISTICS_MEMORY = "sc.calculator.the.mean.of.the.numbers.stored.in.statistics.memory";
    public final static String SC_CALCULATOR_MULTIPLICATION = "sc.calculator.multiplication";
    public final static String SC_CALCULATOR_CHANGE_BASE_TO_OCTAL = "sc.calculator.change.base.to.octal";
    public final static String SC_CALCULATOR_LOGICAL_BITWISE_INCLUSIVE_OR = "sc.calculator.logical.bitwise.inclusive.or";
    public final static String SC_CALCULATOR_PERMUTATION_FUNCTION = "sc.calculator.permutation.function.tooltip";
    public final static String SC_CALCULATOR_CHANGE_TO_FROM_COMPLEX_POLAR_NOTATION = "sc.calculator.change.to.from.complex.polar.notation";
    /**
     * The population deviation key has no ".tooltip" suffix, while the other deviation key further
     * down does. Both are listed next to the statistics memory keys.
     */
    public final static String SC_CALCULATOR_POP_ST_DEV_FUNCTION = "sc.calculator.pop.st.dev.function";
    public final static String SC_CALCULATOR_POWER_FUNCTION = "sc.calculator.power.function";
    public final static String SC_CALCULATOR_MOVE_CARET_RIGHT_RIGHT_ARROW = "sc.calculator.move.caret.right.right.arrow";
    public final static String SC_CALCULATOR_Y_TH_ROOT_OF_X = "sc.calculator.y.th.root.of.x";
    public final static String SC_CALCULATOR_RIGHT_PARANTHESIS_BRAKET = "sc.calculator.right.parenthesis.bracket";
    /**
     * The scientific notation toggle is separate from the complex and polar notation keys above.
     */
    public final static String SC_CALCULATOR_CHANGE_TO_FROM_SCIENTIFIC_NOTATIOTN = "sc.calculator.change.to.from.scientific.notation";
    public final static String SC_CALCULATOR_SINE_FUNCTION = "sc.calculator.sine.function";
    public final static String SC_CALCULATOR_SQUARE_OF_X = "sc.calculator.square.of.x";
    public final static String SC_CALCULATOR_SQUARE_ROOT_OF_X = "sc.calculator.square.root.of.x";
    public final static String SC_CALCULATOR_ST_DEV_FUNCTION_TOOLTIP = "sc.calculator.st.dev.function.tooltip";
    public final static String SC_CALCULATOR_SUBSTRACTION_OR_MINUS_SIGN = "sc.calculator.subtraction.or.minus.sign";
    public final static String SC_CALCULATOR_TANGENT_FUNCTION = "sc.calculator.tangent.function";
    public final static String SC_CALCULATOR_TEN_X_FUNCTION = "sc.calculator.ten.x.function";
    public final static String SC_CALCULATOR_PREVIOUS_EXPRESSION_UP_ARROW = "sc.calculator.previous.expression.up.arrow";
    public final static String SC_CALCULATOR_LOGICAL_BITWISE_EXCLUSIVE_OR = "sc.calculator.logical.bitwise.exclusive.or";

    // Language and size menu items
    public static final String ITEM_LANG_BULGARIAN = "menu.item.lang.bulgarian";
    /**
     * Sixteen languages have a full menu key under "menu.item.lang.". The list below, under
     * "short.menu.item.lang.", repeats them in the same order, so entry n of one list pairs with
     * entry n of the other: the fourth is Hungarian in both. A new language needs a key in each
     * list.
     */
    public static final String ITEM_LANG_ENG = "menu.item.lang.english";
    public static final String ITEM_LANG_GERMAN = "menu.item.lang.german";
    public static final String ITEM_LANG_HUNGARIAN = "menu.item.lang.hungarian";
    public static final String ITEM_LANG_FRENCH = "menu.item.lang.french";
    public static final String ITEM_LANG_RUSSIAN = "menu.item.lang.russian";
    public static final String ITEM_LANG_CHINA = "menu.item.lang.china";
    public static final String ITEM_LANG_SPAINISH = "menu.item.lang.spanish";
    public static final String ITEM_LANG_ITALIAN = "menu.item.lang.italian";
    public static final String ITEM_LANG_JAPANESE = "menu.item.lang.japanese";
    public static final String ITEM_LANG_ARABIC = "menu.item.lang.arabic";
    public static final String ITEM_LANG_PORTUGUESE = "menu.item.lang.portuguese";
    public static final String ITEM_LANG_POLISH = "menu.item.lang.polish";
    public static final String ITEM_LANG_CZECH = "menu.item.lang.czech";
    public static final String ITEM_LANG_TURKISH = "menu.item.lang.turkish";
    public static final String ITEM_LANG_GEORGIAN = "menu.item.lang.georgian";

    /**
     * These short forms mirror the sixteen full language keys above one for one. Each value is the
     * full value with "short." put in front, for example "short.menu.item.lang.english".
     */
    public static final String ITEM_SHORT_LANG_BULGARIAN = "short.menu.item.lang.bulgarian";
    public static final String ITEM_SHORT_LANG_ENG = "short.menu.item.lang.english";
    public static final String ITEM_SHORT_LANG_GERMAN = "short.menu.item.lang.german";
    public static final String ITEM_SHORT_LANG_HUNGARIAN = "short.menu.item.lang.hungarian";
    public static final String ITEM_SHORT_LANG_FRENCH = "short.menu.item.lang.french";
    public static final String ITEM_SHORT_LANG_RUSSIAN = "short.menu.item.lang.russian";
    public static final String ITEM_SHORT_LANG_CHINA = "short.menu.item.lang.china";
    public static final String ITEM_SHORT_LANG_SPAINISH = "short.menu.item.lang.spanish";
    public static final String ITEM_SHORT_LANG_ITALIAN = "short.menu.item.lang.italian";
    public static final String ITEM_SHORT_LANG_JAPANESE = "short.menu.item.lang.japanese";
    public static final String ITEM_SHORT_LANG_ARABIC = "short.menu.item.lang.arabic";
    public static final String ITEM_SHORT_LANG_PORTUGUESE = "short.menu.item.lang.portuguese";
    public static final String ITEM_SHORT_LANG_POLISH = "short.menu.item.lang.polish";
    public static final String ITEM_SHORT_LANG_CZECH = "short.menu.item.lang.czech";
    public static final String ITEM_SHORT_LANG_TURKISH = "short.menu.item.lang.turkish";
    public static final String ITEM_SHORT_LANG_GEORGIAN = "short.menu.item.lang.georgian";

    /**
     * The three size modes use the prefix "item." rather than "menu.item.", so they do not show up
     * in a search for the menu keys above.
     */
    public static final String ITEM_SMALL_SIZE_MODE = "item.small.size.mode";
    public static final String ITEM_MEDIUM_SIZE_MODE = "item.medium.size.mode";
    public static final String ITEM_LARGE_SIZE_MODE = "item.large.size.mode";

    // Custom periods
    public static final String CUSTOM_PERIOD_SECS = "custom.period.secs";
    /**
     * Plural unit keys cover seconds, minutes, hours, days, weeks and months. Singular keys exist
     * only for second, week and month, further down, so code choosing a singular for a count of
     * one has no minute, hour or day key to pick.
     */
    public static final String CUSTOM_PERIOD_MINS = "custom.period.mins";
    public static final String CUSTOM_PERIOD_HOURS = "custom.period.hours";
    public static final String CUSTOM_PERIOD_DAYS = "custom.period.days";
    public static final String CUSTOM_PERIOD_WEEKS = "custom.period.weeks";
    public static final String CUSTOM_PERIOD_MONTHS = "custom.period.months";
    /**
     * Pip and pips form a singular and plural pair for price ranges, like the tick pair below.
     */
    public static final String PRICE_RANGE_PIP = "price.range.pip";
    public static final String PRICE_RANGE_PIPS = "price.range.pips";
    /**
     * Point-and-figure and trade bar name bar types rather than time units, yet they sit among the
     * period keys.
     */
    public static final String POINT_AND_FIGURE = "point.and.figure";
    public static final String TRADE_BAR = "trade.bar";
    /**
     * Both tick values start with "trade.bar." like TRADE_BAR, although the constant names start
     * with TICK_BAR. Search by value to find their text entries.
     */
    public static final String TICK_BAR_TICK = "trade.bar.tick";
    public static final String TICK_BAR_TICKS = "trade.bar.ticks";
    /**
     * These three singular forms complete the plural keys above only for seconds, weeks and
     * months.
     */
    public static final String CUSTOM_PERIOD_SEC = "custom.period.sec";
    public static final String CUSTOM_PERIOD_WEEK = "custom.period.week";
    public static final String CUSTOM_PERIOD_MONTH = "custom.period.month";
    /**
     * Infinity is the one period key with no count, so it has neither a singular nor a plural
     * form.
     */
    public static final String CUSTOM_PERIOD_INFINITY = "custom.period.infinity";

    // File chooser
    public static final String CHOOSER_FILE_NAME = "chooser.file.name";
    /**
     * Key, description and the two sharing messages concern keys that unlock shared files. The
     * wrong-key and unlock-success values are the chooser's only sharing results here.
     */
    public static final String CHOOSER_KEY = "chooser.key";
    public static final String CHOOSER_DESCRIPTION = "chooser.description";
    public static final String CHOOSER_SHARING_WRONG_KEY = "chooser.sharing.wrong.key";
    public static final String CHOOSER_SHARING_UNLOCKED_SUCCESS = "chooser.sharing.unlock.success";

    // jFileChooser roots nodes names
    public static final String CHOOSER_COMPUTER = "chooser.computer";
    /**
     * Local, remote, public and vjfx root nodes each have a plain key and a "_EXT" key. Computer
     * and jstore have only the plain key, so code building an "_EXT" name must skip those two.
     */
    public static final String CHOOSER_JSTORE = "chooser.jstore";
    public static final String CHOOSER_LOCAL = "chooser.local";
    public static final String CHOOSER_LOCAL_EXT = "chooser.local.ext";
    public static final String CHOOSER_REMOTE = "chooser.remote";
    public static final String CHOOSER_REMOTE_EXT = "chooser.remote.ext";
    public static final String CHOOSER_PUBLIC = "chooser.public";
    public static final String CHOOSER_PUBLIC_EXT = "chooser.public.ext";
    public static final String CHOOSER_VJFX = "chooser.vjfx";
    public static final String CHOOSER_VJFX_EXT = "chooser.vjfx.ext";

    /**
     * The date-modified and is-shared keys name chooser details. Open and save below name the two
     * chooser modes.
     */
    public static final String CHOOSER_DATE_MODIFIED = "chooser.date.modified";
    public static final String CHOOSER_IS_SHARED = "chooser.is.shared";
    public static final String CHOOSER_OPEN = "chooser.open";
    public static final String CHOOSER_SAVE = "chooser.save";

    // Buttons JFileChooser
    public static final String BUTTON_SHARE = "button.share";
    /**
     * Button values do not all share one prefix: NEW_FOLDER and DELETE use "btn." where most use
     * "button.". A search by prefix has to cover both. BUTTON_SAVE maps to "button.save.data", not
     * "button.save".
     */
    public static final String BUTTON_OK = "button.ok";
    public static final String BUTTON_SAVE = "button.save.data";
    public static final String BUTTON_CANCEL = "button.cancel";
    public static final String BUTTON_REFRESH = "button.refresh";
    public static final String BUTTON_KEYS = "button.keys";
    public static final String BUTTON_NEW_FOLDER = "btn.new.folder";
    public static final String BUTTON_DELETE = "btn.delete";
    // JStore buttons
    public static final String BUTTON_DOWNLOAD = "button.download";
    /**
     * Upload, edit, add and delete come in folder, file and version forms across this block. Each
     * form is a separate key, so changing one leaves the others untouched.
     */
    public static final String BUTTON_UPLOAD_FILE = "button.upload.file";
    public static final String BUTTON_UPLOAD_VERSION = "button.upload.version";
    public static final String BUTTON_DELETE_FOLDER = "button.delete.folder";
    public static final String BUTTON_EDIT = "button.edit";
    public static final String BUTTON_EDIT_FOLDER = "button.edit.folder";
    public static final String BUTTON_EDIT_FILE = "button.edit.file";
    public static final String BUTTON_EDIT_VERSION = "button.edit.version";
    public static final String BUTTON_ADD_VERSION = "button.add.version";
    public static final String BUTTON_ADD_FILE = "button.add.file";
    public static final String BUTTON_REMOVE = "button.remove";
    public static final String BUTTON_ADD_FOLDER = "buttton.add.folder";
    public static final String BUTTON_RESET = "buttton.reset";
    /**
     * Loading versions once and always showing them are separate keys, so the two actions can be
     * labelled differently.
     */
    public static final String BUTTON_LOAD_VERSIONS = "button.load.versions";
    public static final String BUTTON_ALWAYS_SHOW_VERSIONS = "button.always.show.versions";
    public static final String BUTTON_SUBMIT = "button.submit";
    public static final String BUTTON_ATTACH = "button.attach";
    public static final String BUTTON_ADVANCED = "button.advanced";
    /**
     * Add, delete, edit and show-hash make four permission buttons, each with its own key under
     * "button.".
     */
    public static final String BUTTON_ADD_PERMISSION = "button.add.permission";
    public static final String BUTTON_DELETE_PERMISSION = "button.delete.permission";
    public static final String BUTTON_EDIT_PERMISSION = "button.edit.permission";
    public static final String BUTTON_DISPLAY_PERMISSION_HASH_KEY = "button.display.permission.hash.key";
    public static final String BUTTON_REWRITE = "button.rewrite";
    public static final String BUTTON_ADD_NEW_VERSION = "button.add.new.version";
    /**
     * Saving a new remote file and saving a new remote version are separate keys, matching the
     * separate add-file and add-version buttons above.
     */
    public static final String BUTTON_SAVE_NEW_REMOTE_FILE = "button.save.new.remote.file";
    public static final String BUTTON_SAVE_NEW_REMOTE_VERSION = "button.save.new.remote.version";
    public static final String BUTTON_COPY_TO_CLICK_BOARD = "button.copy.to.click.board";
    /**
     * Delete and download appear for both version and file. The download-file key names the last
     * version, which sets it apart from downloading one chosen version.
     */
    public static final String BUTTON_DELETE_VERSION = "button.delete.version";
    public static final String BUTTON_DOWNLOAD_VERSION = "button.download.version";
    public static final String BUTTON_DELETE_FILE = "button.delete.file";
    public static final String BUTTON_DOWNLOAD_FILE_LAST_VERSION = "button.download.file.last.version";
    // ////////////// Info, warning dialogs
    public static final String CHOOSER_LIST_FAILED = "chooser.list.failed";
    public static final String CHOOSER_FILE_ALREADY_EXIST = "chooser.file.already.exist";
    public static final String CHOOSER_KEY_ALREADY_EXIST = "chooser.file.already.exist";

    // /////////////////// key
    public static final String KEY_COPY_CLIPBOARD = "key.copy.clipboard";
    /**
     * The title key goes with the clipboard message key just above. Both values start with
     * "key.copy.clipboard".
     */
    public static final String KEY_COPY_CLIPBOARD_TITLE = "key.copy.clipboard.title";

    // joptionPane
    public static final String NO_KEYS = "no.keys";
    /**
     * Yes, no and ok option labels come with three dialog titles: confirmation, information and
     * error. Each is a separate key.
     */
    public static final String YES_OPTION = "yes.option";
    public static final String NO_OPTION = "no.option";
    public static final String OK_OPTION = "ok.option";
    public static final String CONFIRMATION_TITLE = "confirmation.title";
    public static final String INFORMATION_TITLE = "information.title";
    public static final String ERROR_TITLE = "error.title";


    // ---- Strategy parameters dialog
    public static final String STRAT_PARAMS_DIALOG_TITLE = "strategy.parameters.dialog.title";
    /**
     * The strategy dialog has its own run, set and cancel keys. Its cancel key differs from
     * BUTTON_CANCEL and CANCEL_BUTTON_TEXT, so three separate entries exist for cancel text, and
     * editing one does not change the others.
     */
    public static final String STRAT_PARAMS_DIALOG_BUTTON_RUN = "strategy.parameters.dialog.button.run";
    public static final String STRAT_PARAMS_DIALOG_BUTTON_SET = "strategy.parameters.dialog.button.set";
    public static final String STRAT_PARAMS_DIALOG_BUTTON_CANCEL = "strategy.parameters.dialog.button.cancel";
    /**
     * This message about an empty property sits with the strategy parameter dialog keys, not with
     * the validation messages further down.
     */
    public static final String LABEL_ERROR_PROPERTY_IS_EMPTY = "label.error.property.is.empty";

    // JStore labels
    public static final String LABEL_DESCRIPTION = "label.description";
    /**
     * Labels use the "label." prefix throughout this block. Several pairs look alike but are
     * distinct keys, for example folder and folders, file and files.
     */
    public static final String LABEL_LAST_MODIFIED = "label.last.modified";
    public static final String LABEL_FILE = "label.file";
    public static final String LABEL_FOLDER = "label.folder";
    public static final String LABEL_TYPE = "label.type";
    public static final String LABEL_FILE_NAME = "label.file.name";
    public static final String LABEL_USER_FOLDER = "label.user.folder";
    public static final String LABEL_SYSTEM_FOLDER = "label.system.folder";
    public static final String LABEL_SUBFOLDERS = "label.subfolders";
    public static final String LABEL_FOLDERS = "label.folders";
    public static final String LABEL_FILES = "label.files";
    public static final String LABEL_PROJECTS = "label.projects";
    public static final String LABEL_PROJECT = "label.project";
    public static final String LABEL_PERMISSIONS = "label.permissions";
    public static final String LABEL_RFA = "label.rfa";
    public static final String LABEL_LAST_VERSION = "label.last.version";
    public static final String LABEL_PLATFORM = "label.platform";
    public static final String LABEL_EXECUTION = "label.execution";
    public static final String LABEL_STATUS = "label.status";
    /**
     * The constant says STATUS_DATE but the value is "label.status.changed".
     */
    public static final String LABEL_STATUS_DATE = "label.status.changed";
    public static final String LABEL_COMMENT = "label.comment";
    public static final String LABEL_PERMISSION = "label.permission";
    public static final String LABEL_VERSION_CREATED = "label.version.created";
    public static final String LABEL_ACCESS = "label.access";
    public static final String LABEL_MODE = "label.mode";
    /**
     * Period of validity and validity period are distinct values, "label.period.of.validity" and
     * "label.validity.period", so each keeps its own text.
     */
    public static final String LABEL_PERIOD_OF_VALIDITY = "label.period.of.validity";
    /**
     * Sessions appear in four labels: simultaneous remote limit here, then session, session count
     * and sessions limit. Each is a separate key.
     */
    public static final String LABEL_SIMULTANEOUS_REMOTE_SESSIONS_LIMIT = "label.simultaneous.remote.sessions.limit";
    public static final String LABEL_DATE_RANGE = "label.date.range";
    public static final String LABEL_VALIDITY_PERIOD = "label.validity.period";
    /**
     * Distribution type, access type, account facility and execution mode form the four content
     * labels. Tooltip keys with matching names appear near the end of the class.
     */
    public static final String LABEL_CONTENT_DISTRIBUTION_TYPE = "label.content.distribution.type";
    public static final String LABEL_CONTENT_ACCESS_TYPE = "label.content.access.type";
    public static final String LABEL_ACCOUNT_FACILITY_OF_ACCESS = "label.account.facility.of.access";
    public static final String LABEL_CONTENT_EXECUTION_MODE = "label.content.execution.mode";
    public static final String LABEL_SESSION = "label.session";
    public static final String LABEL_SESSION_COUNT = "label.session.count";
    public static final String LABEL_SESSIONS_LIMIT = "label.sessions.limit";
    public static final String LABEL_SELECT_ACTION_FOR = "label.select.action.for";
    /**
     * The two add-to labels name indicators and strategies, the same two content kinds as the
     * remote file type labels below.
     */
    public static final String LABEL_ADD_TO_INDICATORS = "label.add.to.indicators";
    public static final String LABEL_ADD_TO_STRATEGIES = "label.add.to.strategies";
    public static final String LABEL_LINKED = "label.linked";
    public static final String LABEL_DISTRIBUTION = "label.distribution";
    /**
     * The price hint and the optional hint are field hints rather than captions, but they still
     * use the "label." prefix.
     */
    public static final String LABEL_KEY_HINT_PRICE = "label.key.hint.price";
    public static final String LABEL_HINT_OPTIONAL = "label.hint.optional";
    /**
     * Seven remote file content types are listed. Indicator and strategy each have binary and
     * source forms, followed by template, workspace and workspace template.
     */
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_INDICATOR_BINARY = "label.remote.file.content.type.indicator.binary";
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_INDICATOR_SOURCE = "label.remote.file.content.type.indicator.source";
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_STRATEGY_BINARY = "label.remote.file.content.type.strategy.binary";
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_STRATEGY_SOURCE = "label.remote.file.content.type.strategy.source";
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_TEMPLATE = "label.remote.file.content.type.template";
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_WORKSPACE = "label.remote.file.content.type.workspace";
    public static final String LABEL_REMOTE_FILE_CONTENT_TYPE_WORKSPACE_TEMPLATE = "label.remote.file.content.type.workspace.template";

    // JStore messages
    public static final String ERROR_MESSAGE_SELECTED_FILE_HAS_WRONG_TYPE = "error.msg.selected.file.has.wrong.type";
    /**
     * Error values use the prefix "error.msg." or "error.message." depending on the constant,
     * while the one info value uses "info.msg.".
     */
    public static final String ERROR_MSG_NAME_IS_ABSENT = "error.msg.name.is.absent";
    public static final String ERROR_MESSAGE_NO_REMOTE_FILE_FOR_KEY = "error.msg.no.remote.file.for.key";
    public static final String ERROR_MESSAGE_CAN_REWRITE_THE_LAS_VERSION_ONLY = "error.msg.can.rewrite.the.last.version.only";
    public static final String INFO_MESSAGE_REMOTE_FILE_IS_ADDED_BY_KEY = "info.msg.remote.file.is.added.by.key";
    public static final String ERROR_MESSAGE_CAN_NOT_DOWNLOAD_REMOTE_FILE_NOT_IMPLEMENTED_YET = "error.message.can.not.download.remote.file.not.implemented.yet";
    /**
     * The connection error has its own key, apart from the server status keys that start with
     * "sts.".
     */
    public static final String ERROR_MESSAGE_UNABLE_TO_CONNECT_TO_JSTORE_NO_COMMUNITY_USER_IS_FOUND = "error.message.unable.to.connect.to.jstore.no.community.user.is.found";

    // Columns names
    public static final String COLUMN_ID = "column.id";
    /**
     * Eleven column headers share the "column." prefix, with separate version and versions keys.
     */
    public static final String COLUMN_NAME = "column.name";
    public static final String COLUMN_SIZE = "column.size";
    public static final String COLUMN_TITLE = "column.title";
    public static final String COLUMN_DESCRIPTION = "column.description";
    public static final String COLUMN_MODIFIED = "column.modified";
    public static final String COLUMN_CREATED = "column.created";
    public static final String COLUMN_VERSION = "column.version";
    public static final String COLUMN_VERSIONS = "column.versions";
    public static final String COLUMN_NUMBER = "column.number";
    public static final String COLUMN_STATUS = "column.status";

    // File chooser texts
    public static final String CANCEL_BUTTON_TEXT = "cancel.button.text";
    /**
     * Cancel, open and save each have a text key and a tooltip key. The label keys and the folder
     * and view tooltip keys that follow end with "label.text" or "tool.tip.text".
     */
    public static final String CANCEL_BUTTON_TOOL_TIP_TEXT = "cancel.button.tool.tip.text";
    public static final String OPEN_BUTTON_TEXT = "open.button.text";
    public static final String OPEN_BUTTON_TOOL_TIP_TEXT = "open.button.tool.tip.text";
    public static final String SAVE_BUTTON_TEXT = "save.button.text";
    public static final String SAVE_BUTTON_TOOL_TIP_TEXT = "save.button.tool.tip.text";
    public static final String FILE_NAME_LABEL_TEXT = "file.name.label.text";
    public static final String FILES_OF_TYPE_LABEL_TEXT = "files.of.type.label.text";
    public static final String SAVE_IN_LABEL_TEXT = "save.in.label.text";
    public static final String LOOK_IN_LABEL_TEXT = "look.in.label.text";
    public static final String UP_FOLDER_TOOL_TIP_TEXT = "up.folder.tool.tip.text";
    public static final String HOME_FOLDER_TOOL_TIP_TEXT = "home.folder.tool.tip.text";
    public static final String NEW_FOLDER_TOOL_TIP_TEXT = "new.folder.tool.tip.text";
    public static final String DETAILS_VIEW_BUTTON_TOOL_TIP_TEXT = "details.view.button.tool.tip.text";
    public static final String LIST_VIEW_BUTTON_TOOL_TIP_TEXT = "list.view.button.tool.tip.text";

    // filters
    public static final String PNG_IMAGES = "png.images";
    /**
     * These two filter keys name the file kinds offered, PNG images and CSV files.
     */
    public static final String CSV_FILES = "csv.files";

    // joptionPaine
    public static final String JOPTION_PANE_CAN_NOT_SAVE_DATA = "joption.pane.can.not.save.data";

    // ---- optionDialogs
    public static final String SAVE_TO_CLIPBOARD = "save.to.clipboard";
    /**
     * Clipboard, file and print are three separate keys for the choices in one option dialog.
     */
    public static final String SAVE_AS_FILE = "save.as.file";
    public static final String PRINT = "print";
    /**
     * Already-exists and replace-question are separate keys rather than one whole sentence.
     */
    public static final String ALREADY_EXISTS = "already.exists";
    public static final String DO_YOU_WANT_TO_REPLACE_IT = "do.you.want.to.replace.it";

    /**
     * Validation values start with "validation.msg." while the constant names say
     * VALIDATION_MESSAGE.
     */
    public static final String VALIDATION_MESSAGE_NEW_VERSION_AND_THE_ROOT_HAVE_DIFFERENT_NAMES = "validation.msg.new.version.and.root.have.different.names";
    public static final String VALIDATION_MESSAGE_NAME_MUST_BE_FILLED = "validation.msg.name.must.be.filled";
    public static final String VALIDATION_MESSAGE_DATE_RANGE_FROM_LATER_THAN_TO = "validation.msg.date.range.from.later.than.to";
    /**
     * Six confirmations cover delete folder, key, version and file, detach file and rewrite
     * version. Each is its own key.
     */
    public static final String ARE_YOU_SURE_YOU_WANT_TO_DELETE_FOLDER = "are.you.sure.you.want.to.delete.folder";
    public static final String ARE_YOU_SURE_YOU_WANT_TO_DELETE_KEY = "are.you.sure.you.want.to.delete.key";
    public static final String ARE_YOU_SURE_YOU_WANT_TO_DELETE_VERSION = "are.you.sure.you.want.to.delete.version";
    public static final String ARE_YOU_SURE_YOU_WANT_TO_DELETE_FILE = "are.you.sure.you.want.to.delete.file";
    public static final String ARE_YOU_SURE_YOU_WANT_TO_DETACH_FILE = "are.you.sure.you.want.to.detach.file";
    public static final String ARE_YOU_SURE_YOU_WANT_TO_REWRITE_EXISTING_VERSION = "are.you.sure.you.want.to.rewrite.existing.version";

    /**
     * Session count, date range parsing, platform choice, field length and three price checks each
     * have a message of their own. A form can therefore report which rule failed.
     */
    public static final String VALIDATION_MESSAGE_SESSION_COUNT_MUST_BE_POSITIVE = "validation.msg.session.count.must.be.positive";
    public static final String VALIDATION_MESSAGE_UNPARSEABLE_DATE_RANGE_FROM = "validation.msg.unparseable.date.range.from";
    public static final String VALIDATION_MESSAGE_UNPARSEABLE_DATE_RANGE_TO = "validation.msg.unparseable.date.range.to";
    public static final String VALIDATION_MESSAGE_PLATFORM_IS_NOT_SELECTED = "validation.msg.platform.is.not.selected";
    public static final String VALIDATION_MESSAGE_FIELD_MAX_LENGTH_EXCEEDED = "validation.msg.field.max.length.exceeded";
    public static final String VALIDATION_MESSAGE_PRICE_HAS_UNREADABLE_FORMAT = "validation.msg.price.has.unreadable.format";
    public static final String VALIDATION_MESSAGE_PRICE_HAS_TO_BE_POSITIVE = "validation.msg.price.has.to.be.positive";
    public static final String VALIDATION_MESSAGE_PRICE_MUST_BE_FILLED = "validation.msg.price.must.be.filled";

    // JStore key attributes
    public static final String JSTORE_KEY_STATUS_ACCEPTED = "jstore.key.status.accepted";
    /**
     * Key status has three values: accepted, declined and in queue.
     */
    public static final String JSTORE_KEY_STATUS_DECLINED = "jstore.key.status.declined";
    public static final String JSTORE_KEY_STATUS_IN_QUEUE = "jstore.key.status.in.queue";
    /**
     * Execution place has two values, local and remote. Execution platform has four: demo, live,
     * any and both.
     */
    public static final String JSTORE_KEY_EXECUTION_PLACE_LOCAL = "jstore.key.execution.place.local";
    public static final String JSTORE_KEY_EXECUTION_PLACE_REMOTE = "jstore.key.execution.place.remote";
    public static final String JSTORE_KEY_EXECUTION_PLATFORM_DEMO = "jstore.key.execution.platform.demo";
    public static final String JSTORE_KEY_EXECUTION_PLATFORM_LIVE = "jstore.key.execution.platform.live";
    public static final String JSTORE_KEY_EXECUTION_PLATFORM_ANY = "jstore.key.execution.platform.any";
    public static final String JSTORE_KEY_EXECUTION_PLATFORM_BOTH = "jstore.key.execution.platform.both";
    /**
     * Access type is private or public, and distribution is free or trial. These pairs line up
     * with the tooltip keys near the end of the class.
     */
    public static final String JSTORE_KEY_TYPE_PRIVATE = "jstore.key.type.private";
    public static final String JSTORE_KEY_TYPE_PUBLIC = "jstore.key.type.public";
    /**
     * Stock folder description, key hash and save-to-local-drive sit between the attribute keys
     * but describe no attribute value.
     */
    public static final String JSTORE_STOCK_FOLDER_DESCRIPTION = "jstore.stock.folder.description";
    public static final String JSTORE_KEY_HASH = "jstore.key.hash";
    public static final String JSTORE_SAVE_REMOTE_FILE_TO_LOCAL_DRIVE = "jstore.save.remote.file.to.local.drive";
    public static final String JSTORE_KEY_DISTRIBUTION_FREE = "jstore.key.distribution.free";
    public static final String JSTORE_KEY_DISTRIBUTION_TRIAL = "jstore.key.distribution.trial";

    // JStore server status messages
    public static final String STS_KEY_CONT_VERS_ID_DOSNT_MATCH = "sts.key.cont.vers.id.doesn.match";
    /**
     * Server status keys all start with "sts." followed by the object concerned: key, content,
     * folder, user or sessions.
     */
    public static final String STS_KEY_IS_NOT_REGISTERED = "sts.key.is.not.registered";
    public static final String STS_CONTENT_IS_USED = "sts.content.is.used";
    public static final String STS_KEY_ONLY_FOR_OTHERS = "sts.key.only.for.others";
    public static final String STS_USER_ALREADY_HAS_KEY = "sts.user.already.has.key";
    public static final String STS_KEY_CANT_EXE_PUBLIC_KEY = "sts.key.cant.exec.public.key";
    public static final String STS_NOT_OWNER = "sts.not.owner";
    public static final String STS_KEY_IS_NOT_ACCEPTED = "sts.key.is.not.accepted";
    public static final String STS_FOLDER_READ_ONLY = "sts.folder.read.only";
    public static final String STS_FOLDER_DOESNT_EXIST = "sts.folder.doesnt.exist";
    public static final String STS_CONTENT_VERSION_DOESNT_EXIST = "sts.content.version.doesnt.exist";

    /**
     * This second block of status keys continues the "sts." scheme. The blank line above it does
     * not start a new prefix.
     */
    public static final String STS_KEY_WRONG_MODE = "sts.key.wrong.mode";
    public static final String STS_CONTENT_WRONG_USER = "sts.content.wrong.user";
    public static final String STS_CONTENT_VERSION_UNDER_KEY = "sts.content.version.under.key";
    public static final String STS_USER_DOESNT_EXIST = "sts.user.doesnt.exist";
    public static final String STS_CONTENT_DOESNT_EXIST = "sts.content.doesnt.exist";
    public static final String STS_FOLDER_NAME_EXISTS = "sts.folder.name.exists";
    public static final String STS_KEY_DOESNT_EXIST = "sts.key.doesnt.exist";
    public static final String STS_KEY_WRONG_PLATFORM = "sts.key.wrong.platform";
    public static final String STS_KEY_WRONG_DATE = "sts.key.wrong.date";
    public static final String STS_KEY_WRONG_TRADER = "sts.key.wrong.trader";
    public static final String STS_KEY_HASH_DOESNT_EXISTS = "sts.key.hash.doesnt.exist";
    /**
     * Not-last and last are two separate statuses for a content version, and their values differ
     * in spelling, so search by the exact value.
     */
    public static final String STS_CONTENT_VERSION_NOT_LAST = "sts.content.version.is.not.last";
    public static final String STS_CONTENT_WRONG_FILENAME = "sts.content.wrong.filename";
    public static final String STS_KEY_WRONG_CONTENT = "sts.key.wrong.content";
    public static final String STS_CONTENT_VERSION_LAST = "sts.conent.version.last";
    public static final String STS_CONTENT_UNDER_KEY = "sts.content.under.key";
    public static final String STS_SESSIONS_COUNT_FOR_STRATEGY_EXCEEDED = "sts.sessions.count.for.strategy.exceeded";
    /**
     * Five filename statuses cover empty, still empty, mismatched and same filename, plus a
     * duplicate user version.
     */
    public static final String STS_CONTENT_VERSION_EMPTY_FILENAME = "sts.content.version.empty.filename";
    public static final String STS_CONTENT_VERSION_STILL_EMPTY_FILENAME = "sts.content.version.still.empty.filename";
    public static final String STS_CONTENT_VERSION_FILENAMES_DO_NOT_MATCH = "sts.content.version.filenames.do.not.match";
    public static final String STS_CONTENT_VERSION_SAME_FILENAME = "sts.content.version.same.filename";
    public static final String STS_CONTENT_VERSION_USER_VERSION_DUPL = "sts.content.version.user.version.dupl";
    /**
     * Quota and duplicate key name close the status list, both under "sts.".
     */
    public static final String STS_USER_EXCEEDED_QUOTA = "sts.user.exceeded.quota";
    public static final String STS_KEY_NAME_DUPL = "sts.key.name.dupl";

    // -------------------------- PERIOD TABS ---------------------------------
    public final static String TAB_PERIOD_TEMPLATE = "tabs.period.tamplate";


    // Tool Tips
    public static final String JSTORE_TOOL_TIP_ACCESS_KEY_NAME = "jstore.tool.tip.access.key.name";
    /**
     * Tooltip values start with "jstore.tool.tip." and mirror the attribute labels above. Free and
     * trial put the word order as "free.distribution" and "trial.distribution", unlike their
     * constant names.
     */
    public static final String JSTORE_TOOL_TIP_ACCESS_KEY_DESCRIPTION = "jstore.tool.tip.access.key.description";
    public static final String JSTORE_TOOL_TIP_ACCESS_KEY_VALIDITY_PERIOD = "jstore.tool.tip.access.key.validity.period";
    public static final String JSTORE_TOOL_TIP_PRIVATE_ACCESS = "jstore.tool.tip.private.access";
    public static final String JSTORE_TOOL_TIP_PUBLIC_ACCESS = "jstore.tool.tip.public.access";
    public static final String JSTORE_TOOL_TIP_LOCAL_EXECUTION = "jstore.tool.tip.local.execution";
    public static final String JSTORE_TOOL_TIP_REMOTE_EXECUTION = "jstore.tool.tip.remote.execution";
    public static final String JSTORE_TOOL_TIP_DISTRIBUTION_FREE = "jstore.tool.tip.free.distribution";
    public static final String JSTORE_TOOL_TIP_DISTRIBUTION_TRIAL = "jstore.tool.tip.trial.distribution";
    public static final String JSTORE_TOOL_TIP_SESSIONS_LIMIT = "jstore.tool.tip.sessions.limit";
    /**
     * The account-facility tooltip shares its wording with the label
     * "label.account.facility.of.access" but is a separate key.
     */
    public static final String JSTORE_TOOL_TIP_ACCOUNT_FACILITY_OF_ACCESS = "jstore.tool.tip.account.facility.of.access";
    public static final String JSTORE_TOOL_TIP_ADD_PERMISSION_TO = "jstore.tool.tip.add.permission.to";

    /**
     * The description label's value ends in "remote.key.description", without the "name" that its
     * constant name carries.
     */
    public static final String JSTORE_LABEL_REMOTE_KEY_NAME = "jstore.label.remote.key.name";
    public static final String JSTORE_LABEL_REMOTE_KEY_NAME_DESCRIPTION = "jstore.label.remote.key.description";
    /**
     * Day and days form a singular and plural pair, like the period pairs near the top of the
     * class.
     */
    public static final String STRATEGIES_LABEL_DAY = "strategies.label.day";
    public static final String STRATEGIES_LABEL_DAYS = "strategies.label.days";
    /**
     * The value starts "joption.pane." like the save-data message above and reports that the
     * strategy server has no free slots.
     */
    public static final String JOPTION_PANE_JFOREX_STATEGY_SERVER_NO_FREE_SLOTS = "joption.pane.jforex.strategy.server.no.free.slots";
}
