// Stand-in for the Facebook Audience Network SDK (see README): not the real SDK.
// Draws one small solid light-blue square.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        int side = (int) (16 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(side);
        setMinimumHeight(side);
        setBackgroundColor(0xFF4FC3F7);
    }
}
