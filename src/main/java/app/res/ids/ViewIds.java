/*
 * Holds fixed int values for view ids and tags used by notification and action layouts, keyed by
 * field name. Three tag fields are set in the static block rather than inline.
 */
package app.res.ids;

public final class ViewIds {
    public static final int action_container = 2131165201;
    public static final int action_divider = 2131165203;
    public static final int action_image = 2131165204;
    public static final int action_text = 2131165210;
    public static final int actions = 2131165211;
    public static final int async = 2131165220;
    public static final int blocking = 2131165223;
    public static final int chronometer = 2131165238;
    public static final int forever = 2131165262;
    public static final int icon = 2131165270;
    public static final int icon_group = 2131165271;
    public static final int info = 2131165276;
    public static final int italic = 2131165278;
    public static final int line1 = 2131165282;
    public static final int line3 = 2131165283;
    public static final int normal = 2131165297;
    public static final int notification_background = 2131165298;
    public static final int notification_main_column = 2131165299;
    public static final int notification_main_column_container = 2131165300;
    public static final int right_icon = 2131165320;
    public static final int right_side = 2131165321;
    /**
     * Like the two fields below it, this field has no initializer, so it is not a compile-time
     * constant. Code that switches on ids cannot use it as a case label.
     */
    public static final int tag_transition_group;
    public static final int tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners;
    public static final int text = 2131165362;
    public static final int text2 = 2131165363;
    public static final int time = 2131165366;
    public static final int title = 2131165368;

    static {
        // Runs once when the class initializes, and each of the three blank finals gets its single
        // assignment here.
        tag_transition_group = 2131165359;
        tag_unhandled_key_event_manager = 2131165360;
        tag_unhandled_key_listeners = 2131165361;
    }
}
