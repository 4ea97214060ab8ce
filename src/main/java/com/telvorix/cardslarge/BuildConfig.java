package com.telvorix.cardslarge;

public final class BuildConfig {
}
