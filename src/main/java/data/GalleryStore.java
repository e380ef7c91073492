package data;

import java.util.ArrayList;

/**
 * The app folder under external storage, where the editor saves, and the image paths My Creations
 * lists from it.
 */
public class GalleryStore {
    public static String folderName = "BeautyCamPlus";
    public static ArrayList<String> imagePaths = new ArrayList<>();
}
