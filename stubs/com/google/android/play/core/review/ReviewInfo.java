// Stand-in for the Play In-App Review API.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}
