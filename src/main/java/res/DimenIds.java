package res;

/**
 * Dimension ids of the app's resources, read by the screens and lock views.
 */
public final class DimenIds {
    public static final int bottom_margin = R.dimen.bottom_margin;
    public static final int button_padding = R.dimen.button_padding;
    public static final int button_size = R.dimen.button_size;
    public static final int deblock_height = R.dimen.deblock_height;
    public static final int itemHorizontalMargin = R.dimen.item_horizontal_margin;
    public static final int itemOffset = R.dimen.item_offset;
    public static final int spacing_side = R.dimen.spacing_side;
    public static final int status_bar_height = R.dimen.status_bar_height;
}
