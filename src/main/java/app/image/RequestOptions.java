package app.image;

/**
 * The app's options for an image request, over Glide's RequestOptions.
 */
public class RequestOptions {
    com.bumptech.glide.request.RequestOptions glideOptions = new com.bumptech.glide.request.RequestOptions();

    /** Thumbnails fill their view, cropped at the centre. */
    public RequestOptions defaults() {
        glideOptions = glideOptions.centerCrop();
        return this;
    }
}
