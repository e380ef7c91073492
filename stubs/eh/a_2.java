/* Stand-in for the obfuscated utility class eh.a_2 (outside code, not served by Maven Central). */
package eh;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

public class a_2 {

    /** A dimension of the given TypedValue unit (1 = dp) in pixels, as TypedValue.applyDimension gives it. */
    public static int a(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /** Does nothing. */
    public static void a(Activity activity) {
    }
}
