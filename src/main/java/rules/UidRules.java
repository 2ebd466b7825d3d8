package rules;

/**
 * Device uids that cannot be added: the search placeholder "C0000" and unassigned ids, "um"
 * followed only by zeros.
 */
public class UidRules {

    public static boolean isReserved(String uid) {
        if ("C0000".equalsIgnoreCase(uid)) {
            return true;
        }
        return uid.startsWith("um") && uid.length() > 2 && uid.substring(2).matches("0+");
    }
}
