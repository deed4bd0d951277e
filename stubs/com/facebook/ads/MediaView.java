// Stand-in for the Facebook Audience Network SDK (see README): not the real SDK.
// Draws one solid dark blue-grey rectangle.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF455A64);
    }
}
