// Stand-in for AndroidAutoSize (not served by any registry here): only the interface this app implements. It states a
// screen's design size; no density rescaling runs here, so nothing reads it.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
