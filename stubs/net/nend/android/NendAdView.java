/* Stand-in for the nend ad SDK's banner view (an ad service, not rebuilt here): a plain orange View. */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class NendAdView extends View {
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    /**
     * Only paints the view orange, whereas nend fetches and shows a banner.
     */
    public void loadAd() {
        setBackgroundColor(Color.rgb(0xfb, 0x8c, 0x00));
    }
}
