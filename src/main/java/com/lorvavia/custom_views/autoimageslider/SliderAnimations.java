package com.lorvavia.custom_views.autoimageslider;

/**
 * How the slider's pages move from one to the next.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
