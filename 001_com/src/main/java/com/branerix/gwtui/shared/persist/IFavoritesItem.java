/*
 * One favorites entry made of string properties plus the isDem boolean; an item from
 * FavoritesUtil.createFavoritesItem starts with every property unset.
 */
package com.branerix.gwtui.shared.persist;

import java.io.Serializable;

public interface IFavoritesItem extends Serializable {
    void setTitle(String title);
    String getTitle();
    
    void setSessionPath(String path);
    String getSessionPath();
    
    void setIsDem(boolean isDem);
    boolean getIsDem();
    
    void setType(String type);
    String getType();
    
    void setAction(String action);
    String getAction();
    
    void setApplication(String application);
    String getApplication();
    
    void setArgument(String argument);
    String getArgument();
}
