/*
 * Shows the service agreement. For the ATT cobrand, param 49 of action 2 records that the terms
 * were shown and stores a birthdate string built from the view's fields. It then broadcasts 95 and
 * dismisses the loading indicator; every other action goes to super.layout.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.message.Message2;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.InfoSource;

public final class TermsOfServiceController extends BaseController {

	/**
	 * Preference section shared by both preferences written below, named from "TOS-" and the app
	 * name, and public.
	 */
	public static final String tosPreferenceSection = "TOS-" + ClubStrings.appName;

	public TermsOfServiceController() {
		super("terms_of_service", "Service Agreement");
	}

	@Override
	public final void layout(View2 view, int action, int param) {
		final int VIEW = 2;
		if (VIEW == action) {
			switch (param) {
				case 49: {
					String buildFlavor = AppProperties.getInstance().getRequired("cobrand");
					if (buildFlavor != null && "ATT".equals(buildFlavor)) {
						PrefUtil.setBooleanPreference(tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.has_displayed_tos", true);
						InfoSource source = (InfoSource)view;
						String year = source.getRating();
						String day = source.getName();
						String month = source.getCode();
						// The parts are joined as year-month-day followed by 00:00:00, taken as
						// the view returns them, with no padding or validation.
						String dateString = new String(year + "-" + month + "-" + day + " 00:00:00");
						PrefUtil.setStringPreference(tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", dateString);
						Message2.broadcast(95);
						dismissLoading();
						return;
					}
				}
				// Other cobrands leave the switch here and still reach super.layout.
				break;
				default:
					// do nothing
			}
		}
		super.layout(view, action, param);
	}
}
