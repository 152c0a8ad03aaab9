// Stand-in for the Smart AdServer SDK: an interstitial that shows a placeholder dialog as soon as it loads.
package com.smartadserver.android.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.smartadserver.android.library.ui.SASAdView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SASInterstitialView extends SASAdView {

    private final List<OnStateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<OnStateChangeListener>();

    public SASInterstitialView(Context context) {
        super(context);
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    @Override
    protected void onLoadAnswered() {
        View placeholder = new View(getContext());
        placeholder.setBackgroundColor(0xFF2E7D32);
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyStateChange(2);
            }
        });
        dialog.show();
        notifyStateChange(0);
    }

    private void notifyStateChange(int type) {
        StateChangeEvent event = new StateChangeEvent(type);
        for (OnStateChangeListener listener : stateChangeListeners) {
            listener.onStateChanged(event);
        }
    }
}
