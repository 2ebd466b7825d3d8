/*
 * Groups fixed int ids named for the recycler swipe loading, load-more, empty-data, load-error and
 * no-more messages, so code can refer to them by name.
 */
package app.resource;

public abstract class RecyclerSwipeIds {
  public static final int loading_default_messsage=2131755261;
    public static final int recycler_swipe_click_load_more=2131755383;
    public static final int recycler_swipe_data_empty=2131755384;
    public static final int recycler_swipe_load_error=2131755385;
    public static final int recycler_swipe_load_more_message=2131755386;
    public static final int recycler_swipe_more_not=2131755387;
}
