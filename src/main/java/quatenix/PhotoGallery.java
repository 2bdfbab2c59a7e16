/*
 * Keeps an in-memory list of photo file paths, shared through a lazily created instance.
 * loadPhotos rebuilds the list from the app's folder under the public Pictures directory, and
 * addPhoto or removePhoto edit it afterwards. Only removal sets the changed flag.
 */
package quatenix;

import android.os.Environment;
import android.util.Log;

import com.cymeza.notcampro.NVApplication;
import com.cymeza.notcampro.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoGallery {
    public static PhotoGallery instance;
    public ArrayList<String> photoPaths;
    public boolean changed;

    public static PhotoGallery getInstance() {
        if (instance == null) {
            instance = new PhotoGallery();
        }
        return instance;
    }

    public PhotoGallery() {
        photoPaths = new ArrayList<String>();
        changed = false;
    }

    public void addPhoto(File path) {
        Log.d("PhotoDebug", "uri = " + path.toString());
        photoPaths.add(path.toString());
    }

    public void removePhoto(int index)
    {
        changed = true;
        photoPaths.remove(index);
    }

    public int getCount() {
        return photoPaths.size();
    }

    /**
     * On an empty list, getPhotoUri returns null before the index -1 is used.
     */
    public String getLastPhotoUri() {
        return getPhotoUri(photoPaths.size() - 1);
    }

    public String getPhotoPath(int index) {
        if (photoPaths.isEmpty()) {
            return null;
        }

        // Only the empty case is checked here; an index outside the list throws from ArrayList.
        return photoPaths.get(index);
    }

    public String getPhotoUri(int index) {
        if (photoPaths.isEmpty()) {
            return null;
        }

        return "file:///" + photoPaths.get(index);
    }

    public void loadPhotos() {
        photoPaths.clear();

        // The folder name comes from a string resource through the application context. The folder
        // is created when missing, so the listing below has a directory to read on first run.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), NVApplication.getAppContext().getString(R.string.folder_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File[] files = dir.listFiles();
        if (files != null) {
            // Every entry listFiles returns is added, in an order the method does not define. A
            // null result leaves the list empty.
            for (File file : files) {
                photoPaths.add(file.getAbsolutePath());
            }
        }
    }
}
