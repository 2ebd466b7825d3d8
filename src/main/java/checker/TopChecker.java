package checker;

/**
 * Tells whether a scrollable view shows its first row at the top edge.
 */
public interface TopChecker {
    boolean isAtTop();
}
