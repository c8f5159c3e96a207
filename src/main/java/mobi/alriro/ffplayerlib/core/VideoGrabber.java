/*
 * Wraps a native video decoder addressed by an int handle from jniCreateDefault; each method
 * forwards to the native call with that handle. Every method but onIdle is synchronized and checks
 * released. After release, reads and seeks do nothing and getters return 0. The static block loads
 * the same native libraries, in the same order, as the audio grabber.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoGrabber {
	static {
		System.loadLibrary("avutil");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");
	}

	private int handler;
	private boolean released;

	public VideoGrabber(String filePath) {
		handler = jniCreateDefault(filePath);
	}

	public synchronized void start() {
		if(!released){
			jniStartUnsafe(handler);
		}

	}
	public synchronized int getLengthInFrames(){
		return !released?jniGetLengthInFrames(handler):0;
	}
	public synchronized int getImageWidth(){
		return !released?jniGetImageWidth(handler):0;
	}
	public synchronized int getLineSizeWidth(){
		return !released?jniGetLineSizeWidth(handler):0;
	}
	public synchronized int getImageHeight(){
		return !released?jniGetImageHeight(handler):0;
	}

	public synchronized void setFrameNumber(int index) {
		if(!released){
			jniSetFrameNumber(handler, index);
		}
	}

	public synchronized long getLengthInTime(){
		return !released?jniGetLengthInTime(handler):0;
	}
	public synchronized double getFrameRate() {
		return !released?jniGetFrameRate(handler):0;
	}

	public void onIdle(){

	}

	public synchronized void readFrameToArray(byte[] data){
		if(!released){
			jniReadFrameToArray(handler, data);
		}
	}

	/**
	 * A null array is skipped. Any Throwable from the native read is swallowed, so the arrays may
	 * be left unfilled with nothing to tell the caller.
	 */
	public synchronized void readFrameYUV(byte[][] datas){
		if(!released && datas != null){
			try{
				jniReadFrameYUV(handler, datas);
			} catch (Throwable t){
			}
		}
	}

	/**
	 * Performs the same native start call as start().
	 */
	public synchronized void restart() {
		if(!released){
			start();
		}

	}

	public synchronized int getVideoRotate() {
		return !released?jniGetVideoRotate(handler):0;
	}

	/**
	 * Frees the native handle once; repeat calls only set the flag again.
	 */
	public synchronized void release() {
		if(!released){
			jniRelease(handler);
		}
		released = true;

	}

	public synchronized void skipFrame(){
		if(!released){
			jniSkipFrame(handler);
		}
	}

	private native int jniCreateDefault(String filePath);
	private native void jniStartUnsafe(int handler);
	private native int jniGetLengthInFrames(int handler);
	private native int jniGetImageWidth(int handler);
	private native int jniGetLineSizeWidth(int handler);
	private native int jniGetImageHeight(int handler);
	private native long jniGetLengthInTime(int handler);
	private native double jniGetFrameRate(int handler);
	private native void jniSkipFrame(int handler);
	private native void jniReadFrameToArray(int handler,byte[] data);
	private native void jniReadFrameYUV(int handler, byte[][] data);
	private native void jniSetFrameNumber(int handler, int index);
	private native int jniGetVideoRotate(int handler);
	private native void jniRelease(int handler);

}
