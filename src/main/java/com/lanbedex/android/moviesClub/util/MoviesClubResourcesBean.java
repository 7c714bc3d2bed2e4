/*
 * Fills the inherited ResourcesBean button and message styling fields with this app's dimension,
 * style, color and drawable resource ids; only the button text color comes from the framework's
 * android.R.
 */
package com.lanbedex.android.moviesClub.util;

import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.android.moviesClub.att.R;

public class MoviesClubResourcesBean extends ResourcesBean {

    public MoviesClubResourcesBean() {
        paddingSize = R.dimen.btn_padding;
        marginSize = R.dimen.btn_margin;
        minWidth = R.dimen.btn_min_width;
        minHeight = R.dimen.btn_min_height;
        buttonTextAppearance = R.style.ButtonText;
        buttonTextColor = android.R.color.white;
        shadowColor = R.color.button_text_shadow;
        backgroundResource = R.drawable.generic_button;

        messageTextAppearance = R.style.Small;

    }
}
