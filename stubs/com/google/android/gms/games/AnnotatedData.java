// Stand-in for Google Play Games (not served, and not rebuilt): loaded data, null when there is none.
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
