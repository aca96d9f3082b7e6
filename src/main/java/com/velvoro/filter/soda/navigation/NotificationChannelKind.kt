/*
 * Lists notification channels, each keyed by a string resource that serves as both display name
 * and channel id, and reports whether notifications of that kind can reach the user. isEnabled
 * checks the app-wide switch first and, on API 26 and later, also the channel's importance.
 */
package com.velvoro.filter.soda.navigation

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import com.velvoro.filter.soda.R

enum class NotificationChannelKind(private val labelResId: Int) {
  GENERAL(R.string.notification_channel_general);

  fun getName(context: Context) = context.getString(labelResId)

  fun isEnabled(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // For example, if app notifications are on but the channel is set to IMPORTANCE_NONE, this
      // returns false. If the app switch is off, it returns false without reading the channel.
      if (!isNotificationsEnabled(context)) return false
      return isChannelEnabled(context)
    }
    return isNotificationsEnabled(context)
  }

  private fun isNotificationsEnabled(context: Context): Boolean {
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
  }

  @TargetApi(Build.VERSION_CODES.O)
  private fun isChannelEnabled(context: Context): Boolean {
    val manager = NotificationChannelKind.getManager(context)
    // The label from getName doubles as the channel id in this lookup.
    val channel = manager.getNotificationChannel(getName(context))
    return channel.importance != NotificationManager.IMPORTANCE_NONE
  }

  companion object {

    fun cancelAllNotifications(context: Context) {
      getManager(context).cancelAll()
    }

    private fun getManager(context: Context): NotificationManager {
      return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
  }
}
