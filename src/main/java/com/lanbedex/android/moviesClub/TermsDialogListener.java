package com.lanbedex.android.moviesClub;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;

final class TermsDialogListener implements ResultListener {

    private AndroidMoviesClubApp app;
    
    TermsDialogListener(AndroidMoviesClubApp app) {
        this.app = app;
    }
    
    @Override
    public final void onResult(Dialog2 source, int resultCode) {
        // Code 1 finishes the top activity through shutdown, and code 2 passes a null message to
        // quit. Other codes are ignored.
        switch (resultCode) {
        case 1:
        	app.shutdown();
            break;
        case 2:
            MoviesAppBase.getInstance2().quit(null);
            break;
        default:
            // Nothing.
        }
    }

}
