/*
 * Builds one pedometer Info from each pedometer SContext event and passes it to the change
 * listener; events of other types produce no callback. Each Info gets the local nanoTime,
 * cumulative distance, calorie and speed, seven cumulative step counts keyed 0 to 6, and a
 * remapped step status.
 */
package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextPedometer;

final class d
  implements SContextListener
{
  private SmotionPedometer a;
  private final SmotionPedometer.ChangeListener b;
  
  d(SmotionPedometer pedometer, SmotionPedometer.ChangeListener listener)
  {
    this.a = pedometer;
    this.b = listener;
  }
  
  public final void onSContextChanged(SContextEvent event)
  {
    if (event.scontext.getType() == SContext.TYPE_PEDOMETER)
    {
      SmotionPedometer.Info info = new SmotionPedometer.Info();
      // The stamp comes from the local monotonic clock when the event arrives, not from the event
      // itself.
      long nanoTime = System.nanoTime();
      SContextPedometer pedometerContext = event.getPedometerContext();
      info.l = nanoTime;
      info.i = pedometerContext.getCumulativeDistance();
      info.j = pedometerContext.getCumulativeCalorie();
      info.h = pedometerContext.getSpeed();
      // Each count is passed with its own key, and the keys do not follow call order: run down is
      // 5, walk up is 1.
      SmotionPedometer.Info.access$1800(info, 0, pedometerContext.getCumulativeTotalStepCount());
      SmotionPedometer.Info.access$1800(info, 5, pedometerContext.getCumulativeRunDownStepCount());
      SmotionPedometer.Info.access$1800(info, 4, pedometerContext.getCumulativeRunUpStepCount());
      SmotionPedometer.Info.access$1800(info, 6, pedometerContext.getCumulativeRunStepCount());
      SmotionPedometer.Info.access$1800(info, 2, pedometerContext.getCumulativeWalkDownStepCount());
      SmotionPedometer.Info.access$1800(info, 1, pedometerContext.getCumulativeWalkUpStepCount());
      SmotionPedometer.Info.access$1800(info, 3, pedometerContext.getCumulativeWalkStepCount());
      // Map the SContext step status to the pedometer's step status
      int stepStatus;
      // Codes 4, 6, 7, 8 and 9 become 6, 1, 2, 4 and 5; -1, 0 and 3 pass through unchanged; any
      // other code, such as 1, becomes -1.
      switch (pedometerContext.getStepStatus())
      {
      case -1: 
        stepStatus = -1;
        break;
      case 0: 
        stepStatus = 0;
        break;
      case 3: 
        stepStatus = 3;
        break;
      case 4: 
        stepStatus = 6;
        break;
      case 6: 
        stepStatus = 1;
        break;
      case 7: 
        stepStatus = 2;
        break;
      case 8: 
        stepStatus = 4;
        break;
      case 9: 
        stepStatus = 5;
        break;
      default: 
        stepStatus = -1;
        break;
      }
      info.k = stepStatus;
      // The pedometer already holds this Info when the listener runs.
      this.a.a = info;
      SmotionPedometer.access$1900(this.a, true);
      this.b.onChanged(info);
      SmotionPedometer.access$2100(this.a, true);
    }
  }
}
