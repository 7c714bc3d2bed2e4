/*
 * Builds the request URLs and form bodies for the movie service and adds client identity headers
 * to connections. Every address starts from properties read once in the static initializer, so the
 * host and cobrand settings are fixed once the class has loaded. Most URLs are baseUrl +
 * cobrandUrl + a script path and query, while some account and rental calls use secUrl and license
 * calls use the DRM host and port. User-typed fields pass through the settings provider's
 * getOptionalString, and isSuccess is the status test that handlers such as SignInDataHandler use.
 */
package com.lanbedex.api.requests;

import jme.compat.io.HttpConnection;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.billing.TokenEncryptor;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.subscription.passcode.SubscriptionController;

public final class UrlFactory
{
    /**
     * Host prefix for most URLs, read from base_url when the class loads.
     */
    private static final String baseUrl;
    /**
     * Inserted after the host in each URL built here except adUrl's.
     */
    private static final String cobrandUrl;
    private static final String adBaseUrl;
    private static final String drmUrl;
    /**
     * licenseUrl joins this to drmUrl with a ':' of its own.
     */
    private static final String drmPort;
    /**
     * Falls back to baseUrl when sec_url is not configured, so both kinds of URL then share one
     * host.
     */
    private static final String secUrl;

    /**
     * The builders add no separators, so any slashes between parts come from the property values:
     * "H/" and "C/" give "H/C/checkupgrade.php".
     */
    public static String checkUpgradeUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("checkupgrade.php");
        return stringbuffer.toString();
    }

    /**
     * Ad requests skip cobrandUrl and append the billing method name straight after adBaseUrl,
     * always with a limit of 2, and under-age users get one extra keyword. For example, an
     * adBaseUrl of "ads?m=" with method "x" gives "ads?m=x&limit=2", or
     * "ads?m=x&limit=2&keyword=underseventeen".
     */
    public static String adUrl(final int n)
    {
        final String value = MoviesAppBase.getInstance2().getBillingMethodName();
        String s;
        final StringBuffer stringbuffer = new StringBuffer();
        if (SubscriptionController.isUnderAge())
        {
            stringbuffer.append(UrlFactory.adBaseUrl).append(value).append("&limit=").append(String.valueOf(2)).append("&keyword=underseventeen");
            s = stringbuffer.toString();
        }
        else
        {
            stringbuffer.append(UrlFactory.adBaseUrl).append(value).append("&limit=").append(String.valueOf(2));
            s = stringbuffer.toString();
        }
        return s;
    }

    /**
     * request is appended as given; billingTypeBaseUrl returns the same path without the query.
     */
    public static String billingTypeUrl(final String request)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("determineBillingType.php?request=").append(request);
        return stringbuffer.toString();
    }

    /**
     * Same as billingTypeUrl plus a type parameter: request "r" with type 3 ends in
     * "determineBillingType.php?request=r&type=3".
     */
    public static String billingTypeUrlWithType(final String request, final int type)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("determineBillingType.php?request=").append(request).append("&type=").append(type);
        return stringbuffer.toString();
    }

    /**
     * Uses '&', so url must already contain a query string. Example: "x.php?id=5" with 320 and 240
     * gives "x.php?id=5&w=320&h=240".
     */
    public static String appendSize(final String url, final int width, final int height)
    {
        return new StringBuffer().append(url).append("&w=").append(width).append("&h=").append(height).toString();
    }

    /**
     * The offset is written as a decimal long, so 90000 gives offset_movie=90000.
     */
    public static String setMovieTimeUrl(final String movieId, final long offset)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("setmovietime.php?id=").append(movieId).append("&offset_movie=").append(Long.toString(offset));
        return stringbuffer.toString();
    }

    /**
     * cost and credits are appended as given, with no encoding step.
     */
    public static String buyCreditsUrl(final String cost, final String credits)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=buy_credits").append("&cost=").append(cost).append("&credits=").append(credits);
        return stringbuffer.toString();
    }

    /**
     * This builds a form body, not a URL. Email and password are each sent twice to fill the
     * confirmation fields, and both pass through getOptionalString. emailnews is "1" for emailNews
     * true, otherwise "0".
     */
    public static String registerBody(final String email, final String password, final boolean emailNews)
    {
        final MessageProvider provider = PlatformRegistry.getPlatform().getSettings();
        final String encodedEmail = provider.getOptionalString(email);
        final String encodedPassword = provider.getOptionalString(password);
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("action=register&email=").append(encodedEmail).append("&confirmemail=").append(encodedEmail).append("&password1=").append(encodedPassword).append("&password2=").append(encodedPassword).append("&emailnews=").append(emailNews ? "1" : "0");
        return stringbuffer.toString();
    }

    /**
     * true picks action=add and false picks action=remove; movieId is appended as given.
     */
    public static String wishlistUrl(final String movieId, final boolean add)
    {
        final StringBuffer stringbuffer = new StringBuffer();
        String action;
        if (add)
        {
            action = "add";
        }
        else
        {
            action = "remove";
        }
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("wishlist.php?id=").append(movieId).append("&action=").append(action);
        return stringbuffer.toString();
    }

    public static String autoSignInUrl(final boolean createAccount)
    {
        StringBuffer stringbuffer = new StringBuffer();
        // createaccount is "1" only when createAccount is true.
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("user.php?action=autosignin&createaccount=").append(createAccount ? "1" : "0");
        return stringbuffer.toString();
    }

    /**
     * Sets five identity headers. For the one cobrand value tested here, the client ID is a token:
     * the secondary token from the locale under MDN billing, otherwise the primary token of the
     * device ID. Every other cobrand sends the raw device ID, and the secret header is always the
     * primary token of the device ID.
     */
    public static void addClientHeaders(final HttpConnection httpConnection)
    {
        final String required = AppProperties.getInstance().getRequired("cobrand");
        String s;
        if (required != null && "ATT".equals(required))
        {
            if (MoviesAppBase.getInstance2().isMdnBilling())
            {
                s = TokenEncryptor.getInstance().getSecondaryToken(PlatformRegistry.getPlatform().getLocale());
            }
            else
            {
                s = TokenEncryptor.getInstance().getPrimaryToken(PlatformRegistry.getPlatform().getDeviceId2());
            }
        }
        else
        {
            s = PlatformRegistry.getPlatform().getDeviceId2();
        }
        httpConnection.setRequestProperty("X-MSPOT_CLIENTID", s);
        httpConnection.setRequestProperty("X-MSPOT_SECRET", TokenEncryptor.getInstance().getPrimaryToken(PlatformRegistry.getPlatform().getDeviceId2()));
        // These three values come straight from app properties and are set as returned.
        httpConnection.setRequestProperty("X-MSPOT_PARTNERID", AppProperties.getInstance().getRequired("partner_id"));
        httpConnection.setRequestProperty("X-MSPOT_PROFILEID", AppProperties.getInstance().getRequired("profile_id"));
        httpConnection.setRequestProperty("X-MSPOT_COBRAND", AppProperties.getInstance().getRequired("cobrand"));
        // The debug line reads the headers back from the connection and writes a fixed placeholder
        // in place of the token header's value.
        if (Logger.isDebugEnabled())
        {
            Logger.debug("MoviesServicesAPI", new StringBuffer(128).append("handleMoviesConnection: client ID = ").append(httpConnection.getRequestProperty("X-MSPOT_CLIENTID")).append(", token header = ").append("***").append(", partner ID = ").append(httpConnection.getRequestProperty("X-MSPOT_PARTNERID")).append(", profile ID = ").append(httpConnection.getRequestProperty("X-MSPOT_PROFILEID")).toString());
        }
    }

    /**
     * A status of 200 or 618 counts as success, and a null resolution does not; the status is
     * carried in the resolution's width field.
     */
    public static boolean isSuccess(final Resolution resolution)
    {
        return resolution != null && (resolution.width == 200 || resolution.width == 618);
    }

    /**
     * The bare script path used by billingTypeUrl and billingTypeUrlWithType, without a query
     * string.
     */
    public static String billingTypeBaseUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("determineBillingType.php");
        return stringbuffer.toString();
    }

    /**
     * Uses secUrl, unlike the other myaccount.php builders here, which use baseUrl.
     */
    public static String accountUrl(final String action)
    {
        return new StringBuffer().append(UrlFactory.secUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=").append(action).toString();
    }

    /**
     * Left-pads with '0' up to n characters and never truncates: ("123", 5) gives "00123", (null,
     * 3) gives "000", and ("123456", 5) stays "123456".
     */
    private static String padLeft(final String s, final int n)
    {
        int length;
        if (s != null)
        {
            length = s.length();
        }
        else
        {
            length = 0;
        }
        String str;
        // Counts length up to n, adding one '0' to the prefix per step.
        for (str = ""; length < n; str = str + "0")
        {
            ++length;
        }
        if (s != null)
        {
            str += s;
        }
        return str;
    }

    /**
     * Builds a form body, not a URL; both fields pass through getOptionalString before being
     * appended.
     */
    public static String signInBody(final String username, final String password)
    {
        final MessageProvider provider = PlatformRegistry.getPlatform().getSettings();
        final StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("action=signin").append("&username=").append(provider.getOptionalString(username)).append("&password=").append(provider.getOptionalString(password));
        return stringbuffer.toString();
    }

    /**
     * License requests go to drmUrl:drmPort followed by cobrandUrl, and b adds &type=3d. For
     * example, movie "m1" with b true ends in "acquirelicense&movieid=m1&type=3d".
     */
    public static String licenseUrl(final String str, final boolean b)
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(UrlFactory.drmUrl).append(':').append(UrlFactory.drmPort).append(UrlFactory.cobrandUrl).append("mspotlicense.php?action=acquirelicense&movieid=").append(str);
        if (b)
        {
            stringBuffer.append("&type=3d");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the same string as userPageUrl.
     */
    public static String userUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("user.php");
        return stringbuffer.toString();
    }

    /**
     * DetermineBillingTypeHandler uses this to fetch an uncached movie, passing the movie id as
     * menuId.
     */
    public static String clubMenuUrl(final String menuId)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("clubmenu.php?id=").append(menuId);
        return stringbuffer.toString();
    }

    /**
     * Unlike rentMovieUrl, this uses secUrl and always adds &alc=1 before the optional &tier=3d.
     */
    public static String rentMovieSecUrl(final String movieId, final boolean threeD)
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(UrlFactory.secUrl).append(UrlFactory.cobrandUrl).append("rentmovie.php?id=").append(movieId).append("&alc=1");
        if (threeD)
        {
            stringBuffer.append("&tier=3d");
        }
        return stringBuffer.toString();
    }

    public static String userPageUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("user.php");
        return stringbuffer.toString();
    }

    /**
     * stid is the app's emptyText value, appended as is; streamingCheckUrl, streamingSetUrl and
     * myMoviesUrl append the same value.
     */
    public static String movieLinkUrl(final String movieId)
    {
        return new StringBuffer().append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("getmovielink.php?id=").append(movieId).append("&stid=").append(MoviesAppBase.getInstance2().emptyText).toString();
    }

    /**
     * threeD adds &tier=3d, so "m1" with true ends in "rentmovie.php?id=m1&tier=3d".
     */
    public static String rentMovieUrl(final String movieId, final boolean threeD)
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("rentmovie.php?id=").append(movieId);
        if (threeD)
        {
            stringBuffer.append("&tier=3d");
        }
        return stringBuffer.toString();
    }

    public static String signOutUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("user.php?action=signout");
        return stringbuffer.toString();
    }

    public static String streamingCheckUrl(final String movieId)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("streamingIdService.php?type=check&stid=").append(MoviesAppBase.getInstance2().emptyText).append("&movieid=").append(movieId);
        return stringbuffer.toString();
    }

    public static String userInfoUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("user.php?action=userinfo");
        return stringbuffer.toString();
    }

    /**
     * Differs from streamingCheckUrl only in type=set.
     */
    public static String streamingSetUrl(final String movieId)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("streamingIdService.php?type=set&stid=").append(MoviesAppBase.getInstance2().emptyText).append("&movieid=").append(movieId);
        return stringbuffer.toString();
    }

    /**
     * Targets account_hist on myaccount.php, not the mymovie.php history that historyUrl builds.
     */
    public static String accountHistoryUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=account_hist");
        return stringbuffer.toString();
    }

    /**
     * The email goes through encodeField, while the ids in other builders are appended as given.
     */
    public static String changeEmailUrl(final String email)
    {
        return new StringBuffer().append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=change_email&email=").append(encodeField(email)).toString();
    }

    public static String historyUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("mymovie.php?action=history");
        return stringbuffer.toString();
    }

    /**
     * The password goes in the query string after encodeField, like the email in changeEmailUrl.
     */
    public static String changePasswordUrl(final String password)
    {
        return new StringBuffer().append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=change_pass&password=").append(encodeField(password)).toString();
    }

    public static String myMoviesUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("mymovie.php?stid=").append(MoviesAppBase.getInstance2().emptyText);
        return stringbuffer.toString();
    }

    public static String forgetPasswordUrl(final String email)
    {
        return new StringBuffer().append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("user.php?action=forgetpass&email=").append(encodeField(email)).toString();
    }

    public static String subscriptionSelectUrl()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=sub_toselect");
        return stringbuffer.toString();
    }

    public static String searchUrl(final String query)
    {
        return new StringBuffer().append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("search.php?query=").append(encodeField(query)).toString();
    }

    public static String joinClubUrl()
    {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("joinclub.php");
        return stringBuffer.toString();
    }

    /**
     * id is appended as given, with no encoding.
     */
    public static String creditsToBuyUrl(final String id)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=credits_tobuy&id=").append(id);
        return stringbuffer.toString();
    }

    /**
     * Same as creditsToBuyUrl but with action credits_tobuy_with_3d.
     */
    public static String creditsTo3dBuyUrl(final String id)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("myaccount.php?action=credits_tobuy_with_3d&id=").append(id);
        return stringbuffer.toString();
    }

    // Two zero-padded platform identifiers followed by the colon-free address (or twelve zeros).
    public static byte[] credentialBytes()
    {
        // With no label the result is 15 + 16 + 12 = 43 characters. Because padLeft never
        // shortens, longer identifiers make it longer, and the bytes come from the platform
        // default charset.
        String s = "";
        final String string = s + padLeft(PlatformRegistry.getPlatform().getDeviceId2(), 15);
        final String string2 = string + padLeft(PlatformRegistry.getPlatform().getBuild(), 16);
        final String macAddress = PlatformRegistry.getPlatform().getStore().getLabel();
        String string3;

        if (macAddress != null)
        {
            // Colons are removed; nothing else in the label is changed or padded.
            string3 = macAddress.replace(":", "");
        }
        else
        {
            string3 = padLeft("", 12);
        }

        return (string2 + string3).getBytes();
    }

    public static String appName()
    {
        return "Movies";
    }

    public static String notifyRentedUrl(final String movieId)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("notifyrent.php?action=rented&id=").append(movieId);
        return stringbuffer.toString();
    }

    /**
     * Uses movieid= like the streaming and license URLs, where the other movie URLs here use id=.
     */
    public static String playMovieUrl(final String movieId)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(UrlFactory.baseUrl).append(UrlFactory.cobrandUrl).append("playmovie.php?movieid=").append(movieId);
        return stringbuffer.toString();
    }

    public static byte[] secretBytes()
    {
        return PlatformRegistry.getPlatform().getSignature();
    }

    /**
     * Passes the value through the settings provider's getOptionalString for the builders that
     * take user-typed fields.
     */
    private static String encodeField(final String value)
    {
        final MessageProvider provider = PlatformRegistry.getPlatform().getSettings();
        return provider.getOptionalString(value);
    }

    /**
     * Runs once when the class loads; every builder reads these fields, so property changes after
     * that point are not seen.
     */
    static
    {
        baseUrl = AppProperties.getInstance().getRequired("base_url");
        cobrandUrl = AppProperties.getInstance().getRequired("cobrand_url");
        adBaseUrl = AppProperties.getInstance().getRequired("ad_base_url");
        drmUrl = AppProperties.getInstance().getRequired("drm_url");
        drmPort = AppProperties.getInstance().getRequired("drm_port");
        secUrl = AppProperties.getInstance().getProperty("sec_url", UrlFactory.baseUrl);
    }
}
