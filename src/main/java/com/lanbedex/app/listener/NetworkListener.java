/*
 * Receives the host, port, path and protocol of an address, each as a separate string.
 */
package com.lanbedex.app.listener;

public interface NetworkListener extends BaseListener {

    public void setHost(String name);
    public void setPort(String port);
    public void setPath(String path);
    public void setProtocol(String protocol);
}
