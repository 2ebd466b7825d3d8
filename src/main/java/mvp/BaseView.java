package mvp;

/**
 * Marker of a presenter's view.
 */
public interface BaseView {
}
