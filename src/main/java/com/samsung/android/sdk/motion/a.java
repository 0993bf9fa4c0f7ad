package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextActivityBatch;
import android.hardware.scontext.SContextActivityTracker;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;

/**
 * Forwards SContext events to the ChangeListener as Info arrays. Activity tracker events are read
 * through the tracker context and activity batch events through the batch context. Other types are
 * ignored.
 */
final class a
  implements SContextListener
{
  private SmotionActivity a;
  private final SmotionActivity.ChangeListener b;
  
  a(SmotionActivity activity, SmotionActivity.ChangeListener listener)
  {
    this.a = activity;
    this.b = listener;
  }
  
  public final void onSContextChanged(SContextEvent event)
  {
    SContext scontext = event.scontext;
    if (scontext.getType() == SContext.TYPE_ACTIVITY_TRACKER)
    {
      SContextActivityTracker tracker = event.getActivityTrackerContext();
      int status = tracker.getStatus();
      int accuracy = tracker.getAccuracy();
      long timeStamp = tracker.getTimeStamp();
      // The single reading is stored on the activity before onChanged runs, so the stored value is
      // already current during the callback.
      this.a.a = SmotionActivity.access$1800(this.a, timeStamp, status, accuracy);
      SmotionActivity.Info[] infos = new SmotionActivity.Info[] { this.a.a };
      this.b.onChanged(1, infos);
      if (!this.a.i)
      {
        SmotionActivity.access$2100(this.a, true);
      }
      SmotionActivity.access$2500(this.a, true);
    }
    else if (scontext.getType() == SContext.TYPE_ACTIVITY_BATCH)
    {
      SContextActivityBatch batch = event.getActivityBatchContext();
      int[] statuses = batch.getStatus();
      int[] accuracies = batch.getAccuracy();
      long[] timeStamps = batch.getTimeStamp();
      // Index of the first entry newer than the stored time stamp; the array length if there is none
      int start = statuses.length;
      int length = statuses.length;
      int n = 0;
      while (n < length)
      {
        if (timeStamps[n] > this.a.c)
        {
          start = n;
          break;
        }
        n += 1;
      }
      // Entries from start to the end are reported in order. For example, time stamps {5, 9, 12}
      // with a stored stamp of 8 give start 1 and count 2. Empty arrays give an empty Info array.
      int count = statuses.length - start;
      SmotionActivity.Info[] infos = new SmotionActivity.Info[count];
      int j = 0;
      while (j < count)
      {
        // The three arrays are read in parallel, so the accuracy and time stamp arrays must be at
        // least as long as the status array.
        infos[j] = SmotionActivity.access$1800(this.a, timeStamps[(j + start)], statuses[(j + start)], accuracies[(j + start)]);
        j += 1;
      }
      this.b.onChanged(2, infos);
    }
  }
}
