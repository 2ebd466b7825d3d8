package rules;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UidRulesTest {

    @Test
    public void placeholderAndUnassignedUidsAreReserved() {
        assertTrue(UidRules.isReserved("C0000"));
        assertTrue(UidRules.isReserved("um0000000"));
        assertFalse(UidRules.isReserved("um"));
        assertFalse(UidRules.isReserved("um00A12"));
        assertFalse(UidRules.isReserved("umD1234567"));
    }
}
