package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContextActivityNotification;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;

/**
 * Turns each type 27 event into one Info built from the notification's status, accuracy and time
 * stamp. Events of any other type produce no callback.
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
    int type = event.scontext.getType();
    if (type == 27)
    {
      SContextActivityNotification notificationContext = event.getActivityNotificationContext();
      int status = notificationContext.getStatus();
      int accuracy = notificationContext.getAccuracy();
      long timeStamp = notificationContext.getTimeStamp();
      SmotionActivityNotification.Info info = SmotionActivityNotification.access$1700(this.a, timeStamp, status, accuracy);
      SmotionActivityNotification.ChangeListener listener = this.b;
      listener.onChanged(info);
    }
  }
}
