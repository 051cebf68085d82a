package com.ixmerex.test;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Makes the host act as a device does for an app that targets SDK 29: a text toast comes with its
 * view, which Robolectric's own ShadowToast leaves out.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    /**
     * TestList's error toast sets a background on getView(), which needs this view to exist.
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // The resource overload goes through the text one, so both kinds of toast get a view.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
