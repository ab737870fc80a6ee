package storage;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * The storage permissions to ask for on this API level. From API 33 storage is split into media
 * kinds: type 1 images, 2 video, 3 audio, any other type all three. Below 33 it is read and write
 * external storage, whatever the type.
 */
public class StoragePermissionPaths {

    public static String[] getPermissions(Context context, int type) {
        if (Build.VERSION.SDK_INT >= 33) {
            switch (type) {
                case 1:
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                case 2:
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                case 3:
                    return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                default:
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
            }
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
