/*
 * Top-level favorites root; FavoritesUtil encodes its list of groups to JSON and decodes it back.
 */
package com.branerix.gwtui.shared.persist;

import java.io.Serializable;
import java.util.List;

public interface IFavoritesGroupList extends Serializable {
     void setList(List<IFavoritesGroup> list);
     List<IFavoritesGroup> getList();
 }
