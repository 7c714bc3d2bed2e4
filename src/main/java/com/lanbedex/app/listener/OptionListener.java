/*
 * Adds option visibility, catalog and address setters to FlagListener, reusing signatures from
 * CatalogListener and NetworkListener so one method in an implementing class serves both.
 */
package com.lanbedex.app.listener;

public interface OptionListener extends FlagListener {

    public void setCatalogSelected(boolean selected);
    public void setCatalogImage(String url);
    public void setOptionVisible(boolean visible);
    public void setHost(String name);
    public void setPort(String port);
    public void setPath(String path);
    public void setProtocol(String protocol);
}
