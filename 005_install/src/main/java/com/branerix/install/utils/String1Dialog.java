package com.branerix.install.utils;

import javax.swing.JDialog;

/**
 * A dialog asking for one string. The installer asks for its strings on its panels; the type is
 * kept for the utilities that declare it.
 */
public class String1Dialog extends JDialog {
	static final long serialVersionUID = 42;
}
