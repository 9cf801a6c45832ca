// Stand-in for AndroidX Fragment's DialogFragment: the platform DialogFragment plus requireActivity().
// Show it with an activity's getFragmentManager().
package androidx.fragment.app;

import android.app.Activity;

@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {
  public final Activity requireActivity() {
    Activity a = getActivity();
    if (a == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
    return a;
  }
}
