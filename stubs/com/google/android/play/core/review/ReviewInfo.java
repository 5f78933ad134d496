package com.google.android.play.core.review;

/** Stand-in for Play Review's ReviewInfo: permission for one review flow. */
public class ReviewInfo {
    ReviewInfo() {
    }
}
