// Stand-in for the Play In-App Review API.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    /**
     * Context is ignored; Play Core uses it.
     */
    public static ReviewManager create(Context context) { return new ReviewManager(); }
}
