/*
 * Maps each name to a fixed int value for dimension lookups used by compat buttons, notifications
 * and the browser-actions menu. Most fields carry their value inline, and two get theirs in the
 * static block.
 */
package app.res.compat;

public final class DimenIds {
    /**
     * This field is left blank here and set in the static block. Unlike the fields with inline
     * values, it is not a constant variable: callers read it when the class initializes instead of
     * having it inlined, and it cannot be used as a switch case label.
     */
    public static final int browser_actions_context_menu_max_width;
    public static final int browser_actions_context_menu_min_padding;
    public static final int compat_button_inset_horizontal_material = 2131034197;
    public static final int compat_button_inset_vertical_material = 2131034198;
    public static final int compat_button_padding_horizontal_material = 2131034199;
    public static final int compat_button_padding_vertical_material = 2131034200;
    public static final int compat_control_corner_material = 2131034201;
    public static final int compat_notification_large_icon_max_height = 2131034202;
    public static final int compat_notification_large_icon_max_width = 2131034203;
    public static final int notification_action_icon_size = 2131034249;
    public static final int notification_action_text_size = 2131034250;
    public static final int notification_big_circle_margin = 2131034251;
    public static final int notification_content_margin_start = 2131034252;
    public static final int notification_large_icon_height = 2131034253;
    public static final int notification_large_icon_width = 2131034254;
    public static final int notification_main_column_padding_top = 2131034255;
    public static final int notification_media_narrow_margin = 2131034256;
    public static final int notification_right_icon_size = 2131034257;
    public static final int notification_right_side_padding_top = 2131034258;
    public static final int notification_small_icon_background_padding = 2131034259;
    public static final int notification_small_icon_size_as_large = 2131034260;
    public static final int notification_subtext_size = 2131034261;
    public static final int notification_top_pad = 2131034262;
    public static final int notification_top_pad_large_text = 2131034263;

    static {
        // Each blank final must be assigned exactly once here, or the class does not compile.
        browser_actions_context_menu_max_width = 2131034190;
        browser_actions_context_menu_min_padding = 2131034191;
    }
}
