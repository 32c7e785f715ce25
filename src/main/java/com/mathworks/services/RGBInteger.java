package com.mathworks.services;

/**
 * An integer holding an RGB colour, so that colour preferences are saved with their own type.
 */
class RGBInteger {
    private int fValue;

    public RGBInteger(int value) {
        fValue = value;
    }

    public int intValue() {
        return fValue;
    }
}
