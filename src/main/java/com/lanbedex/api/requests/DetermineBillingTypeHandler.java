/*
 * Asks the server which billing type applies and acts on the two-byte status it returns.
 * onFinished stores the matching client type preference and then takes one of two paths: in the
 * MDN flow it broadcasts to a companion purchase target, and otherwise it enqueues a result to its
 * handler. For statuses 400 to 402 it also records a companion type and may open a movie, either
 * from the cache or by fetching it with a TrackDataHandler whose reply comes back through
 * handleMessage(Message2). handleMessage(HttpConnection) adds the cobrand and MDN headers before
 * the request is sent.
 */
package com.lanbedex.api.requests;

import jme.compat.io.HttpConnection;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.data.handler.ByteArrayDataHandler;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.billing.TokenEncryptor;
import com.lanbedex.util.ChainedException;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PreferenceStore;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.cache.FileCache;
import com.lanbedex.app.model.Movie;
import com.lanbedex.subscription.passcode.PurchaseRequest;

/**
 * Serves both as the byte-array handler for the billing request and as the MessageHandler for any
 * movie fetch it starts.
 */
public final class DetermineBillingTypeHandler extends ByteArrayDataHandler implements MessageHandler
{
    /**
     * True only through the first constructor; it selects the broadcast branch in onFinished.
     */
    private final boolean useMdnFlow;
    private final PurchaseRequest companionTarget;
    private boolean autoPlay;
    /**
     * Set only by the second constructor; when it is non-null, saveCompanionType opens this movie
     * afterwards.
     */
    private String movieId;

    public DetermineBillingTypeHandler(final MessageHandler messageHandler, final PurchaseRequest companionTarget, final boolean useMdnFlow)
    {
        super(messageHandler);
        this.useMdnFlow = useMdnFlow;
        this.companionTarget = companionTarget;
        // A stored client type of "subno" enables the handler and any other stored value disables
        // it. With nothing stored, the base enabled state is kept.
        final String clientType = PrefUtil.getStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", null);
        if (clientType != null)
        {
            if ("subno".equals(clientType))
            {
                this.setEnabled(true);
            }
            else
            {
                this.setEnabled(false);
            }
        }
    }

    /**
     * Leaves useMdnFlow false and companionTarget null, so onFinished always takes the enqueue
     * branch for handlers built this way.
     */
    public DetermineBillingTypeHandler(final MessageHandler messageHandler, final String movieId, final boolean autoPlay)
    {
        super(messageHandler);
        this.autoPlay = autoPlay;
        this.movieId = movieId;
        this.companionTarget = null;
        this.useMdnFlow = false;
        final String clientType = PrefUtil.getStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", null);
        if (clientType != null)
        {
            if ("subno".equals(clientType))
            {
                this.setEnabled(true);
            }
            else
            {
                this.setEnabled(false);
            }
        }
    }

    private void saveCompanionType(final int companionType)
    {
        final String appName = BaseApp.getInstance().getAppName();
        final PreferenceStore store = PlatformRegistry.getPlatform().getPreferenceStore();
        // Holding the store's lock makes openSet, putInt and close one unit against other code
        // that synchronizes on the same store. close runs in finally even when putInt throws.
        synchronized (store)
        {
            try
            {
                store.openSet(appName, 1);
                store.putInt("com.lanbedex.common.movies.MoviesApp.companiontype", companionType);
            }
            catch (ChainedException ex)
            {
                Logger.error("PrefUtil", "setIntPreference: preferenceSet = " + appName + " key = com.lanbedex.common.movies.MoviesApp.companiontype", ex);
            }
            finally
            {
                store.close();
            }
        }
        final String movieId = this.movieId;
        if (movieId != null)
        {
            // A cached movie is shown at once. Otherwise a loading broadcast goes out and the
            // movie is fetched, with this object receiving the result as message 71.
            final Movie movie = FileCache.loadItem(movieId);
            if (movie == null)
            {
                Message2.broadcastMessage(5, 0, 0, null, "Loading ...");
                final TrackDataHandler trackDataHandler = new TrackDataHandler(this, null, 71);
                DataManager.accessData(UrlFactory.clubMenuUrl(movieId), trackDataHandler, false);
            }
            else
            {
                MoviesAppBase.getInstance2().showMovie(movie, this.autoPlay);
            }
        }
    }

    @Override
    public final void handleMessage(final Message2 message)
    {
        switch (message.what)
        {
            // 71 is the code handed to the TrackDataHandler above; every other code is ignored.
            case 71:
            {
                final Movie movie = (Movie)message.obj1;
                Message2.broadcast(6);
                MoviesAppBase.getInstance2().showMovie(movie, this.autoPlay);
                return;
            }
        }
    }

    @Override
    public final boolean handleMessage(HttpConnection connection)
    {
        String cobrand = AppProperties.getInstance().getRequired("cobrand");
        if (cobrand != null && cobrand.length() > 0)
        {
            connection.setRequestProperty("X-MSPOT_COBRAND", cobrand);
        }
        if (MoviesAppBase.getInstance2().isMdnBilling())
        {
            connection.setRequestProperty("X_MSPOT_SMS_MDN", TokenEncryptor.getInstance().buildToken(PlatformRegistry.getPlatform().getLocale()));
        }
        // Always returns true, whether or not either header was added.
        return true;
    }

    @Override
    public final void onFinished()
    {
        // The first two bytes hold the status code, the rest is the response text.
        final byte[] data = this.getBody();
        int statusCode;
        String text;
        if (data != null && data.length >= 2)
        {
            // The status is a big-endian 16-bit value: bytes 0x01 0x92 give 1*256 + 146 = 402. The
            // & 0xff masks stop a byte such as 0xC9 (-55 as a Java byte) from sign-extending, so
            // 0x00 0xC9 gives 201.
            statusCode = (data[0] & 0xff) << 8 | data[1] & 0xff;
            if (data.length > 2)
            {
                // Decoded with the platform default charset.
                text = new String(data, 2, data.length - 2);
            }
            else
            {
                text = "";
            }
        }
        else
        {
            // A null body or one shorter than two bytes yields status 0, which matches no case and
            // falls to default in both branches.
            text = "";
            statusCode = 0;
        }
        // In this flow, 202 and 203 pass the text to the companion target through broadcast 76,
        // and 201 passes no pass code. Nothing goes through enqueue.
        if (this.useMdnFlow)
        {
            switch (statusCode)
            {
                case 201:
                    PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "subno");
                    Logger.debug("DetermineBillingTypeHandler", "call to determineBillingType.php returned Subno, so skipping MDN billing, proceeding with Subno billing");
                    // No pass code comes with subno: the purchase goes on without one.
                    Message2.broadcastMessage(76, 2, 0, null, this.companionTarget);
                    break;
                case 202:
                    PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "mdn");
                    Message2.broadcastMessage(76, 2, 0, text, this.companionTarget);
                    break;
                case 203:
                    PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "deviceid");
                    Message2.broadcastMessage(76, 2, 0, text, this.companionTarget);
                    break;
                default:
                    // Unknown statuses, including 0 from a short body, are broadcast as 73 with
                    // the status and text rather than going to the companion target.
                    Message2.broadcastMessage(73, statusCode, 0, text, null);
                    break;
            }
        }
        else
        {
            switch (statusCode)
            {
                case 201:
                    PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "subno");
                    Logger.debug("DetermineBillingTypeHandler", "call to determineBillingType.php returned Subno, so skipping MDN billing, proceeding with Subno billing");
                    break;
                case 202:
                    PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "mdn");
                    break;
                case 203:
                    PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "deviceid");
                    break;
                // 402 first clears the companion MDN preference, which is stored under
                // AppConfigKeys.appName rather than the name used for clienttype.
                case 402:
                    PrefUtil.setStringPreference(AppConfigKeys.appName, "com.lanbedex.common.movies.MoviesApp.companion_billing_mdn", null);
                    // falls through to the 400 handling
                case 400:
                    // 400 and 402 enqueue 2000 with no text, while 401 passes the response text.
                    // All three return before the 1000 enqueue and save their status as the
                    // companion type.
                    this.enqueue(2000, statusCode, Integer.MIN_VALUE, null, null);
                    this.saveCompanionType(statusCode);
                    return;
                case 401:
                    this.enqueue(2000, statusCode, Integer.MIN_VALUE, text, null);
                    this.saveCompanionType(statusCode);
                    return;
                default:
                    // The status is only logged; nothing is enqueued, so the handler is never
                    // called back for it.
                    Logger.error("DetermineBillingTypeHandler", "did not recognize this statuscode:" + statusCode);
                    return;
            }
            // Reached only after 201, 202 or 203, each of which has already stored its client
            // type.
            this.enqueue(1000, statusCode, Integer.MIN_VALUE, null, null);
        }
    }
}
