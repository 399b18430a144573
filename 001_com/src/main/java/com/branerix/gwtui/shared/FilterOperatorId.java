/*
 * Fixed set of fourteen operator identifiers used by the filter classes.
 */
package com.branerix.gwtui.shared;

public enum FilterOperatorId {
    E, NE, S, NS, G, LE, L, GE, C, NC, Z, NZ, NULL, NNULL
}
