/*
 * Collects report entries in memory, grouped by source and report name. report formats one entry
 * into a shared buffer, then either appends it to the matching ReportRecord or adds a new record.
 * The records array is never changed in place: a grown copy replaces it, so getReport scans a
 * snapshot while report, which is synchronized, is the only writer.
 */
package com.lanbedex.report;

import com.lanbedex.util.Logger;

import java.util.Vector;

public abstract class BaseReporter {
    /**
     * Reused by every report call, which holds the class lock, and cleared after each use.
     */
    private static final StringBuffer sharedBuffer = new StringBuffer(32);
    private static ReportRecord[] records = null;

    public static final ReportRecord getReport(String source,String reportName) {
	    if (reportName == null) {
		    Logger.error("BaseReporter", "getReport: reportName parameter is null.");
		    throw new IllegalArgumentException("reportName parameter may not be null!");
	    }
	    ReportRecord result = null;
	    ReportRecord[] arr = records; // fetch atomically (mind multithreading)
	    if (arr != null) {
		    // These interns must return references to the same objects!
		    String requestedSource = null;
		    if (source != null) {
			    requestedSource = source.intern();
		    }
		    for (int a = arr.length-1; a>=0; a--) {
			    ReportRecord record = arr[a];
			    // Identity comparison works because ReportRecord interns both strings and both
			    // sides are interned here; a null source only matches a record whose source is
			    // null.
			    if (requestedSource == record.source
				&& reportName.intern() == record.reportName)
			    {
				    result = record;
				    break;
			    }
		    }
	    }
	    return result;
    }
    public static final void reportNavigate(String source,String from,String to) {
	    if (to == null) {
		    Logger.warn("BaseReporter", "reportNavigate: to parameter is null, dropping report");
	    } else {
		    // Navigation entries use action CL with the previous location first; a null from is
		    // recorded as an empty field.
		    report(source,
			   "X_MSPOT_HLOG_NAV",
			   "CL",
			   System.currentTimeMillis(),
			   (from != null)
			   ? from
			   : "",
			   to);
	    }
    }

    private static synchronized void report(String source,String name,String action,long timestamp,Object arg1,Object arg2) {
	    if (name == null) {
		    Logger.error("BaseReporter", "report: reportName parameter is null.");
		    throw new IllegalArgumentException("name parameter may not be null!");
	    }
	    if (action == null) {
		    Logger.error("BaseReporter", "report: action parameter is null.");
		    throw new IllegalArgumentException("action parameter may not be null!");
	    }

	    // serialize the record away
	    StringBuffer recordBuffer = sharedBuffer;
	    formatRecord(recordBuffer, action, timestamp, arg1, arg2, null, null, null,null);

	    ReportRecord existingRecord = getReport(source,name);
	    if (existingRecord != null) {
		    existingRecord.addEntry(recordBuffer);
	    } else {
		    ReportRecord[] newRecords;
		    ReportRecord[] prevRecords = records;
		    int nextIndex;
		    if (prevRecords == null) {
			    newRecords = new ReportRecord[1];
			    nextIndex = 0;
		    } else {
			    nextIndex = prevRecords.length;
			    newRecords = new ReportRecord[nextIndex + 1];
			    System.arraycopy(prevRecords, 0, newRecords,0,nextIndex);
		    }
		    newRecords[nextIndex] = new ReportRecord(source,name,recordBuffer);
		    records = newRecords;
	    }
	    // reuse the buffer
	    recordBuffer.delete(0, recordBuffer.length());
    }
    private static void appendValue(StringBuffer sb, Object value) {
	    if (value != null) {
		    // Computed once, so every element of an array or Vector gets a leading separator when
		    // the buffer already held text.
		    boolean add = sb.length() > 0;
		    if (value.getClass().isArray()) {
			    // Arrays must hold objects, since the value is cast to Object[].
			    Object[] list = (Object[])value;
			    for (int a=0, len = list.length; a<len; a++) {
				    if (add) sb.append('|');
				    sb.append(list[a]);
			    }
		    } else if (value instanceof Vector) {
			    Vector list = (Vector)value;
			    for (int a=0, len = list.size(); a<len; a++) {
				    if (add) sb.append('|');
				    sb.append(list.elementAt(a));
			    }
		    } else if (value instanceof String) {
			    if (add) sb.append('|');
			    String str = value.toString();
			    // Only strings are cleaned: CR, LF and the separator become spaces, so a value
			    // cannot split into extra fields.
			    sb.append(str.replace('\r',' ').replace('\n',' ').replace('|',' '));
		    } else {
			    if (add) sb.append('|');
			    sb.append(value);
		    }
	    }
    }
 
    private static void formatRecord(StringBuffer sb,String key,long timestamp,Object arg1,Object arg2,Object arg3,Object arg4,Object arg5,Object arg6) {
	    // start with a clean sheet
	    sb.delete(0, sb.length());
	    // append the key and the timestamp if specified
	    sb.append(key);
	    // Example: key ER, timestamp 1000, args "timeout" and "home" give ER|1000|timeout|home;
	    // null args add nothing.
	    if (timestamp > 0) {
		    sb.append('|').append(timestamp);
	    }

	    // append each arg
	    appendValue(sb,arg1);
	    appendValue(sb,arg2);
	    appendValue(sb,arg3);
	    appendValue(sb,arg4);
	    appendValue(sb,arg5);
	    appendValue(sb,arg6);
    }
    public static final void reportError(String source,String from,String error) {
	    if (from == null) {
		    Logger.warn("BaseReporter", "reportError: from parameter is null, dropping report");
	    } else if (error == null) {
		    Logger.warn("BaseReporter", "reportError: error parameter is null, dropping report");
	    } else {
		    // Error entries put the error text before the location, the reverse of the from/to
		    // order in reportNavigate.
		    report(source, "X_MSPOT_HLOG_NAV", "ER", System.currentTimeMillis(), error, from);
	    }
    }
}
