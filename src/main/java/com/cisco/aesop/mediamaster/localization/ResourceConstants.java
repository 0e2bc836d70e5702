/*
 * Defines the string pieces from which dotted resource keys are assembled. The pieces are bare
 * leaf words, suffixes that begin with the separator, and, in the nested Gui interface, prefixes
 * and base keys under "gui". Every value is a String constant joined from pieces declared above
 * it. A full key is read by expanding the pieces, e.g. BUTTON_PLAY_BASE + TOOLTIP_SUFFIX gives
 * "gui.button.play.tooltip".
 */
package com.cisco.aesop.mediamaster.localization;

public interface ResourceConstants
{
    // Key Separator String
    public static final String KEY_SEPARATOR_STRING = ".";

    // Leaf Key Identifiers
    String BUTTON_KEY = "button";
    /**
     * These leaf keys, like BUTTON_KEY, are bare words with no separator. They are joined after a
     * prefix that already ends in one, or placed between two separators.
     */
    String CANCEL_KEY = "cancel";
    String COMBO_KEY = "combo";
    String DEVICE_KEY = "device";
    String DIALOG_KEY = "dialog";
    String FASTFORWARD_KEY = "fastforward";
    String GUI_KEY = "gui";
    String HELP_KEY = "help";
    String HIDDEN_KEY = "hidden";
    String JSOUND_KEY = "jsound";
    String LABEL_KEY = "label";
    String LOUD_KEY = "loud";
    String MENU_KEY = "menu";
    String MUTE_KEY = "mute";
    String NO_KEY = "no";
    String OK_KEY = "ok";
    String OPTIONS_KEY = "options";
    String PANEL_KEY = "panel";
    String PAUSE_KEY = "pause";
    String PLAY_KEY = "play";
    String PROGRESS_KEY = "progress";
    String RECORD_KEY = "record";
    String DISCARD_KEY = "discard";
    String RENDER_KEY = "render";
    String REVIEW_KEY = "review";
    String REWIND_KEY = "rewind";
    String SELECTOR_KEY = "selector";
    String SKIPBACKWARD_KEY = "skipbackward";
    String SKIPFORWARD_KEY = "skipforward";
    String SLIDER_KEY = "slider";
    String SPEED_KEY = "speed";
    String STATUS_KEY = "status";
    String STOP_KEY = "stop";
    String TRAP_KEY = "trap";
    String TYPE_KEY = "type";
    String VOLUME_KEY = "volume";
    String YES_KEY = "yes";
    String ERROR_KEY = "error";

    // Key Identifier Suffixes
    String COMMAND_SUFFIX = KEY_SEPARATOR_STRING + "command";
    /**
     * Each suffix starts with the separator, so it is appended directly to a base key that has no
     * trailing dot.
     */
    String DESCRIPTION_SUFFIX = KEY_SEPARATOR_STRING + "description";
    String DISABLED_SUFFIX = KEY_SEPARATOR_STRING + "disabled";
    String ENABLED_SUFFIX = KEY_SEPARATOR_STRING + "enabled";
    String ICON_SUFFIX = KEY_SEPARATOR_STRING + "icon";
    /**
     * Two-level suffix: appended to BUTTON_PLAY_BASE it gives "gui.button.play.icon.disabled".
     */
    String ICON_DISABLED_SUFFIX = KEY_SEPARATOR_STRING + "icon.disabled";
    String ICON_ENABLED_SUFFIX = KEY_SEPARATOR_STRING + "icon.enabled";
    String ITEM_SUFFIX = KEY_SEPARATOR_STRING + "item";
    String LABEL_SUFFIX = KEY_SEPARATOR_STRING + "label";
    String NAME_SUFFIX = KEY_SEPARATOR_STRING + "name";
    String NONE_SUFFIX = KEY_SEPARATOR_STRING + "none";
    String SECTION_SUFFIX = KEY_SEPARATOR_STRING + "section";
    String SHORT_SUFFIX = KEY_SEPARATOR_STRING + "short";
    String TEXTFORM_SUFFIX = KEY_SEPARATOR_STRING + "textform";
    String TITLE_SUFFIX = KEY_SEPARATOR_STRING + "title";
    String TOOLTIP_SUFFIX = KEY_SEPARATOR_STRING + "tooltip";
    String WIDTHS_SUFFIX = KEY_SEPARATOR_STRING + "widths";
    String HEIGHTS_SUFFIX = KEY_SEPARATOR_STRING + "heights";

    /**
     * Two-level suffixes naming a button, e.g. CANCEL_BUTTON_SUFFIX is ".button.cancel" and
     * OK_BUTTON_SUFFIX is ".button.ok".
     */
    String CANCEL_BUTTON_SUFFIX = KEY_SEPARATOR_STRING + BUTTON_KEY + KEY_SEPARATOR_STRING + CANCEL_KEY;
    String NO_BUTTON_SUFFIX = KEY_SEPARATOR_STRING + BUTTON_KEY + KEY_SEPARATOR_STRING + NO_KEY;
    String OK_BUTTON_SUFFIX = KEY_SEPARATOR_STRING + BUTTON_KEY + KEY_SEPARATOR_STRING + OK_KEY;
    String YES_BUTTON_SUFFIX = KEY_SEPARATOR_STRING + BUTTON_KEY + KEY_SEPARATOR_STRING + YES_KEY;

    /**
     * Expands to ".error.fileinvalid".
     */
    String INVALID_FILE_ERROR_SUFFIX = KEY_SEPARATOR_STRING + ERROR_KEY + KEY_SEPARATOR_STRING + "fileinvalid";

    /**
     * Fields of a nested interface are implicitly public, static and final, and can use the outer
     * constants without qualification.
     */
    public interface Gui
    {
        /**
         * Prefixes end with the separator, while the base keys built from them do not, so a suffix
         * or a further separator must follow a base.
         */
        String GUI_PREFIX = GUI_KEY + KEY_SEPARATOR_STRING;
        String GUI_BUTTON_PREFIX = GUI_PREFIX + BUTTON_KEY + KEY_SEPARATOR_STRING;
        String GUI_COMBO_PREFIX = GUI_PREFIX + COMBO_KEY + KEY_SEPARATOR_STRING;
        String GUI_DEVICE_PREFIX = GUI_PREFIX + DEVICE_KEY + KEY_SEPARATOR_STRING;
        String GUI_DIALOG_PREFIX = GUI_PREFIX + DIALOG_KEY + KEY_SEPARATOR_STRING;
        String GUI_MENU_PREFIX = GUI_PREFIX + MENU_KEY + KEY_SEPARATOR_STRING;
        String GUI_SLIDER_PREFIX = GUI_PREFIX + SLIDER_KEY + KEY_SEPARATOR_STRING;
        String GUI_STATUS_PREFIX = GUI_PREFIX + STATUS_KEY + KEY_SEPARATOR_STRING;

        String BUTTON_FASTFORWARD_BASE = GUI_BUTTON_PREFIX + FASTFORWARD_KEY;
        String BUTTON_PAUSE_BASE = GUI_BUTTON_PREFIX + PAUSE_KEY;
        String BUTTON_PLAY_BASE = GUI_BUTTON_PREFIX + PLAY_KEY;
        String BUTTON_RECORD_BASE = GUI_BUTTON_PREFIX + RECORD_KEY;
        String BUTTON_REVIEW_BASE = GUI_BUTTON_PREFIX + REVIEW_KEY;
        String BUTTON_DISCARD_BASE = GUI_BUTTON_PREFIX + DISCARD_KEY;
        String BUTTON_REWIND_BASE = GUI_BUTTON_PREFIX + REWIND_KEY;
        String BUTTON_STOP_BASE = GUI_BUTTON_PREFIX + STOP_KEY;

        /**
         * Expands to "gui.combo.device.selector".
         */
        String COMBO_DEVICE_SELECTOR_BASE = GUI_COMBO_PREFIX + DEVICE_KEY + KEY_SEPARATOR_STRING + SELECTOR_KEY;

        String DEVICE_JSOUND_BASE = GUI_DEVICE_PREFIX + JSOUND_KEY;
        /**
         * Expands to "gui.device.jsound.render". The TRAP keys below follow the same pattern with
         * "trap".
         */
        String DEVICE_JSOUND_RENDER = DEVICE_JSOUND_BASE + KEY_SEPARATOR_STRING + RENDER_KEY;
        String DEVICE_JSOUND_RECORD = DEVICE_JSOUND_BASE + KEY_SEPARATOR_STRING + RECORD_KEY;

        String DEVICE_TRAP_BASE = GUI_DEVICE_PREFIX + TRAP_KEY;
        String DEVICE_TRAP_RENDER = DEVICE_TRAP_BASE + KEY_SEPARATOR_STRING + RENDER_KEY;
        String DEVICE_TRAP_RECORD = DEVICE_TRAP_BASE + KEY_SEPARATOR_STRING + RECORD_KEY;

        String DIALOG_ABOUT_BASE = GUI_DIALOG_PREFIX + "about";

        String DIALOG_OPENFILE_REPLACE_BASE = GUI_DIALOG_PREFIX + "openfile" + KEY_SEPARATOR_STRING + "replace";

        /**
         * Expands to "gui.dialog.playback.and.record.settings".
         */
        String DIALOG_PLAY_RECORD_SETTINGS_BASE = GUI_DIALOG_PREFIX + "playback" + KEY_SEPARATOR_STRING + "and" + KEY_SEPARATOR_STRING + "record" + KEY_SEPARATOR_STRING
                + "settings";

        String DIALOG_RECORD_REPLACE_BASE = GUI_DIALOG_PREFIX + RECORD_KEY + KEY_SEPARATOR_STRING + "replace";

        String DIALOG_SAVEAS_OVERWRITE_BASE = GUI_DIALOG_PREFIX + "saveas" + KEY_SEPARATOR_STRING + "overwrite";

        String DIALOG_TRAP_SETTINGS_BASE = GUI_DIALOG_PREFIX + TRAP_KEY + KEY_SEPARATOR_STRING + "settings";

        String MENU_HELP_BASE = GUI_MENU_PREFIX + HELP_KEY;
        /**
         * Expands to "gui.menu.help.item", and MENU_HELP_SECTION to "gui.menu.help.section".
         */
        String MENU_HELP_ITEM = MENU_HELP_BASE + ITEM_SUFFIX;
        String MENU_HELP_SECTION = MENU_HELP_BASE + SECTION_SUFFIX;

        String MENU_OPTIONS_BASE = GUI_MENU_PREFIX + OPTIONS_KEY;
        String MENU_OPTIONS_ITEM = MENU_OPTIONS_BASE + ITEM_SUFFIX;
        String MENU_OPTIONS_SECTION = MENU_OPTIONS_BASE + SECTION_SUFFIX;

        String SLIDER_PROGRESS_BASE = GUI_SLIDER_PREFIX + PROGRESS_KEY;
        String SLIDER_SPEED_BASE = GUI_SLIDER_PREFIX + SPEED_KEY;
        String SLIDER_VOLUME_BASE = GUI_SLIDER_PREFIX + VOLUME_KEY;

        /**
         * STATUS_TEXT_BASE is built from GUI_PREFIX rather than GUI_STATUS_PREFIX, so it is
         * "gui.status" without a trailing separator. The two keys below are "gui.status.panel" and
         * "gui.status.label".
         */
        String STATUS_TEXT_BASE = GUI_PREFIX + STATUS_KEY;
        String STATUS_TEXT_PANEL = GUI_STATUS_PREFIX + PANEL_KEY;
        String STATUS_TEXT_LABEL = GUI_STATUS_PREFIX + LABEL_KEY;
    }
}
