/*
 * Checks that registerBody form-encodes its fields: '+' becomes %2B, '@' %40, '&' %26 and a space
 * '+'. Each value is sent twice, and true sends emailnews=1.
 */
package com.lanbedex.api.requests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The register body escapes the e-mail address and password it sends. */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest {
    @Test
    public void registerBodyEscapesItsFields() {
        assertEquals("action=register&email=ann%2Bmovies%40example.org&confirmemail=ann%2Bmovies%40example.org"
                + "&password1=p%26w+1&password2=p%26w+1&emailnews=1", UrlFactory.registerBody("ann+movies@example.org", "p&w 1", true));
    }
}
