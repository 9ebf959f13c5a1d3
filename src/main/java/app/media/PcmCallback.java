/*
 * Receives each captured PCM chunk with its byte length and a millisecond timestamp.
 */
package app.media;

public interface PcmCallback {
	
	public void PcmCall(byte[] audiodata,int length,int pts);
}
