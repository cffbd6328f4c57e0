package com.lorvavia.custom_views.autoimageslider.IndicatorView.animation.type;

/**
 * How the slider's page dots animate.
 */
public enum IndicatorAnimationType {
    WORM, SLIDE
}
