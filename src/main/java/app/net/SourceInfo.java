/*
 * Holds a source's URL, length and MIME type in final fields set once by the constructor, and
 * prints all three in toString.
 */
package app.net;

import androidx.annotation.NonNull;

public class SourceInfo {
    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @NonNull
    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}
