package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Generic update.
 */
public class Update implements Serializable {
}
