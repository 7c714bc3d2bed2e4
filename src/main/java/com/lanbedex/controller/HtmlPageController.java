package com.lanbedex.controller;

import com.lanbedex.app.listener.HtmlPageListener;

/**
 * Shows a page whose URL is set as the view title.
 */
public final class HtmlPageController extends BaseController {

  private final String pageUrl;

  public HtmlPageController(String default_label, String page_url) {
    // The page label is appended to the view name, so each label gets its own view name.
    super("htmlpage+" + default_label, default_label);
    pageUrl = page_url;
  }

  @Override
  public final void start() {
    super.start();

    HtmlPageListener listener = (HtmlPageListener) view;
    listener.setPageUrl(this.pageUrl);
  }
}
