package com.telvorix.ads;

public final class BuildConfig {
}
