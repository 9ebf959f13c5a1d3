/*
 * Parses a download info reply: an int at 0, two shorts at 4 and 6, then six single bytes at
 * offsets 8 to 13.
 */
package camera.protocol;

import util.ByteUtils;

public class DownloadInfo {
    public int fileSizeMb;
    public short port;
    public short httpPort;
    public byte audioType;
    public byte typeB;
    public byte typeC;
    public byte typeD;
    public byte fileType;
    public byte videoCodec;
    public byte[] reserved = new byte[2];

    public DownloadInfo(byte[] raw) {
        // Input under 14 bytes leaves every field at its default, and reserved stays two zero
        // bytes because it is never filled from raw.
        if (raw.length < 14) return;
        fileSizeMb = ByteUtils.bytesToInt(raw, 0);
        port = ByteUtils.bytesToShort(raw, 4);
        httpPort = ByteUtils.bytesToShort(raw, 6);
        audioType = raw[8];
        typeB = raw[9];
        typeC = raw[10];
        typeD = raw[11];
        fileType = raw[12];
        videoCodec = raw[13];
    }
}
