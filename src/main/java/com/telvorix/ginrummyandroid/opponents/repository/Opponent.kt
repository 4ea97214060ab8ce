/*
 * Holds one opponent's id, name, avatar resource id and rating, and can be passed between Android
 * components as a Parcelable or a Serializable. The parcel constructor reads fields in the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.telvorix.ginrummyandroid.opponents.repository

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class Opponent(
    val id: Int,
    val name: String,
    val avatar: Int,
    val rating: Int
) : Parcelable, Serializable {

    /**
     * Reads must follow writeToParcel's order (int, string, int, int), and a null name becomes an
     * empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()
    )

    fun getNameWithRating(): String {
        return "$name - $rating"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(avatar)
        parcel.writeInt(rating)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Opponent> {
        override fun createFromParcel(parcel: Parcel): Opponent {
            return Opponent(parcel)
        }

        override fun newArray(size: Int): Array<Opponent?> {
            return arrayOfNulls(size)
        }
    }

}
