/*
 * Single-method callback through which an operation hands back its result, possibly later.
 */
package com.kb.android.toolkit.callback;

public interface ResultCallback<Result> {
    void onResult(Result result);
}
