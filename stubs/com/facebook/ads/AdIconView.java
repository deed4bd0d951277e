// Stand-in for the Facebook Audience Network SDK (see README): not the real SDK.
// Draws one solid orange square.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFF9800);
    }
}
