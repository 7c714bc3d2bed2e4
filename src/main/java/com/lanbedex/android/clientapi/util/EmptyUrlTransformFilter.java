package com.lanbedex.android.clientapi.util;

import android.text.util.Linkify;

import java.util.regex.Matcher;

/**
 * A filter used in Linkify by the DialogBuilder that turns every matched url
 * into an empty string.
 */
final class EmptyUrlTransformFilter implements Linkify.TransformFilter {
    @Override
    public final String transformUrl(Matcher matcher, String url) {
        // Linkify prepends the scheme to this result, so every link target becomes just the
        // scheme.
        return "";
    }
}
