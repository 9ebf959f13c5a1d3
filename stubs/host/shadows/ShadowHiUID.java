// Stand-in for HiUID's native UID list (see the class comment).
package shadows;

import com.velrevia.getuid.HiUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for HiUID's native UID list: a text file of "prefix server connectMode loginMode" lines
 * ("*" matches every prefix), written with a local-server entry on first use.
 */
@Implements(HiUID.class)
public class ShadowHiUID {
    private static volatile String listFile;

    @Implementation
    protected static int HiCheckFileData(String fileName) {
        return new File(fileName).length() > 0 ? 0 : -2;
    }

    @Implementation
    protected static int HiFirstWriteData(String fileName, int newFirst) {
        try {
            File f = new File(fileName);
            if (f.length() == 0) {
                Files.write(f.toPath(), "* 127.0.0.1 0 0\n".getBytes());
            }
            listFile = fileName;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static String HiFindUid_2M(String prefix, int[] config, int type) {
        return HiFindUidP2P(prefix, config);
    }

    /** Fills config with connect mode, login mode and 0 (or -1 in [2] when not found). */
    @Implementation
    protected static String HiFindUidP2P(String prefix, int[] config) {
        config[2] = -1;
        try {
            List<String> lines = Files.readAllLines(new File(listFile).toPath());
            for (String line : lines) {
                String[] p = line.trim().split(" ");
                if (p.length == 4 && (p[0].equals("*") || p[0].equalsIgnoreCase(prefix))) {
                    config[0] = Integer.parseInt(p[2]);
                    config[1] = Integer.parseInt(p[3]);
                    config[2] = 0;
                    return p[1];
                }
            }
        } catch (Exception e) {
            // no list yet
        }
        return null;
    }

    @Implementation
    protected static int HiGetUidList(String uid, String packageName) {
        return listFile == null ? -1 : 0;
    }
}
