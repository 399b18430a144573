/*
 * Converts favorites (a list of groups, each holding a list of items) between AutoBean proxies and
 * JSON, and creates new empty proxies. All of this goes through the AutoBeanFactory given to the
 * constructor.
 */
package com.branerix.gwtui.shared.persist;

import com.google.web.bindery.autobean.shared.AutoBean;
import com.google.web.bindery.autobean.shared.AutoBeanCodex;
import com.google.web.bindery.autobean.shared.AutoBeanFactory;
import com.google.web.bindery.autobean.shared.AutoBeanUtils;

import java.util.ArrayList;

public class FavoritesUtil {

    /**
     * AutoBean factory interface; each method yields a new bean for one of the three favorites
     * types.
     */
    public interface IFavoritesFactory extends AutoBeanFactory {
        public AutoBean<IFavoritesGroupList> getFavoritesGroupList();

        public AutoBean<IFavoritesGroup> getFavoritesGroup();

        public AutoBean<IFavoritesItem> getFavoritesItem();
    }

    private final IFavoritesFactory m_factory;

    public FavoritesUtil(IFavoritesFactory factory) {
        m_factory = factory;
    }

    public IFavoritesGroupList fromJson(String json) {
        AutoBean<IFavoritesGroupList> bean = AutoBeanCodex.decode(m_factory, IFavoritesGroupList.class, json);
        IFavoritesGroupList favoriteList = bean.as();
        return favoriteList;
    }

    public String toJson(IFavoritesGroupList list) {
        // The list must be a proxy from this factory, obtained through createFavoritesGroupList or
        // fromJson, so that getAutoBean can find the bean behind it.
        AutoBean<IFavoritesGroupList> bean = AutoBeanUtils.getAutoBean(list);
        return AutoBeanCodex.encode(bean).getPayload();
    }

    public IFavoritesGroup createFavoritesGroup() {
        AutoBean<IFavoritesGroup> bean = m_factory.getFavoritesGroup();
        IFavoritesGroup favoritesGroup = bean.as();
        // An empty list lets callers add items without a null check.
        favoritesGroup.setList(new ArrayList<IFavoritesItem>());
        return favoritesGroup;
    }

    public IFavoritesGroupList createFavoritesGroupList() {
        AutoBean<IFavoritesGroupList> bean = m_factory.getFavoritesGroupList();
        IFavoritesGroupList favoritesGroupList = bean.as();
        favoritesGroupList.setList(new ArrayList<IFavoritesGroup>());
        return favoritesGroupList;
    }

    public IFavoritesItem createFavoritesItem() {
        AutoBean<IFavoritesItem> bean = m_factory.getFavoritesItem();
        // Returned with every property unset.
        return bean.as();
    }
}
