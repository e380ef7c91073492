/* Stand-in for the toast builder library (outside code, not served by Maven Central). */
package bl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds one android.widget.Toast from the calls made before show(): context (and a view of one's own,
 * or null for a text view), style and background colour, text, duration.
 */
public class ToastBuilder {
    private static Context context;
    private static View view;
    private static ToastStyle style;
    private static int color;
    private static String text;
    private static ToastDuration duration;

    public static void setContext(Context context, View view) {
        ToastBuilder.context = context;
        ToastBuilder.view = view;
    }

    public static void setStyle(ToastStyle style, int color) {
        ToastBuilder.style = style;
        ToastBuilder.color = color;
    }

    public static void setText(String text) {
        ToastBuilder.text = text;
    }

    public static void setDuration(ToastDuration duration) {
        ToastBuilder.duration = duration;
    }

    public static void show() {
        View toastView = view;
        if (toastView == null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            toastView = textView;
        }
        if (style == ToastStyle.CUSTOM) {
            toastView.setBackgroundColor(color);
        }
        Toast toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(duration == null ? Toast.LENGTH_SHORT : duration.duration);
        toast.show();
    }
}
