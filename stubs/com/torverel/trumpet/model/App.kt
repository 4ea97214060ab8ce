// Stand-in for the maker's cross-promotion SDK app description.
package com.torverel.trumpet.model

data class App(
    val name: String,
    val packageName: String,
    val adsRemoved: Boolean,
    val country: String,
    val language: String
)
