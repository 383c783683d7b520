// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here): carries the targeting keywords of one request.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One ad request, built with {@link Builder}.
 */
public class AdRequest {

    private final Set<String> keywords;

    AdRequest(Builder builder) {
        this.keywords = Collections.unmodifiableSet(new LinkedHashSet<>(builder.keywords));
    }

    /** The keywords added to the builder, in the order they were added. */
    public Set<String> getKeywords() {
        return keywords;
    }

    public static class Builder {

        private final Set<String> keywords = new LinkedHashSet<>();

        /** Adds a targeting keyword; a keyword added twice is kept once. */
        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
