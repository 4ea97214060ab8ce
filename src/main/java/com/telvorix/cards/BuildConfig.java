package com.telvorix.cards;

public final class BuildConfig {
}
