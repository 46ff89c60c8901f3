package com.telbeza.skillshub.host;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the web engine's layout: a page takes the width it is given and, where its height
 * is left open, lays out two screens tall, and it takes the frame it is laid out in, so that pages
 * scroll and can be printed.
 */
@Implements(WebView.class)
public class PageRenderer extends ShadowWebView {

    @RealObject
    private WebView page;

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED
                ? 2 * page.getResources().getDisplayMetrics().heightPixels
                : View.MeasureSpec.getSize(heightSpec);
        ReflectionHelpers.callInstanceMethod(View.class, page, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                ClassParameter.from(int.class, height));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(Frame.class, page).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface Frame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
