/*
 * Base for HTTP data handlers that keep device and app details in static fields, filled by
 * configure and the setters and shared by every instance. Before a request, accepts stamps those
 * details and any report payloads onto the connection as request headers. When a response arrives,
 * handleInput stores the server-sent ID and discards the reports' pending data, then passes the
 * stream to onRead. On failure, failWithError restores that pending data, and handleError turns
 * the exception into a numbered message for the messageHandler. Subclasses supply onRead, onWrite
 * and handleMessage.
 */
package com.lanbedex.data.handler;

import jme.compat.io.Connection;
import jme.compat.io.HttpConnection;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.Platform;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.billing.TokenEncryptor;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.report.BaseReporter;
import com.lanbedex.report.ReportRecord;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MspotDataHandler extends DataHandler {

	private static String userAgent;
	private static String session;
	private static String model;
	private static String carrier;
	private static String osVersion;
	/**
	 * Volatile because accepts and getMSpotId read it without a lock, while checkMSpotId writes it
	 * under the class lock.
	 */
	private static volatile String mSpotId;
	private static String version;
	private static String mdn;
	private static String countryCode;
	private static String subscriberNumber;
	private static String apiVersion;
	private static String downloadLocation;
	private static String screenSize;
	private static String screenDensity;
	/**
	 * Filled on the first accepts call that has headers enabled, then cached for all instances.
	 */
	private static String macAddress;

	/**
	 * Changed only through setEnabled, which forces false whenever a subscriber number is
	 * configured.
	 */
	private boolean enabled;
	private boolean finished = false;
	private DataHandler nextHandler;

	protected final MessageHandler messageHandler;
	/**
	 * Gates both the header stamping in accepts and the discarding and restoring of report data.
	 */
	private boolean headersEnabled = true;

	private String reportKey;

	/**
	 * When null, every report step is skipped; otherwise each name, with reportKey, selects a
	 * ReportRecord from BaseReporter.
	 */
	private String[] reportNames;

	/**
	 * Adds the current payload of each named report as an HTTP header on this
	 * connection.  Reports without a payload are skipped.
	 *
	 * @param conn A HttpConnection.
	 * @param key report key
	 * @param names report names, used as header names
	 */
	private static final void addReportHeaders(HttpConnection conn, String key, String[] names) {
		// Walks from last to first, so for names {"A","B"} header B is set before A; a name with
		// no record is skipped quietly.
		for (int x = names.length - 1; x >= 0; --x) {
			String report = names[x];

			ReportRecord reportRecord = BaseReporter.getReport(key, report);
			if (reportRecord != null) {
				String value = reportRecord.buildPayload();
				if (value != null) {
					if (Logger.isVerboseEnabled()) {
						Logger.verbose("MspotDataHandler", "addReportHeaders: Adding HTTP header " + report + ": " + value);
					}

					conn.setRequestProperty(report, value);
				} else {
					Logger.error("MspotDataHandler", "addReportHeaders: Got an empty value at index " + x + ", name = " + report);
				}
			} else {
				if (Logger.isVerboseEnabled()) {
					Logger.verbose("MspotDataHandler", "addReportHeaders: No report data for " + report);
				}
			}
		}
	}

	public static void configure(String buildModel,
			String buildCarrier,
			String appVersion,
			String configOSVersion,
			String buildMDN,
			String buildScreenSize,
			String deviceCountryCode)
	{
		AppProperties props = AppProperties.getInstance();

		// Loads an ID that checkMSpotId persisted earlier so it survives restarts; null if none
		// was ever stored.
		mSpotId = PrefUtil.getStringPreference(
			"mSpot", "mSpotID", null);

		// Null arguments become empty strings so accepts always has a value for these headers.
		model = (buildModel != null ? buildModel : "");

		carrier = (buildCarrier != null ? buildCarrier : "");
		version = (appVersion != null ? appVersion : "");
		osVersion = (configOSVersion != null ? configOSVersion : "");
		// mdn is assigned only when send_mdn is true, otherwise it keeps its prior value; with
		// encrypt_mdn the raw number is replaced by its secondary token, and a null number stays
		// null.
		if (props.getBoolean("send_mdn", false)) {
			if (props.getBoolean("encrypt_mdn", false)) {
				mdn = (buildMDN != null ? TokenEncryptor.getInstance().getSecondaryToken(buildMDN) : null);
			} else {
				mdn = buildMDN;
			}
		}

		countryCode = (deviceCountryCode != null ? deviceCountryCode : "");
		screenSize = (buildScreenSize != null ? buildScreenSize : "");
		// These three may stay null, and accepts then leaves out their headers.
		downloadLocation = props.getProperty("download_location", null);
		subscriberNumber = props.getProperty("carrier_device_id", null);
		apiVersion = props.getProperty("api_version", null);
	}



	/**
	 * Synchronized on the class so two responses cannot interleave the compare and the stored
	 * preference write.
	 */
	private static synchronized void checkMSpotId(HttpConnection conn) {
		try {
			String value = conn.getHeaderField("X_MSPOT_ID");
			// Falls back to the hyphenated header when the underscore form is missing or empty.
			if (value == null || value.length() == 0) {
				value = conn.getHeaderField("X-MSPOT-ID");
			}

			if (value != null && value.length() > 0) {
				String localSpotId = mSpotId;
				// Writes the preference only when the ID is new or changed, not on every response.
				if (localSpotId == null || localSpotId.length() == 0 || !localSpotId.equals(value)) {
					mSpotId = value;
					PrefUtil.setStringPreference("mSpot", "mSpotID", value);
				}
			}
		} catch (IOException e) {
			// A header read failure only logs, and the previous ID stays in use.
			Logger.error("MspotDataHandler", "checkMSpotID: unable to access header");
		}
	}


	public final static void setUserAgent(String ua) {
		userAgent = ua;
	}

	public static void setSession(String sessionId) {
		session = sessionId;
	}

	public static String getSession() {
		return session;
	}


	/**
	 * <code>getUserAgent</code>
	 *
	 * @return <code>String</code> user agent
	 */
	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * getVersion
	 *
	 * @return <code>String</code> version
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * getOsVersion
	 *
	 * @return <code>String</code> OS version
	 */
	public static String getOsVersion() {
		return osVersion;
	}

	/**
	 * getMSpotId
	 *
	 * @return <code>String</code> MSpot ID
	 */
	public static String getMSpotId() {
		return mSpotId;
	}

	/**
	 * Does nothing when no messageHandler was given; otherwise a pooled Message2 is filled and
	 * sent to it.
	 */
	protected final void enqueue(int what, int arg1, int arg2, Object obj1, Object obj2) {
		final MessageHandler localHandler = messageHandler;
		if (localHandler != null) {
			Message2 message = Message2.obtain();
			message.target = localHandler;
			message.what = what;
			message.arg1 = arg1;
			message.arg2 = arg2;
			message.obj1 = obj1;
			message.obj2 = obj2;
			message.send();
		}
	}

	protected final void enqueue(int what, Object obj1, Object obj2) {
		// Integer.MIN_VALUE in both int slots marks them as unused.
		this.enqueue(what, Integer.MIN_VALUE, Integer.MIN_VALUE, obj1, obj2);
	}

	public MspotDataHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}
	
	@Override
	public final void handleInput(Connection connection, InputStream in) {
		// A cancelled handler skips the ID check, the report cleanup and onRead.
		if (!cancelled) {
			// The connection must be an HttpConnection, or the cast throws ClassCastException.
			final HttpConnection conn = (HttpConnection) connection;
			if (headersEnabled) {
				checkMSpotId(conn);

				// A response means the request carrying the report headers arrived, so their
				// pending data is dropped rather than sent again.
				String[] localRepNames = reportNames;
				if (localRepNames != null) {
					for (int x = 0, count = localRepNames.length; x < count; ++x) {
						ReportRecord reportRecord = BaseReporter.getReport(reportKey, localRepNames[x]);

						if (reportRecord != null) {
							reportRecord.discardPending();
						}
					}
				}
			}
			onRead(conn, in);
		}
	}

	@Override
	public final void handleOutput(final Connection connection, final OutputStream out) {
		if (!cancelled) {
			onWrite((HttpConnection) connection, out);
		}
	}

	public void onRead(HttpConnection conn, InputStream in) {

	}

	public void onWrite(HttpConnection conn, OutputStream out) {

	}
	

	@Override
	public void handleError(Exception ex) {
		Logger.error("MspotDataHandler", "handleError", ex);
		
		// Maps exception types to codes: DataUnavailableException 3, RetryLimitException 1,
		// HttpResponseException 2, anything else 4; the exception and this handler go as obj1 and
		// obj2.
		if (ex instanceof DataUnavailableException) {
			this.enqueue(3, ex, this);
		} else if (ex instanceof RetryLimitException) {
			this.enqueue(1, ex, this);
		} else if (ex instanceof HttpResponseException) {
			this.enqueue(2, ex, this);
		} else {
			this.enqueue(4, ex, this);
		}
	}


	@Override
	public void handleData(String uri, BaseHttpDataSource dataSource) {
		// Hands the data on to nextHandler, and does nothing when none is set.
		if (nextHandler != null) {
			nextHandler.handleData(uri, dataSource);
		}
	}

	public final void setEnabled(boolean enabled) {
		// With carrier_device_id configured, setEnabled(true) still stores false.
		this.enabled = subscriberNumber != null ? false : enabled;
	}


	@Override
	public final boolean accepts(Connection connection) {
		final HttpConnection conn = (HttpConnection) connection;
		// Reads the volatile ID once so the header and the debug log use the same value.
		String localSpotId = MspotDataHandler.getMSpotId();
		if (userAgent != null && userAgent.length() > 0) {
			conn.setRequestProperty("User-Agent", userAgent);
		}

		if (headersEnabled) {
			if (localSpotId != null && localSpotId.length() > 0) {
				conn.setRequestProperty("X_MSPOT_ID", localSpotId);
			}

			if (macAddress == null) {
				Platform platform = PlatformRegistry.getPlatform();
				// The second device ID serves as the key into the platform settings.
				macAddress = platform.getSettings().getString(platform.getDeviceId2());
			}

			conn.setRequestProperty("X-MSPOT-MAC", macAddress);
			conn.setRequestProperty("X_MSPOT_MODEL", model);
			conn.setRequestProperty("X_MSPOT_CARRIER", carrier);

			conn.setRequestProperty("X_MSPOT_VER", version);
			conn.setRequestProperty("X_MSPOT_OS_VER", osVersion);

			// Checks send_mdn again at request time, so turning it off later stops the header even
			// if mdn was set.
			if (AppProperties.getInstance().getBoolean("send_mdn", false)
					&& mdn != null) {
				conn.setRequestProperty("X_MSPOT_MDN", mdn);
			}
				
			conn.setRequestProperty("X_MSPOT_COUNTRYCODE", countryCode);			

			if (screenDensity != null && screenDensity.length() > 0) {
				conn.setRequestProperty("X_MSPOT_SCREEN_DENSITY", screenDensity);
			}

			if (screenSize != null && screenSize.length() > 0) {
				conn.setRequestProperty("X_MSPOT_SCREEN_SIZE", screenSize);
			}

			if (subscriberNumber != null && subscriberNumber.length() > 0) {
				conn.setRequestProperty("X_UP_SUBNO", subscriberNumber);
			}

			Platform platform = PlatformRegistry.getPlatform();
			String hardwareId = null;
			if (platform.getDeviceId2() != null) {
				// The "hwid" prefix is added to the raw device ID.
				hardwareId = "hwid"+platform.getDeviceId2();
			}
			if (hardwareId!=null) {
					conn.setRequestProperty("X_MSPOT_HARDWARE_ID", hardwareId);
			}

			if (apiVersion != null && apiVersion.length() > 0) {
				conn.setRequestProperty("X_MSPOT_API_VERSION", apiVersion);
			}

			if (downloadLocation != null) {
				conn.setRequestProperty("X_MSPOT_DOWNLOAD_LOCATION", downloadLocation);
			}

			if (session != null && session.length() > 0) {
				conn.setRequestProperty("X_MSPOT_SESSION", session);
			}

			// Report payloads are added last, after the fixed headers.
			String[] localRepNames = this.reportNames;
			if (localRepNames != null) {
				addReportHeaders(conn, this.reportKey, localRepNames);
			}
			if (Logger.isDebugEnabled()) {
				// Logs the values by reading the request properties back, so the log shows what
				// was actually set.
				final StringBuffer sb = new StringBuffer(128);
				sb.append("handleConnection: ");

				if (userAgent != null && userAgent.length() > 0) {
					sb.append("User Agent = ");
					sb.append(conn.getRequestProperty("User-Agent"));
				}

				if (localSpotId != null && localSpotId.length() > 0) {
					sb.append(", mSpot Id = ");
					sb.append(conn.getRequestProperty("X_MSPOT_ID"));
				}

				sb.append(", model = ");
				sb.append(conn.getRequestProperty("X_MSPOT_MODEL"));

				sb.append(", mdn = ");
				sb.append(conn.getRequestProperty("X_MSPOT_MDN"));

				sb.append(", hardware id = ");

				sb.append(conn.getRequestProperty("X_MSPOT_HARDWARE_ID"));

				sb.append(", countrycode = ");
				sb.append(conn.getRequestProperty("X_MSPOT_COUNTRYCODE"));

				sb.append(", session = ");
				sb.append(conn.getRequestProperty("X_MSPOT_SESSION"));

				Logger.debug("MspotDataHandler", sb.toString());
			}
		}

		// Headers are stamped even when cancelled, but then false is returned and handleMessage is
		// not called.
		return (!cancelled && handleMessage(conn));
	}
	
	/**
	 * The default accepts every connection; a subclass can return false to stop the transfer.
	 */
	public boolean handleMessage(HttpConnection conn){
		return true;
	}
	
	/**
	 * Provides a central location for handling client side errors when failing.
	 * <br/><br/>
	 * If reports are in the work flow, their pending data is restored before
	 * the error is passed on to <code>handleError</code>.
	 *
	 * @param ex exception
	 */
	public final void failWithError(Exception ex) {
		// Restores pending report data so it can go out again on a later request, then reports the
		// error as usual.
		if (headersEnabled) {
			String[] localRepNames = reportNames;
			if (localRepNames != null) {
				for (int x = 0, count = localRepNames.length; x < count; ++x) {
					ReportRecord reportRecord = BaseReporter.getReport(reportKey, localRepNames[x]);
					if (reportRecord != null) {
						reportRecord.restorePending();
					}
				}
			}
		}
		this.handleError(ex);
	}

	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	public final boolean isEnabled() {
		return enabled;
	}
	
	public final boolean isFinished() {
		return this.finished;
	}
		
}
