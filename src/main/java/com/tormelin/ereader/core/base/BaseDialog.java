/*
 * Base dialog whose subclasses supply a layout id and an optional setup hook. It runs on a window
 * with no title and a transparent background.
 */
package com.tormelin.ereader.core.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's dialogs: onCreate hands over to onCreateDialog, which sets getContentViewResId() as the content
 * and then calls setupDialog with it.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract int getContentViewResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before onCreateDialog sets the content, since the window
        // refuses feature requests after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Dialog.onCreate runs on the first show(), not at construction, so the content view and
        // setupDialog only happen from then on.
        onCreateDialog(savedInstanceState);
    }

    public void onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's layout parameters from XML are
        // not applied.
        View contentView = LayoutInflater.from(getContext()).inflate(getContentViewResId(), null);
        setContentView(contentView);
        // setupDialog receives the inflated root to look up and wire its views; the base version
        // does nothing.
        setupDialog(contentView);
    }

    public void setupDialog(View contentView) {
    }
}
