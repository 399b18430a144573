/*
 * Serializable favorites group with a description, an ordered list of items and a collapsed flag,
 * encoded to JSON through FavoritesUtil.
 */
package com.branerix.gwtui.shared.persist;

import java.io.Serializable;
import java.util.List;

public interface IFavoritesGroup extends Serializable {
    void setDescription(String description);

    String getDescription();

    void setList(List<IFavoritesItem> list);

    List<IFavoritesItem> getList();

    void setCollapsedState(boolean state);

    boolean getCollapsedState();
}
