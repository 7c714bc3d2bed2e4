/*
 * Shows a web page in an HTML page view: the URL given at construction is passed to the view once
 * start has run.
 */
package com.lanbedex.controller;

import com.lanbedex.app.listener.HtmlPageListener;

public final class HtmlPageController extends BaseController {

  private final String pageUrl;

  public HtmlPageController(String label, String pageUrl) {
    super("htmlpage+" + label, label);
    this.pageUrl = pageUrl;
  }

  @Override
  public final void start() {
    super.start();

    HtmlPageListener listener = (HtmlPageListener) view;
    listener.setPageUrl(this.pageUrl);
  }
}
