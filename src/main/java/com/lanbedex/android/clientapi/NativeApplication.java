/*
 * Initialises the platform when the process starts and keeps an ordered list of live activities,
 * newest last, maintained by registerActivity and unregisterActivity. That list supplies the top
 * activity for finishing and for hosting dialogs. Alerts are built either on a given activity
 * through DialogBuilder, or in a separate DialogActivity started from this context. In the second
 * case the result listener travels through the static BaseActivity.viewListeners map under an
 * integer key carried in the intent.
 */
package com.lanbedex.android.clientapi;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.android.clientapi.activity.DialogActivity;
import com.lanbedex.android.clientapi.listener.DialogController;
import com.lanbedex.android.clientapi.util.DialogBuilder;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.app.base.view.ResultListener;

import java.util.ArrayList;

/**
 * The application: it sets up the platform and keeps the open activities, the last created on
 * top, so dialogs can be shown over the top one and the activities finished together.
 */
public class NativeApplication extends Application {
    private static final String DIALOG = "com.lanbedex.android.clientapi.activity.DialogActivity.";

    /**
     * Holds each activity at most once, in order of its last registration.
     */
    private final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity of the process is created, so the platform
        // is initialised by the time activities use it.
        AndroidPlatform.init(this);
    }

    public final void registerActivity(BaseActivity activity) {
        // Removing first keeps duplicates out: registering an activity that is already listed
        // moves it to the end, which makes it the top.
        activities.remove(activity);
        activities.add(activity);
    }

    public final void unregisterActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created activity that is still open, or null.
     */
    public final BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public final void finishAllActivities() {
        // Iterates a copy, so the loop is unaffected if finishing an activity leads to
        // unregisterActivity changing the list.
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            activity.finish();
        }
    }

    public final void finishTopActivity() {
        BaseActivity activity = getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public final void finishCurrentActivity() {
        // Same as finishTopActivity; with no registered activity, nothing happens.
        finishTopActivity();
    }

    public final String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info gives an empty version string rather than an exception.
            return "";
        }
    }

    /**
     * Shows an alert on the activity; the callback gets the button pressed, a cancel and the check
     * box. Labels that are null give no button, and no check box.
     */
    public final AlertDialog createDialog(BaseActivity activity, String title, int iconId, String message,
            String positiveButtonLabel, String negativeButtonLabel, String neutralButtonLabel,
            String checkboxLabel, DialogCallback callback, ResourcesBean resources) {
        DialogBuilder builder = new DialogBuilder(activity, resources);
        builder.setTitle(title);
        // An id of zero or below leaves the dialog without an icon.
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        builder.setMessage(message);
        if (checkboxLabel != null) {
            builder.setCheckBox(checkboxLabel, callback);
        }
        if (positiveButtonLabel != null) {
            builder.setPositiveButton(positiveButtonLabel, callback);
        }
        if (negativeButtonLabel != null) {
            builder.setNegativeButton(negativeButtonLabel, callback);
        }
        if (neutralButtonLabel != null) {
            builder.setNeutralButton(neutralButtonLabel, callback);
        }
        // One callback object serves every button, the check box and cancelling.
        builder.setOnCancelListener(callback);
        AlertDialog dialog = builder.create();
        // The activity is handed the dialog before it is shown.
        activity.setDialog(dialog);
        dialog.show();
        // Styling comes after show, when the dialog's views have been built.
        builder.applyStyle(dialog);
        return dialog;
    }

    /**
     * Shows the alert in a DialogActivity of its own, for when no activity can hold it.
     */
    public final void showDialogActivity(String title, int iconId, String message, String positiveButtonLabel,
            String negativeButtonLabel, String neutralButtonLabel, String checkboxLabel,
            ResultListener listener, ResourcesBean resources) {
        Intent intent = new Intent(this, DialogActivity.class);
        // Each extra key is the DIALOG prefix plus a field name; null labels are still put, as
        // null extras.
        intent.putExtra(DIALOG + "title", title);
        intent.putExtra(DIALOG + "icon_id", iconId);
        intent.putExtra(DIALOG + "message", message);
        intent.putExtra(DIALOG + "positive_button_label", positiveButtonLabel);
        intent.putExtra(DIALOG + "negative_button_label", negativeButtonLabel);
        intent.putExtra(DIALOG + "neutral_button_label", neutralButtonLabel);
        intent.putExtra(DIALOG + "check_box_label", checkboxLabel);
        launchDialogActivity(listener, resources, intent);
    }

    /**
     * Starts the dialog activity of the intent, handing it the listener for its result.
     */
    public final void launchDialogActivity(ResultListener listener, ResourcesBean resources, Intent intent) {
        DialogController controller = new DialogController(listener);
        // The controller's identity hash is the key by which the started activity finds the
        // controller in viewListeners; the entry stays in that static map until removed.
        int key = System.identityHashCode(controller);
        BaseActivity.viewListeners.put(key, controller);
        intent.putExtra("com.lanbedex.android.clientapi.activity.BaseActivity.BaseViewListenerKey", key);
        intent.putExtra(DIALOG + "resources_bean", resources);
        // Starting an activity from the application rather than from an activity requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
