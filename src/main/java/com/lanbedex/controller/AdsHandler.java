/*
 * Turns an ads response into at most two banner rows on the owning movie list controller and
 * requests each banner's image. onRead parses the stream into receipts and reads each one's link
 * and its first "image" entry. It stores the banner in owner.banners at the next free slot and
 * starts an AdImageHandler for that slot. Any failure while reading, parsing or requesting is
 * logged and dropped.
 */
package com.lanbedex.controller;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.collect.MediaLinkSink;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.app.model.Receipt;
import com.lanbedex.app.model.StringTriple;
import com.lanbedex.xml.ResponseParser;
import jme.compat.io.HttpConnection;

final class AdsHandler extends MspotDataHandler {

  /**
   * Controller whose banners array is filled and whose showInfo issues the image requests.
   */
  private MovieFilteredListController owner;

  public AdsHandler(MovieFilteredListController controller, MessageHandler messageHandler) {
    super(messageHandler);
    this.owner = controller;
  }

  @Override
  public final void onRead(HttpConnection con, InputStream is) {
    try {
      final MediaLinkSink mls = ResponseParser.parseAds(is, null).items;
      int size = mls.size();

      int n = 0;

      if (size > 0) {
        // read 2 ads, repeating the last one when fewer were returned
        for (int i = 0; i < 2; i++) {
          ListRow banner = new ListRow();

          // Math.min clamps to the last receipt: with size 1, both i = 0 and i = 1 read element 0,
          // so the same ad fills two slots.
          final Receipt receipt = (Receipt) mls.elementAt(Math.min(i, size - 1));
          banner.linkUrl = receipt.email;

          // find the image URL
          int count = receipt.entryCount();
          for (int j = 0; j < count; j++) {
            StringTriple st = receipt.getEntry(j);
            if ("image".equalsIgnoreCase(st.first)) {
              banner.imageUrl = st.third;
              break;
            }
          }

          // A receipt with no image entry uses no slot, so n counts only stored banners and each
          // AdImageHandler gets the index its banner sits at.
          if (banner.imageUrl != null) {
            owner.banners[n] = banner;

            // request the ad image
            owner.showInfo(banner.imageUrl, new AdImageHandler(owner,
                messageHandler, n), false);
            n++;

          }
        }
      }
    } catch (IOException e) {
      Logger.error("MovieFilteredListController", "handleHttpData: error reading Ads", e);
    } catch (XmlPullParserException xppe) {
      // log & ignore (banners will not be used)
      Logger.error("MovieFilteredListController", "handleHttpData: error parsing Ads", xppe);
    } catch (Exception ex) {
      // log and ignore
      Logger.error("MovieFilteredListController", "handleHttpData: error making request for Ads", ex);
    }
  }

  @Override
  public final void handleError(Exception e) {
    // log & ignore, no ads will be shown
    Logger.error("MovieFilteredListController", "handleError", e);
  }

  @Override
  public final void handleData(String url, BaseHttpDataSource dataSource) {
    dataSource.open(url, this);
  }
}
