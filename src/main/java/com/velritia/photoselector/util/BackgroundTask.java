package com.velritia.photoselector.util;

import android.os.AsyncTask;

/**
 * Work done off the main thread, with its result handed back on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
