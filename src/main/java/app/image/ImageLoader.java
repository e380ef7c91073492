/*
 * Wraps Glide so callers build an image request as a chain. with(activity) gets a Glide request
 * manager tied to that activity, and load(path) starts a Request. apply and transition each
 * replace the held builder with the one Glide returns. into(view) then starts the load into the
 * view.
 */
package app.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The app's image loader: hands each request to Glide.
 */
public class ImageLoader {
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(Glide.with(activity));
    }

    public Request load(String path) {
        return new Request(requestManager.load(path));
    }

    /** One image request: options, transition, then the target view. */
    public static class Request {
        private RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        public Request apply(RequestOptions options) {
            // The field takes the builder Glide returns, so that options and later steps build on
            // the result.
            builder = builder.apply(options.glideOptions);
            return this;
        }

        public Request transition(DrawableTransitionOptions transition) {
            builder = builder.transition(transition);
            return this;
        }

        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
