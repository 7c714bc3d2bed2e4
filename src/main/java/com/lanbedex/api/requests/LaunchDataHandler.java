/*
 * Fetches launch data, checks it for required or recommended upgrades and shows the matching
 * alert. handleData clears the session flag and opens the URL with this handler.
 * handleMessage(HttpConnection) adds client headers, flushes pending reports and requests
 * compressed content. onRead parses the possibly gzipped body and posts coded messages back to
 * this same handler, and handleMessage(Message2) turns each one into an alert with a callback. The
 * session flag is set again on error and whenever an upgrade entry is posted.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.UiStrings;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.model.IntStringPair;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.app.model.Wishlist;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.xml.ResponseParser;
import app.collect.MediaLinkSink;
import jme.compat.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class LaunchDataHandler extends MspotDataHandler implements MessageHandler
{
    public LaunchDataHandler() {
        // No listener is given to the base class; results reach this object through postMessage.
        super(null);
    }

    @Override
    public final boolean handleMessage(HttpConnection connection) {
        UrlFactory.addClientHeaders(connection);
        MoviesReporter.flushPendingReports();
        connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        return true;
    }

    @Override
    public final void handleData(String url, BaseHttpDataSource dataSource) {
        // The flag stays false while launch data is in flight; handleError and each posted upgrade
        // set it back to true.
        MoviesAppBase.getInstance2().setSessionFlag(false);
        dataSource.open(url, this);
    }

    @Override
    public final void handleError(Exception error) {
        // The base error handling runs first, then the session flag is restored.
        super.handleError(error);
        MoviesAppBase.getInstance2().setSessionFlag(true);
    }

    @Override
    public final void handleMessage(Message2 message) {
        // Codes match those posted by onRead: 60 carries a Resolution, 66 a required-upgrade
        // string, 79 a recommended-upgrade string. Any other code is ignored.
        switch(message.what) {
        case 60:
            Resolution resolution = (Resolution)message.obj1;
            MoviesAppBase app = MoviesAppBase.getInstance2();
            // The label and width fill the two placeholders; for example, label "Server busy" with
            // width 503 ends the text with "Server busy (code = 503)".
            String text = PlatformRegistry.getPlatform().getSettings().getFormattedString("Unable to fetch launch data. Please try again later.\n\nDetails:\n%s (code = %d)", resolution.label, new Integer(resolution.width));
            ClearCallback errorCallback = new ClearCallback(this, app);
            // The same formatted text is both reported and shown, and the ClearCallback handles
            // the OK button.
            MoviesReporter.reportLaunchdataError(text);
            app.showAlertWithButtons(ClubStrings.errorTitle, -1, text, UiStrings.okLabel, null, null, null, errorCallback);
            return;
        case 66:
            String requiredUpgrade = (String)message.obj1;
            MoviesAppBase upgradeApp = MoviesAppBase.getInstance2();
            SelectionCallback upgradeCallback = new SelectionCallback(this, requiredUpgrade, upgradeApp);
            // A required upgrade offers OK and Exit; SelectionCallback receives the upgrade string
            // along with this handler and the app.
            upgradeApp.showAlertWithButtons("Movies Required Upgrade.", -1, "There is a new version of the application available. You must upgrade before continuing.", UiStrings.okLabel, UiStrings.exitLabel, null, null, upgradeCallback);
            return;
        case 79:
            String recommendedUpgrade = (String)message.obj1;
            MoviesAppBase recommendApp = MoviesAppBase.getInstance2();
            // A recommended upgrade offers Upgrade or No Thanks, answered through a ChoiceCallback
            // holding the upgrade string.
            recommendApp.showAlertWithButtons("Movies Recommended Upgrade.", -1, "There is a new version of the application available. You should upgrade before continuing.", "Upgrade", "No Thanks.", null, null, new ChoiceCallback(this, recommendApp, recommendedUpgrade));
            return;
        default:
            return;
        }
    }

    @Override
    public final void onRead(HttpConnection httpConnection, InputStream inputStream) {
        InputStream gzipStream = null;
        try {
            InputStream responseStream = inputStream;
            // Only a gzip body is unwrapped, with the content length passed to wrapStream. Any other
            // encoding is parsed as received.
            if ("gzip".equals(httpConnection.getContentEncoding())) {
                gzipStream = PlatformRegistry.getPlatform().wrapStream(inputStream, httpConnection.getContentLength());
                responseStream = gzipStream;
            }
            // When no Wishlist comes back, an error Resolution is taken from the parser. It is
            // posted as message 60 only if present and not a success; otherwise nothing is shown.
            Wishlist wishlist = ResponseParser.parseUpgrades(responseStream);
            if(wishlist == null) {
                Resolution resolution = ResponseParser.parseError();
                if(resolution != null && !UrlFactory.isSuccess(resolution)) {
                    postMessage(60, resolution);
                }
            } else {
                MediaLinkSink sink = wishlist.wishItems;
                if(sink != null) {
                    int size = sink.size();
                    // Every entry is checked, so a list with both a required and a recommended
                    // entry posts both messages in list order. Other keys are skipped.
                    for(int i = 0; i < size; i++) {
                        IntStringPair pair = (IntStringPair)sink.get(i);
                        // 2 = required upgrade, 3 = recommended upgrade
                        switch(pair.key) {
                        case 2:
                            postMessage(66, pair.value);
                            MoviesAppBase.getInstance2().setSessionFlag(true);
                            break;
                        case 3:
                            postMessage(79, pair.value);
                            MoviesAppBase.getInstance2().setSessionFlag(true);
                            break;
                        }
                    }
                }
            }
        }
        catch (XmlPullParserException xmle) {
            // Parse and I/O failures take the error path, which sets the session flag again.
            Logger.error("LaunchDataHandler", "handleHttpData: xml pull parser exception", xmle);
            handleError(xmle);
        } catch (IOException ioe) {
            Logger.error("LaunchDataHandler", "handleHttpData: io exception", ioe);
            handleError(ioe);
        } finally {
            // Only the gzip wrapper is closed here; the raw inputStream is not closed by this
            // method.
            IOUtil.closeInputStream(gzipStream);
        }
    }

    /**
     * Builds a message targeted at this handler, with both int arguments set to Integer.MIN_VALUE
     * and no second object. Sending it delivers the code and payload to handleMessage(Message2).
     */
    private void postMessage(int what, Object obj) {
        Message2 msg = Message2.obtain();
        msg.target = this;
        msg.what = what;
        msg.arg1 = Integer.MIN_VALUE;
        msg.arg2 = Integer.MIN_VALUE;
        msg.obj1 = obj;
        msg.obj2 = null;
        msg.send();
    }
}
