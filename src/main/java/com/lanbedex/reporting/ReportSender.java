/*
 * Posts report XML through DataManager to the URL in the report_log_url property, or to a built-in
 * default, and registers itself as the message handler. Every message it receives is ignored, so
 * nothing depends on the post's response.
 */
package com.lanbedex.reporting;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.data.handler.PostDataHandler;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.PrefUtil;

/**
 * Posts the report xml to the reporting server and clears the stored events.
 */

final class ReportSender implements MessageHandler{
	
    /**
     * The URL is read once when the class loads; changes to the property after that are not seen.
     */
    private final static String logUrl = AppProperties.getInstance().getProperty("report_log_url",
            "https://reports.example/pp/svc/reportLog/reportLog.php");

    public ReportSender() {}

    public final void sendReport (String xml) {
    	
    	PostDataHandler postDataHandler = new PostDataHandler(this, xml);
    	DataManager.accessData(logUrl, postDataHandler, false);
    	
		// stored events are cleared once the request is queued, whatever its outcome
		String prefKey= "MoviesReporterKeyPref";
		String sessionKey = "MoviesReporterSessionKey";
		// Because the events are deleted here rather than in handleMessage, events stored after
		// this call go into the next batch.
		PrefUtil.deletePreference("MoviesReporter", prefKey);
		PrefUtil.deletePreference("MoviesReporter", sessionKey);
    }


    @Override
    public final void handleMessage(Message2 message) {
        // not expecting anything to do with the handler itself at this point.
        
    }

}
