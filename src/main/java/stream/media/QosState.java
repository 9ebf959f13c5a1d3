/*
 * Derives device traits from a ConfigBlock. setConfig reads data4 as a system mode string and
 * data1 as a software version string, and sets mode, subType and the legacy flag from them. The
 * getters expose those values along with a decode flag that callers toggle.
 */
package stream.media;

import util.BufferPool;
import camera.protocol.ConfigBlock;
import util.Logger;

public class QosState {
    private boolean enabled = true;
    private boolean legacy = false;
    private int mode = 0;
    private int subType = 0;
    private ConfigBlock info = null;

    public int getFrameRate() {
        return this.mode;
    }

    public boolean getDecodeState() {
        return this.enabled;
    }

    public ConfigBlock getConfig() {
        return this.info;
    }

    public boolean isLegacyFirmware() {
        return this.legacy;
    }

    public void setDecodeState(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConfig(ConfigBlock c) {
        if (c == null) {
            return;
        }

        this.info = c;
        String SystemMode = BufferPool.toText(this.info.data4);
        // A '9' as the second character sets mode 1; nothing here resets mode to 0, so it stays 1
        // across later calls.
        if (SystemMode.length() >= 2 && SystemMode.charAt(1) == '9') {
            this.mode = 1;
        }
        if (SystemMode.length() >= 8) {
            // Only '0' or '3' at index 7 changes subType; any other character keeps the previous
            // value.
            switch (SystemMode.charAt(7)) {
                case '0':
                    this.subType = 0;
                    break;
                case '3':
                    this.subType = 3;
                    break;
            }
        }
        String SoftVersion = BufferPool.toText(this.info.data1);
        // an 8-digit date after '-' within this range marks a legacy firmware
        int pos = SoftVersion.indexOf('-');
        int len = SoftVersion.length();
        // For a version like V1-20160101, the eight characters after the first dash parse to
        // 20160101, which lies within the range, so legacy is set while mode is 0. Non-digit
        // characters there throw NumberFormatException.
        if (pos >= 0 && len - (pos + 1) == 8 && Integer.valueOf(SoftVersion.substring(pos + 1, len)).intValue() >= 20151127 && Integer.valueOf(SoftVersion.substring(pos + 1, len)).intValue() <= 20160315 && this.mode == 0) {
            this.legacy = true;
        }

        Logger.debug("SystemMode:"+SystemMode, 1, 0);
        Logger.debug("SoftVersion:"+SoftVersion, 1, 0);
    }
}
