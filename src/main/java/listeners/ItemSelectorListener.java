package listeners;

/**
 * Told of the selection each time it changes in edit mode: the count and the selected paths.
 */
public interface ItemSelectorListener {
    void updateCount(int count, Object selected);
}
