package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextActivityNotification;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;

/**
 * Turns each activity notification event into one Info built from the notification's status,
 * accuracy and time stamp. Events of any other type produce no callback.
 */
final class b
  implements SContextListener
{
  private SmotionActivityNotification a;
  private final SmotionActivityNotification.ChangeListener b;
  
  b(SmotionActivityNotification notification, SmotionActivityNotification.ChangeListener listener)
  {
    this.a = notification;
    this.b = listener;
  }
  
  public final void onSContextChanged(SContextEvent event)
  {
    if (event.scontext.getType() == SContext.TYPE_ACTIVITY_NOTIFICATION)
    {
      SContextActivityNotification notificationContext = event.getActivityNotificationContext();
      int status = notificationContext.getStatus();
      int accuracy = notificationContext.getAccuracy();
      long timeStamp = notificationContext.getTimeStamp();
      SmotionActivityNotification.Info info = SmotionActivityNotification.access$1700(this.a, timeStamp, status, accuracy);
      this.b.onChanged(info);
    }
  }
}
