/*
 * Setter callbacks push catalog texts, state flags and an image URL into an implementing view,
 * while the on* methods pass index, entry, name and item events. Every method returns void, so any
 * state must be kept by the implementing view.
 */
package com.lanbedex.app.listener;

/**
 * Notifies Views implementing this to update and set content to the given values.
 *
 */
public interface CatalogListener extends BaseListener {


    public void setCatalogTitle(String title);
    public void setCatalogSubtitle(String title);
    public void setCatalogLoaded(boolean isLoaded);
    public void setCatalogVisible(boolean isVisible);
    public void setCatalogEnabled(boolean enabled);
    public void setCatalogSelected(boolean selected);
    public void setCatalogFocused(boolean focused);
    public void setCatalogImage(String url);
    public void setCatalogGenre(String text);
    public void setCatalogYear(String text);
    public void setCatalogRuntime(String text);
    public void setCatalogDirector(String text);
    public void setCatalogCast(String text);
    public void setCatalogStudio(String text);
    public void onCatalogIndex(int position);
    public void onCatalogEntry(String id, String name, String controller);
    public void onCatalogName(String title);
    public void refreshCatalog();
    /**
     * Shares this signature with onItemChanged in DetailListener and PlayerListener, so a class
     * implementing several of them satisfies all with one method.
     */
    public void onItemChanged(Object item);
    
}
