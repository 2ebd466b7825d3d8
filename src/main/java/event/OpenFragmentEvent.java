package event;

/**
 * Asks the main screen to switch to the page with this fragment class name.
 */
public class OpenFragmentEvent {
    private final String fragmentName;

    public OpenFragmentEvent(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public String getFragmentName() {
        return fragmentName;
    }
}
