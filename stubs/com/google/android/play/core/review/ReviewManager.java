// Stand-in for the Play In-App Review API (the flow completes at once, with no UI).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {
    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() { return new Task<>(new ReviewInfo()); }
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) { return new Task<>(null); }
}
