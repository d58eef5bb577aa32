package com.velleto.views;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows loaded images with rounded corners of the given radius in pixels.
 */
public class MyRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    public MyRoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
