/*
 * Checks the under-17 rule on the exact boundary by recording birth dates relative to today's date
 * and asking SubscriptionController for the result.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.subscription.passcode.SubscriptionController;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored birth date (month 01-12) decides whether the user is under 17 (ads keyword). */
@RunWith(RobolectricTestRunner.class)
public class UnderAgeRuleTest {
    @Test
    public void seventeenIsReachedOnTheBirthdayItself() {
        // Born exactly 17 years before today means the seventeenth birthday is today, so the user
        // is not under age. Born one day later, that birthday is tomorrow, so the user is still 16
        // and under age.
        LocalDate birthday = LocalDate.now().minusYears(17);
        AppDriver.agreedToTerms(birthday + " 00:00:00");
        assertFalse(SubscriptionController.isUnderAge());
        AppDriver.agreedToTerms(birthday.plusDays(1) + " 00:00:00");
        assertTrue(SubscriptionController.isUnderAge());
    }
}
