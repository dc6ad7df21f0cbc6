package com.pelvazo.rockingthedaisies;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
