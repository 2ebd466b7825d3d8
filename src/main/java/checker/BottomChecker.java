package checker;

/**
 * Tells whether a scrollable view shows its last row at the bottom edge.
 */
public interface BottomChecker {
    boolean isAtBottom();
}
