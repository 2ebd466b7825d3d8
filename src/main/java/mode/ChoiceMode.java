package mode;

/**
 * How many channels a picker returns: one, or several. It travels in the "choiceMode" extra.
 */
public enum ChoiceMode {
    SINGLE, MULTIPLE
}
