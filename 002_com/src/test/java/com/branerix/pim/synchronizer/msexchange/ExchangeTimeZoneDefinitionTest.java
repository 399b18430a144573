package com.branerix.pim.synchronizer.msexchange;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExchangeTimeZoneDefinitionTest {

    /** Property 0x825E as Exchange returns it: TZDEFINITION header (version 2.1, key name) and one rule. */
    public static final String W_EUROPE = "AgE0AAIAFwBXAC4AIABFAHUAcgBvAHAAZQAgAFMAdABhAG4AZABhAHIAZAAgAFQAaQBtAGUAAQACAT4AAgAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAxP///wAAAADE////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";

    @Test
    public void keyNameIsReadFromTheDefinition() throws Exception {
        assertEquals("W. Europe Standard Time", ExchangeTimeZoneDefinition.getTimeZone(W_EUROPE));
    }
}
