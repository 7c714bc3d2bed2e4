/*
 * Each report method formats one name and value pair with singleFieldReport, and storeEvent
 * appends it to a single preference string together with a timestamp and a category.
 * flushPendingReports parses that string back into events, builds XML with XmlWriter through
 * buildReportXml, and hands the XML to ReportSender, which deletes the stored string. The
 * preference string is the only state shared between queueing and sending, so events survive until
 * a flush succeeds in building XML.
 */
package com.lanbedex.reporting;

import android.text.format.Time;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PrefUtil;

import java.util.TimeZone;

/** 
 * This class collects events for each category and queues them up in the preferences.
 * The queued items are sent to the server when the pending reports are flushed.
 */


public final class MoviesReporter {
	
    /**
     * These static fields are resolved once, when the class is first used, so the platform,
     * preferences and app instance must already be available then. An mSpot id saved after that
     * point is not picked up.
     */
    private static final String clientId = PlatformRegistry.getPlatform().getDeviceId2();
    private static final String mspotId = PrefUtil.getStringPreference("mSpot", "mSpotID", null);
    private static final String application = BaseApp.getInstance().getAppName();
	
    // the class that actually sends the report to the server
    private final static ReportSender sender = new ReportSender();
    
    private static String licenseError = "Failed to create license object.";

    // category values
    private static String aocPage = "AOC Page";
    public static String applaunchAfterIncomplete = "applaunch after incomplete billing";

    // event values
    private static String purchaseAttempt = "Purchase Attempt";

    // result values
    public static String correct = "Correct";
    public static String incorrect = "Incorrect";
    public static String entered = "Entered";
    public static String invalid = "Invalid";
    private static String success = "Success";
    private static String failure = "Failure";
    public static String launched = "Launched";
    public static String syncSuccess = "sync_success";
    public static String syncFail = "sync_fail";
    public static String disableSuccess = "disable_success";
    public static String disableFail = "disable_fail";
    public static String mismatch = "mismatch";
    
    // package type values
    private static String credits = "credits";
    public static String club = "club";
    public static String alc = "alc";
    public static String clubMovie = "clubmovie";
    public static String free = "free";
    
	/**
	 * Sent as the billing_success value by reportBillingSuccess.
	 */
	private static String okCode = "200";

    private MoviesReporter () {}

    /**
     * Creates a single field entry of the form "fieldName|fieldValue|---".
     * Convenience method.
     * @param fieldName
     * @param fieldValue
     * @return String that has the pair and the delimiter "---", or null if an argument is null.
     */
    private static String singleFieldReport(String fieldName, String fieldValue) {
    	// A null result makes storeEvent log again and drop the event, so a report with a null
    	// argument is never queued.
    	String result = null;
    	if (fieldValue == null) {
    		Logger.error("MoviesReporter", "singleFieldReport: fieldValue can not be null");
    	} else if (fieldName == null) {
    		Logger.error("MoviesReporter", "singleFieldReport: fieldName can not be null");
    	} else {
    		StringBuffer buffer = new StringBuffer();
    		buffer.append(fieldName);
    		buffer.append("|");
    		buffer.append(fieldValue);
    		buffer.append("|");
    		buffer.append("---");
    		result = buffer.toString();
    	}
    	return result;
    }

    
    public final static void reportBillingSuccess() {
        storeEvent("billing", singleFieldReport("billing_success", okCode));
    }

    public final static void reportHttpError(int responseCode) {
        // For example, a 404 response is stored as the value "http response:404".
        storeEvent("clienterror", singleFieldReport("http_error", "http response:" + responseCode));
    }

    public final static void reportBillingSms(String sms) {
        storeEvent("billing", singleFieldReport("billing_sms", sms));
    }

    public final static void reportHttpFailure() {
        // Uses the same field name as reportHttpError but with no code after the colon, for
        // failures that produced no response code.
        storeEvent("clienterror", singleFieldReport("http_error", "http response:"));
    }

    public final static void reportPasscodeEntered(String passcode) {
        storeEvent("billing", singleFieldReport("billing_passcode_entered", passcode));
    }

    /**
     * Queues this event up for a message batch to be submitted to the server later.
     * @param category the category of this report
     * @param fields is of form <field name>|<field value>|<field name>|<field value>|...|---
     * More on this form in the method: singleFieldReport
     */
    private static void storeEvent(String category, String fields) {
    	// A record looks like "<millis>|billing|billing_type|club|---": time, category, then the
    	// name and value pairs from singleFieldReport.
    	if (category == null)
    		Logger.error("MoviesReporter", "addBillingPrefs: eventName can't be null");
    	else if (fields == null)
    		Logger.error("MoviesReporter", "addBillingPrefs: fields can't be null");
    	else {
            String prefKey= "MoviesReporterKeyPref";
            String prefValues = PrefUtil.getStringPreference("MoviesReporter", prefKey, null);
    		StringBuffer buffer = new StringBuffer();
    		buffer.append(System.currentTimeMillis());
    		buffer.append("|");
    		buffer.append(category);
    		buffer.append("|");
    		buffer.append(fields);
    		if (prefValues == null) {
    			prefValues = buffer.toString();
    		} else {
    			// No separator is added between records because each one already ends with the
    			// "---" that buildReportXml splits on.
    			prefValues += buffer.toString();
    		}
    		PrefUtil.setStringPreference("MoviesReporter", prefKey, prefValues);
    	}
    }
    
    public static void flushPendingReports() {
        // Nothing is built or sent while no events are stored, so the session key alone never
        // triggers a report.
        String storedMessages = PrefUtil.getStringPreference("MoviesReporter", "MoviesReporterKeyPref", null);
		if (storedMessages != null) {
			String messageXml = buildReportXml();

			sender.sendReport(messageXml);
		}
    }

    public final static void reportCompanionMdn(String mdn) {
    	storeEvent("companion", singleFieldReport("mdn", mdn));
    }
    
    /**
     * Extracts the information out of the cached strings and generates an XML document
     * out of it.
     * @return the report xml, or "" if the stored events can not be read.
     */
    private static String buildReportXml() {
    	XmlWriter xmlWriter = new XmlWriter();
    	try {
    		
	    	Time time = new Time();
	    	time.set(System.currentTimeMillis());
	    	// The device time zone's display name is shortened to its initials, for example "India
	    	// Standard Time" to "IST".
	    	String abbreviatedTimeZone = abbreviateTimeZone(TimeZone.getTimeZone(time.timezone).getDisplayName());
	    	xmlWriter.startTag("reportinglog");
	    	xmlWriter.addElement("application", application);
	    	xmlWriter.addElement("clientid", clientId);
	    	xmlWriter.addElement("mspotid", mspotId);
	    	xmlWriter.addElement("timezone", abbreviatedTimeZone);
	    	xmlWriter.startTag("events");
	
	    	String prefKey= "MoviesReporterKeyPref";
	    	String prefValues = PrefUtil.getStringPreference("MoviesReporter", prefKey, null);
	    	
	    	String sessionId= "MoviesReporterSessionKey";
	    	// The session id is optional; when set, the same id is written into every event of
	    	// this report.
	    	String sessionKey = PrefUtil.getStringPreference("MoviesReporter", sessionId, null);
	    	
	    	if (prefValues == null) {
	    		Logger.error("MoviesReporter", "generateReportingXml null value for pref:" + prefKey);
	    		return "";
	    	} else {
                MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
	    		// Splitting on "---" separates the stored records; an empty split abandons the
	    		// whole report with an empty string.
	    		String[] segments = messages.getStringArray(prefValues, "---");
		    	if (segments == null || segments.length == 0) {
		    		Logger.error("MoviesReporter", "generateReportingXml null value for prefValues:" + prefValues);
		    		return "";
		    	}
		    	
		    	for (int i = 0, n = segments.length; i < n; i++) {
		    		String dataSegment = segments[i];
		    		String[] dataSegmentFields = messages.getStringArray(dataSegment, "\\|");
		    		// A record needs at least time, category, one name and one value; a single
		    		// short record makes the whole report return "", not just that event.
		    		if (dataSegmentFields == null || dataSegmentFields.length < 4) {
		    			Logger.error("MoviesReporter", "generateReportingXml not enough tokens in this string: " + dataSegment);
		    			return "";
		    		}
		    		
		    		// Field 0 is the millis written by storeEvent, and field 1 is the category,
		    		// which is written as eventname.
		    		time.set(Long.parseLong(dataSegmentFields[0]));
		    		String timeString = time.format( "%Y-%m-%d %H:%M:%S" );  //"yyyy-MM-dd HH:mm:ss"
		    		
		    		String eventName = dataSegmentFields[1];
		    		int counter = 2;
		    		xmlWriter.startTag("event");
			    	xmlWriter.addElement("eventname", eventName);
			    	xmlWriter.addElement("gmtime", timeString);
			    	
			    	if (sessionKey != null)
			    		xmlWriter.addElement("sessionid", sessionKey);
			    	
			    	xmlWriter.startTag("fields");
			    	xmlWriter.startTag("field");
			    	// Even indexes from 2 on are names and odd ones are values, all inside one
			    	// field element; for example [t, billing, billing_type, club] gives
			    	// <name>billing_type</name><value>club</value>.
			    	for (int j = counter; j < dataSegmentFields.length; j++) {
			    		if (j % 2 == 0)	xmlWriter.addElement("name", dataSegmentFields[j]);
			    		else	xmlWriter.addElement("value", dataSegmentFields[j]);
			    	}
			    	xmlWriter.endTag("field");
			    	xmlWriter.endTag("fields");
			    	xmlWriter.endTag("event");
		    	}
	
	    	}
	
	    	xmlWriter.endTag("events");
	    	xmlWriter.endTag("reportinglog");
	    	return xmlWriter.getXml();
    	} catch (Exception e) {
    		Logger.error("MoviesReporter", "generateReportingXml: ", e);
    		// Any failure, such as a time field that is not a number, is rethrown unchecked, so
    		// flushPendingReports fails before sendReport runs and the stored events stay in
    		// place.
    		throw new RuntimeException(e);
    	}
    }
    
    public final static void reportCompanionAccount(String accountName) {
    	storeEvent("companion", singleFieldReport("account", accountName));
    }
    
    public final static void reportAocPage(String page) {
    	storeEvent("billing", singleFieldReport("billing_aoc_page", page));
    }
    
    public final static void reportBillingEvent(String event) {
    	storeEvent("billing", singleFieldReport("billing_event", event));
    }
    
    public final static void reportBillingType(String type) {
    	storeEvent("billing", singleFieldReport("billing_type", type));
    }
    
    public final static void reportBillingFailure(String failure) {
    	storeEvent("billing", singleFieldReport("billing_fail", failure));
    }
    
    public final static void reportLaunchdataError(String error) {
    	storeEvent("clienterror", singleFieldReport("launchdata_error", error));
    }
    
    public final static void reportPlayerError(String error) {
    	storeEvent("clienterror", singleFieldReport("player_error", error));
    }
    
    public static void setSessionKey(String sessionKey) {
    	// The key is stored beside the queued events and is deleted together with them by
    	// ReportSender after each send.
    	PrefUtil.setStringPreference("MoviesReporter", "MoviesReporterSessionKey", sessionKey);
    }

    /**
     * Converts a timezone name (ie India Standard Time) into its abbreviation (ie: IST)
     * @param name to be abbreviated
     * @return abbreviation of the name passed in
     */
    private static String abbreviateTimeZone(String name) {
        MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
        // Each non-empty space-separated word adds its first letter; a name with no such words
        // leaves result null, and addElement then logs it and omits the timezone element.
        String[] segments = messages.getStringArray(name, " ");
        String result = null;
    	for (int i = 0, n = segments.length; i < n; i++) {
    		String segment = segments[i];
    		if (segment.length() > 0) {
    			if (result == null) result = segment.substring(0,1);
    			else result += segment.substring(0,1);
    		}
    	}
    	return result;
    }
}
