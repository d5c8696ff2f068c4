// Stand-in for AndroidAutoSize (not served by any registry here): only the marker this app implements. Screens that
// carry it keep the system density, which is what every screen gets here, since no density rescaling runs.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
