/*
 * Impression kinds; MessageStream posts the constant's name as type.
 */
package com.sailthru.mobile.sdk.enums

enum class ImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW,
    IMPRESSION_TYPE_DETAIL_VIEW
}
