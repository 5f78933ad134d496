package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Review (a store service, not served here): a request is granted at once, and
 * a launched flow completes as the user closes it. flowsLaunched counts the flows shown.
 */
public class ReviewManagerFactory {
    public static int flowsLaunched = 0;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Task<ReviewInfo> task = new Task<>();
                // Granted at once here; Play's request completes later and can fail.
                task.setResult(new ReviewInfo());
                return task;
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Task<Void> task = new Task<>();
                synchronized (ReviewManagerFactory.class) {
                    flowsLaunched++;
                }
                task.setResult(null);
                return task;
            }
        };
    }
}
