/*
 * Holds the English texts for labels, titles and messages as static fields, which
 * BaseApp.getString and BasePresenter read at the time of use. The fields are not final, so any
 * code may replace a text, and later lookups then show the new value.
 */
package com.lanbedex.app.base;

public class UiStrings {

   // Stores all of the UI strings:
   private static String returnLabel = "Return";
   /**
    * Title of every error dialog that BasePresenter.handleMessage shows, reached through string id
    * 4.
    */
   public static String sorryTitle = "Sorry!";
   public static String errorTitle = "Error";
   public static String okLabel = "OK";
   private static String enterLabel = "Enter";
   public static String cancelLabel = "Cancel";
   private static String yesLabel = "Yes";
   public static String noLabel = "No";
   public static String closeLabel = "Close";
   public static String exitLabel = "Exit";
   public static String acceptLabel = "Accept";
   public static String declineLabel = "Decline";
   private static String dontShowAgainLabel = "Don't show again";
   /**
    * Paired with pleaseWait as title and text by BasePresenter.showOkDialog, through ids 2 and 3.
    */
   public static String loadingPage = "Loading Page";
   public static String pleaseWait = "Please wait ...";
   private static String warningTitle = "Warning";
   public static String noConnectionMessage = "There is no data connection. Please try again later.";
   public static String serverErrorMessage = "Unable to connect to the server. Please try again later.";
   /**
    * handleMessage case 2 replaces the %d with the HTTP status code through the platform's
    * getFormattedString.
    */
   public static String connectionErrorMessage = "An error occurred connecting to the server. Please try again later. Error code: %d";
   public static String appErrorMessage = "An application error occurred. Please try again later.";
   private static String mainDebugMenu = "Main Debug Menu";
   public static String viewClientLog = "View Client Log";
   public static String viewErrorHistory = "View Error History";
   public static String viewDiagnostics = "View Diagnostics";
   public static String viewProperties = "View Properties";
   public static String uploadEverything = "Upload Everything";
   public static String noClientLogMessage = "This build does not have a client log";
   public static String cannotUploadMessage = "Cannot upload because the upload url is not set";
   public static String noErrors = "No errors";
   public static String clearClientLog = "Clear Client Log";
   public static String refresh = "Refresh";
   public static String upload = "Upload";
   public static String debug = "Debug";
   private static String debugExitLabel = "Exit";
   public static String clearPreferences = "Clear Preferences";
   private static String emptyString = "";
}
