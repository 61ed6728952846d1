/*
 * Holds one stream message, built from API JSON or a Parcel and written back to a Parcel so it can
 * travel in intent extras.
 */
package com.sailthru.mobile.sdk.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A message of the stream, as the API gives it. url is the page a message may have.
 */
class Message(
    val messageID: String,
    val title: String?,
    val text: String?,
    val imageURL: String?,
    val url: String?,
    var isRead: Boolean
) : Parcelable {

    /**
     * Only id is required, as getString throws JSONException without it; absent optional fields
     * become null and an absent is_read becomes false.
     */
    constructor(json: JSONObject) : this(json.getString("id"), json.optString("title", null), json.optString("text", null),
            json.optString("image_url", null), json.optString("url", null), json.optBoolean("is_read"))

    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readInt() == 1)

    /**
     * Write order must match the private Parcel constructor's read order field for field; isRead
     * travels as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(messageID)
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(imageURL)
        dest.writeString(url)
        dest.writeInt(if (isRead) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message = Message(parcel)
            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
        }
    }
}
