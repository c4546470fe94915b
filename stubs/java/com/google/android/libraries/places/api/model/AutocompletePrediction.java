// Stand-in for the Places SDK's AutocompletePrediction (the SDK is not served here): one
// suggestion, a place name (primary text) and its address (secondary text); the part that matched
// the query can be styled. Made by the PlacesClient of Places.createClient.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    /** A suggestion for the typed query. */
    public AutocompletePrediction(String primaryText, String secondaryText, String query) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.query = query;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    /** "primary, secondary", e.g. "Riverside Mall, 300 River Road, Riverside". */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        String full = secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText;
        return styled(full, matchStyle);
    }

    /** The text with the first case-insensitive occurrence of the query in the style (none if null). */
    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle == null || query.isEmpty()) {
            return result;
        }
        // Only the first occurrence is styled, while the SDK styles each range the service reports
        // as matched.
        for (int i = 0; i + query.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, query, 0, query.length())) {
                result.setSpan(CharacterStyle.wrap(matchStyle), i, i + query.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return result;
    }
}
