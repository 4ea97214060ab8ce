package com.telvorix.androidgamesdk;

public final class BuildConfig {
}
