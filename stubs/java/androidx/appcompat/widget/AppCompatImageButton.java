// Stand-in for AndroidX AppCompat's AppCompatImageButton: a plain ImageButton, inflatable from layout XML.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {
  public AppCompatImageButton(Context context) { super(context); }
  public AppCompatImageButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
