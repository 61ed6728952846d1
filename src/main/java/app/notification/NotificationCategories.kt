package app.notification

import android.app.PendingIntent
import android.content.Intent
import com.sailthru.mobile.R
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.NotificationConfig

/**
 * Registers fixed notification categories, each keyed by its st_cat_ id.
 */
class NotificationCategories {
    /**
     * One shared intent serves every negative action (No, Decline). Positive actions pass null.
     */
    val negativeIntent = Intent()
    fun registerCategories(notificationConfig: NotificationConfig) {
        // category is reassigned for each new category, and each is added to the config before the
        // next assignment.
        var category = NotificationCategory("st_cat_yes_no")
        // Two-button categories list the positive action first. Every action uses
        // FLAG_UPDATE_CURRENT, so an existing matching PendingIntent keeps its identity but takes
        // the new extras.
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Yes", null, PendingIntent.FLAG_UPDATE_CURRENT)
                .addAction(R.drawable.st_bg_notification, "No", negativeIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_accept_decline")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Accept", null, PendingIntent.FLAG_UPDATE_CURRENT)
                .addAction(R.drawable.st_bg_notification, "Decline", negativeIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // From here on, each category carries a single labelled action with a null intent.
        category = NotificationCategory("st_cat_learn_more")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Learn More", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_next_step")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Next Step", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_view")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "View", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_shop_now")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Shop Now", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_add")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Add", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_watch")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Watch", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_subscribe")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Subscribe", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_share")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Share", null, PendingIntent.FLAG_UPDATE_CURRENT))

        category = NotificationCategory("st_cat_continue")
        notificationConfig.addCategory(category.addAction(R.drawable.st_bg_notification, "Continue", null, PendingIntent.FLAG_UPDATE_CURRENT))
    }
}
