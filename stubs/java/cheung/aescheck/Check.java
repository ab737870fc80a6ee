// Stand-in for the native key check library: the AES/sign key is the one the stand-in backend uses.
package cheung.aescheck;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Check {

    /** the key in the file aes.key of the folder named by the setting backend.dir */
    public static String getKey() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("backend.dir"), "aes.key")),
                    StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new IllegalStateException("no key: set backend.dir to the stand-in backend's folder", e);
        }
    }
}
