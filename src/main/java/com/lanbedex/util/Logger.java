package com.lanbedex.util;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;

/**
 * Provides an API for logging messages at various levels to a low level
 * protcol (int severity, String tag, String msg, Throwable ex). 
 * 
 *
 */
public abstract class Logger {
    
    /**
     * Log message level: error. 
     */
    private static final int ERROR = 0;
    
    /**
     * Log message level: warning. 
     */
    private static final int WARNING = 1;

    /**
     * Log message level: information. 
     */
    private static final int INFO = 2;
    
    /**
     * Log message level: debugging. 
     */
    private static final int DEBUG = 3;
    
    /**
     * Log message level: verbose. 
     */
    private static final int VERBOSE = 4;

    /** 
     * Level for log filtering. 
     */
    private static int level = WARNING;

    /** 
     * Static instance, made available through this class. 
     */
    private static final Logger instance;

    /** 
     * Reusable buffer used by buildMessage method.
     */
    private StringBuffer buffer = new StringBuffer(128);
    
    /**
     * Cache of recent error messages.
     */
    private final String[] recentErrors = new String[5];
        
    /**
     * A flag indicating whether cache of recent error messages is not empty.
     */
    private boolean hasRecentErrors;
    
    /**
     * Count of errors since last startup.
     */
    private int errorCount;
    
    /**
     * A container for log messages (if client_log option enabled).
     */
    private final StringBuffer clientBuffer;
               
    static {
        AppProperties props = AppProperties.getInstance();
        // intern() lets the == comparisons below match the literals. Any unrecognised value falls
        // back to WARNING.
        String logLevel = props.getProperty("log_level", "WARNING").intern();

        if (logLevel == "ERROR") {
            level = ERROR;
        } else if (logLevel == "WARNING") {
            level = WARNING;
        } else if (logLevel == "INFO") {
            level = INFO;
        } else if (logLevel == "DEBUG") {
            level = DEBUG;
        } else if (logLevel == "VERBOSE") {
            level = VERBOSE;
        } else {
            level = WARNING;    
        }
        
        // All static logging methods dereference instance, so a null here makes the first log call
        // throw NullPointerException.
        instance = PlatformRegistry.getPlatform().createLogger();
    }
    
    /**
     * Constructor.
     */
    public Logger() {
        final AppProperties props = AppProperties.getInstance();

        // client_log is read once per instance, at construction.
        if (props.getBoolean("client_log", false)) { 
            clientBuffer = new StringBuffer(1024);
        } else {
            clientBuffer = null;
        }
    }
    
    /**
     * Log message with Error severity. 
     */
    public static final void error(String aTag, String msg) {
        instance.log(ERROR, aTag, msg, null);
    }

    /*
     * Log message with Error severity.  
     */
    public static final void error(String aTag, String msg, Throwable ex) {
        instance.log(ERROR, aTag, msg, ex);
    }

    /*
     * Log message with Error severity.  
     */
    public static final void error(String aTag, Throwable ex) {
        instance.log(ERROR, aTag, null, ex);
    }
    
    /*
     * Returns true if DEBUG logging level is enabled. 
     */
    public static final boolean isDebugEnabled() {
        // Lets callers skip building costly debug text when it would be filtered out anyway.
        return level >= DEBUG;
    }
        
    /**
     * Constructs and returns string used for logging a message. This method
     * handles messages of all severity levels.
     * <p>
     * The output format is: message + Throwable + exception.getMessage().
     * <p>
     * Note: a synchronized buffer is used to avoid the need for a local
     * variable (StringBuffer). Since only string is returned, protect
     * this method with mutex.
     *
     * @return  log message string.
     */
    private String buildMessage(final String aMsg, final Throwable aThrowable) {
        // The buffer is shared per instance, so the lock keeps concurrent messages from
        // interleaving. It is emptied before returning so the next call starts blank.
        synchronized (buffer) {
            buffer.append(aMsg);

            if (aThrowable != null) {
                buffer.append(", Throwable = "); 
                buffer.append(aThrowable); 
                
                final String t = aThrowable.getMessage();
                
                if (t != null) {
                    buffer.append(", ");
                    buffer.append(t);
                }
            }     

            final String result = buffer.toString();
            buffer.delete(0, buffer.length());
            return result;
        }
    }

    /** 
     * If level is high enough, output message using appropriate output
     * routine.
     */
    private final void log(final int aLevel, final String aTag,
                final String aMsg, final Throwable aThrowable) {

        // A lower number means more severe. With level WARNING (1), ERROR and WARNING pass, while
        // INFO, DEBUG and VERBOSE are dropped.
        if (aLevel > level) {
            return;
        }

        final boolean isError = (aLevel == ERROR);
        
        String errMsg = null;

        if (isError) {
            errMsg = buildMessage(aMsg, aThrowable);

            // Shift older messages in buffer
            for (int i = 4; i > 0; i--) {
                recentErrors[i] = recentErrors[i - 1];    
            }
            
            recentErrors[0] = errMsg;    
            hasRecentErrors = true;
            errorCount++;
        }
            
        // Reuses the string already built for an error, so it is built at most once per call.
        if (clientBuffer != null) {
            if (errMsg == null) {
                errMsg = buildMessage(aMsg, aThrowable);
            }
            clientBuffer.append(errMsg);
            clientBuffer.append("\n");
        }
                
        // emit gets the raw message and throwable, not the text built above.
        emit(aLevel, aTag, aMsg, aThrowable);
    }

    /**
     * Log message with warning severity.
     */
    public static final void warn(String aTag, String msg) {
        instance.log(WARNING, aTag, msg, null);
    }

    /**
     * Log message with warning severity.
     */
    public static final void warn(String aTag, String msg, Throwable ex) {
        instance.log(WARNING, aTag, msg, ex);
    }

    /*
     * Returns true if VERBOSE logging level is enabled. 
     */
    public static final boolean isVerboseEnabled() {
        return level >= VERBOSE;
    }

    /**
     * Log message with info severity.
     */
    public static final void info(String aTag, String msg) {
        instance.log(INFO, aTag, msg, null);
    }

    /**
     * Log message with debug severity.
     */
    public static final void debug(String aTag, String msg) {
        instance.log(DEBUG, aTag, msg, null);
    }

    /**
     * Log message verbose severity. 
     */
    public static final void verbose(String aTag, String msg) {
        instance.log(VERBOSE, aTag, msg, null);
    }

    /**
     * Platform-specific sub-class must implement.
     */
    protected abstract void emit(int aLevel, String aTag, String aMsg,
                                                    Throwable aException);
}
