/*
 * Holds the user-visible text for the club screens as public static fields that other code reads
 * directly. The field initializers set the defaults. When the class is initialized, a static block
 * reads the "cobrand" property and, for one specific value, overwrites many of the fields with
 * other text. Several fields are format patterns whose %s and %d slots callers fill, so changing a
 * placeholder changes which arguments callers must pass. Only fullDescription is final; any code
 * can reassign the others.
 */
package com.lanbedex.club.text;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.UiStrings;

/**
 * User-visible strings used by the club module.
 */
public final class ClubStrings extends UiStrings {
	public static String intro = "Instantly watch new releases on your Telnova phone or tablet.";
	public static String noDownloadsLine = "- No downloads required";
	public static String commercialFreeLine = "- Commercial-free";
	public static String pauseResumeLine = "- Pause & Resume later";
	public static String rentWithoutSubscriptionLine = "- Rent movies without a subscription";
	public static String clubDiscountLine = "- Get discounts with a Club membership";
	public static String versionFormat = "%s Version %s" + "\n" + "Powered by Vidspark, Inc.";
	public static String clubTitle = "Vidspark Club Movies";
	/**
	 * Its %d slot needs an integer argument.
	 */
	public static String copyrightFormat =
			"Copyright 2009-%d Vidspark, Inc. All Rights Reserved." + "\n"
			+ "Vidspark and Vidspark Movies are trademarks or registered trademarks of Vidspark, Inc.";
	public static String clubName = "Vidspark Movie Club";
	public static String phoneNumberError =
			"A valid phone number must be entered for link to occur.  Phone number should be 10 digits in length.";
	public static String linkDeviceError = "";
	public static String timeZoneCheckTitle = "Time Zone Check";
	public static String timeZoneError =
			"Sorry you are currently not in a supported US timezone.  " +
			"A valid timezone is require to proceed.";
	public static String joinClubLabel = "Join the Movie Club";
	public static String descriptionText =
			"Instantly watch movies on your computer, phone or web TV." + "\n"
			+ "- No downloads required" + "\n"
			+ "- Commercial-free" + "\n"
			+ "- Pause & Resume between devices" + "\n"
			+ "- Rent movies without a subscription" + "\n"
			+ "- Get discounts with a Club membership" + "\n" + "\n"
			+ "%s Version %s" + "\n"
			+ "Copyright 2009-%d Vidspark, Inc. All Rights Reserved." + "\n"
			+ "Vidspark is a trademark of Vidspark, Inc.";
	public static String appName = "Vidspark Movies";
	public static String clubSlogan = "The Vidspark Movie Club!";
	/**
	 * The default ends with a %s slot after a blank line, but the cobrand replacement has no slot.
	 */
	public static String planChangeMessage = "Changing an existing Club plan will take effect immediately (you will be charged and receive new credits)."
			+ "\n" + "\n" + "%s";
	public static String monthlyPlanChangeTitle = "Monthly Plan Change";
	private static String passCodeIntro = "Thank you for your interest in Vidspark Movies. In order to complete the purchase process, please validate your phone number below:";
	public static String passCodePrefix = "pass code: ";
	public static String movieAppPrefix = "This is your Movies App ";
	/**
	 * Built once from the default prefixes, so reassigning movieAppPrefix later does not change
	 * it. Its %s takes the pass code.
	 */
	private static String passCodeMessage = movieAppPrefix + passCodePrefix + "%s." + "\n"
			+ "You may need to enter this in the Movie App to complete your purchase." + "\n"
			+ "Thanks for using Movies on Telnova!";
	public static String paymentErrorFormat = "Unable to process payment with Telnova for phone number %s" + "\n" + "Error: %s";
	public static String smsNotice = "";
	public static String verifyingPurchase = "Verifying your purchase ...";
	public static String bufferingMessage = "Buffering ...";
	public static final String fullDescription = intro + "\n" + noDownloadsLine + "\n" + commercialFreeLine + "\n" + pauseResumeLine +
			"\n" + rentWithoutSubscriptionLine + "\n" + clubDiscountLine + "\n" + "\n" + versionFormat + "\n" + copyrightFormat + "\n";

	// Cobranded builds replace several of the defaults above.
	static {
		// Read once, when the class is initialized, so later property changes do not reach these
		// strings.
		final String cobrand = AppProperties.getInstance().getRequired("cobrand");
		if (cobrand != null && "ATT".equals(cobrand)) {
			// Built from the line fields, which still hold their defaults at this point, with a
			// terms line appended.
			descriptionText = intro + "\n" + noDownloadsLine + "\n" + commercialFreeLine + "\n" + pauseResumeLine + "\n"
					+ rentWithoutSubscriptionLine + "\n" + clubDiscountLine + "\n" + "\n" + versionFormat + "\n" + copyrightFormat + "\n"
					+ "Click here to view Vidspark Terms of Service";
			appName = "Movies";
			monthlyPlanChangeTitle = "Change Movies Club Plan";
			clubSlogan = "The Movies Club!";
			planChangeMessage = "Changing an existing Club plan will take effect immediately (you will be charged and receive new credits)."
					+ "\n" + "\n"	+ "Canceling your Club plan will discontinue monthly charges on your Telnova bill." + "\n" + "\n"
					+ "When Changing or Canceling, any existing credits will expire 1 month from the original purchase date.";
			// The pass code SMS follows the text below, so it is recognised by its lower-case "app".
			movieAppPrefix = "This is your Movies app ";
			// A full literal is needed here: the default passCodeMessage was built from the old
			// prefix during initialization, so reassigning movieAppPrefix alone would not change
			// it.
			passCodeMessage = "This is your Movies app pass code: %s." + "\n" + "\n"
				+ "You may need to enter this in the Movie app to complete your purchase." + "\n" + "\n"
				+ "Thanks for using Movies on Telnova!";
			passCodeIntro = "Thank you for your interest in Movies. In order to complete the purchase process, please validate your phone number below:";
			joinClubLabel = "Join the Movies Club";
			clubTitle = "Club Movies";
			clubName = "Movies Club";
			phoneNumberError = "A valid Telnova phone number must be entered for Telnova link to occur.  Phone number should be 10 digits in length.";
			linkDeviceError = "Your device must be linked to a Telnova account in order to perform this action.  " +
				"Please continue if you wish to link this device to your Telnova account or insert a valid Telnova " +
				"sim and try again.";
			smsNotice = "An SMS will be sent to your phone to confirm your account." + "\n" + "Msg&Data rates may apply.";
		}
	}
}
