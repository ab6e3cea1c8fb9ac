/*
 * A one-method contract through which an implementer is given a Rect of insets.
 */
package com.dorsaria.resultpage;

import android.graphics.Rect;

public interface InsetsAware {
  void setInsets(Rect insets);
}
