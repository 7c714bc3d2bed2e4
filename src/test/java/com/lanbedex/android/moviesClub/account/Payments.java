/*
 * Holds the card-form filling and the two refusal texts the payment tests expect.
 */
package com.lanbedex.android.moviesClub.account;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

/** Steps the club and payment tests share: the card form filled in and the refusals. */
final class Payments {
    /**
     * REFUSED is what the card form and the plan change show; RENTAL_REFUSED shares its details
     * line but opens with the rental wording.
     */
    static final String REFUSED = "Unable to fetch data from the server.\n\nDetails:\nPayment required (code = 600)";
    static final String RENTAL_REFUSED = "There was an issue in completing the transaction. Please try again later."
            + "\n\nDetails:\nPayment required (code = 600)";

    private Payments() {
    }

    /** Fills every field of the card form that the form checks. */
    static AppDriver card(AppDriver app) {
        app.type(R.id.ccc_first_name, "Kim");
        app.type(R.id.ccc_last_name, "Lane");
        app.type(R.id.ccc_credit_card, "4111111111111111");
        app.type(R.id.ccc_credit_card_security_code, "123");
        // Returns the driver from the last type call, so a caller can chain a click straight after
        // filling the form.
        return app.type(R.id.ccc_zip_code, "94110");
    }
}
