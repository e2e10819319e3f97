package com.brirolor.uhome.merchant;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
