// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written from this app's callers:
// gives the layout of a banner page and makes the holder of an inflated page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator<H extends Holder<?>> {
    H createHolder(View itemView);

    int getLayoutId();
}
