/*
 * Holds two values, left and right, fixed by the public constructor and read through getters.
 */
package com.branerix.component.shared;

import java.io.Serializable;

public class Pair<L, R> implements Serializable {
    private L m_left;
    private R m_right;

    /**
     * Leaves both sides null; only subclasses can call it.
     */
    protected Pair() {
    }

    public Pair(L left, R right) {
        m_left = left;
        m_right = right;
    }

    public L getLeft() {
        return m_left;
    }

    public R getRight() {
        return m_right;
    }
}
