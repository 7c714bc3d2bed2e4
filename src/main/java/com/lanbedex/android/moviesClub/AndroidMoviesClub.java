/*
 * Application entry point that creates and registers the app-wide AndroidMoviesClubApp at startup
 * and shows message dialogs for the shared code. A message dialog is built in place on the top
 * activity when an attached screen is present. Otherwise it is handed to MoviesClubDialogActivity
 * through an Intent whose extras carry every dialog field. Links in the message are enabled only
 * when a view URL is given and the enable_linkify property allows it.
 */
package com.lanbedex.android.moviesClub;

import android.app.AlertDialog;
import android.content.Intent;

import com.lanbedex.android.clientapi.DialogCallback;
import com.lanbedex.android.clientapi.NativeApplication;
import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.android.clientapi.util.DialogBuilder;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.android.moviesClub.activity.MoviesClubDialogActivity;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.presenter.BasePresenter;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

public class AndroidMoviesClub extends NativeApplication {

    /**
     * Created in onCreate; the same object is published through BaseApp.setInstance.
     */
    private AndroidMoviesClubApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is registered before initialize() runs, so lookups through BaseApp
        // during initialization find it.
        app = new AndroidMoviesClubApp(this);

        BaseApp.setInstance(app);
        app.initialize();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public final AlertDialog showLinkifiedDialog(BaseActivity activity, String title, int iconId, String message,
            String positiveButtonLabel, String negativeButtonLabel, String neutralButtonLabel,
            String checkboxLabel, DialogCallback callback, ResourcesBean resources, String viewUrl,
            String viewUrlDisplay) {
        // createDialog builds the dialog from the labels and callback; this method only adds links
        // afterward and returns it.
        AlertDialog alertDialog = createDialog(activity, title, iconId, message, positiveButtonLabel,
                negativeButtonLabel, neutralButtonLabel, checkboxLabel, callback, resources);
        // The property defaults to true, so linkify stays on unless it is set false; a null
        // viewUrl always skips it.
        if (viewUrl != null && AppProperties.getInstance().getBoolean("enable_linkify", true)) {
            DialogBuilder.addLinks(alertDialog, viewUrl, viewUrlDisplay);
        }
        return alertDialog;
    }

    // Shows the dialog directly on the top activity when possible, otherwise through MoviesClubDialogActivity.
    public final Dialog2 showMessageDialog(String title, int iconId, String message, String positiveButtonLabel,
            String negativeButtonLabel, String neutralButtonLabel, String checkboxText, ResultListener resultListener,
            ResourcesBean resources, String viewUrl, String viewUrlDisplay) {
        BaseActivity activity = getTopActivity();
        BasePresenter screen = BaseApp.getInstance().getCurrentScreen();

        // All four checks are needed: no screen, a detached screen, no top activity or a finishing
        // activity each sends the dialog to the separate activity instead.
        if (screen != null && screen.isAttached() && (activity != null) && !activity.isFinishing()) {
            // The returned AlertDialog is not kept; wrapping the ResultListener in DialogCallback
            // is what lets button results reach it.
            showLinkifiedDialog(activity, title, iconId, message, positiveButtonLabel,
                    negativeButtonLabel, neutralButtonLabel, checkboxText, new DialogCallback(resultListener),
                    resources, viewUrl, viewUrlDisplay);
        } else {
            // Built from the Application context; every extra key carries the DialogActivity
            // prefix, and null labels or URLs are put as they are.
            Intent i = new Intent(this, MoviesClubDialogActivity.class);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.title", title);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.icon_id", iconId);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.message", message);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.positive_button_label", positiveButtonLabel);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.neutral_button_label", neutralButtonLabel);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.negative_button_label", negativeButtonLabel);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.check_box_label", checkboxText);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.viewurl", viewUrl);
            i.putExtra("com.lanbedex.android.clientapi.activity.DialogActivity.viewurldisplay", viewUrlDisplay);

            // The listener and resources go through launchDialogActivity rather than the Intent
            // extras.
            launchDialogActivity(resultListener, resources, i);
        }
        // Neither path produces a Dialog2, so callers receive null in both cases.
        return null;
    }
}
