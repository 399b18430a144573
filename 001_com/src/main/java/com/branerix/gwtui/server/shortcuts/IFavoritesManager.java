/*
 * Common read access to the shortcut groups that a favorites source produced.
 */
package com.branerix.gwtui.server.shortcuts;

import java.util.ArrayList;

public interface IFavoritesManager {

  public ArrayList<ShortcutGroup> getGroups();

}
