package com.telvorix.ginrummy;

public final class BuildConfig {
}
