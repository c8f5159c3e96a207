/*
 * Wraps a native audio decoder that is addressed by an int handle from jniCreateDefault; each
 * method forwards to its native function with that handle. Every method is synchronized and checks
 * released. After release, calls do nothing or return fallbacks: 0 for lengths, channels, rate,
 * volume, speed and handle; null for sample reads; and -1 for the FIFO flag and size. The static
 * block loads the codec libraries and the player library in a fixed order when the class is first
 * used.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioGrabber {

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
	/**
	 * Native handle; it is passed to another grabber's native code through setMixAudio.
	 */
	private int handler;
	private boolean released;
	public AudioGrabber(String filePath){
		this.handler=jniCreateDefault(filePath);
	}
	/**
	 * Passes the other grabber's raw handle to native code; null sends -1 so no mix source is set.
	 */
	public synchronized void setMixAudio(AudioGrabber other){
		if(!released){
			if (other == null) {
				jniSetMixAudio(handler, -1);
				return;
			}
			jniSetMixAudio(handler, other.handler);
		}
	}

	public synchronized void configureFilters(){
		if(!released){
			jniConfigureFilters(handler);
		}
	}

	public synchronized void start(){
		if(!released){
			jniStartUnsafe(handler);
		}
	}

	public synchronized int getLengthInSamples(){
		return !released?jniGetLengthInSamples(handler):0;
	}

	public synchronized int getAudioChannels(){
		return !released?jniGetAudioChannels(handler):0;
	}

	public synchronized long getLengthInTime() {
	    return !released?jniGetLengthInTime(handler):0;
	}
	public synchronized int getSampleRate() {
		return !released?jniGetSampleRate(handler):0;
	}
	public synchronized byte[] readSample() {
		return !released?jniReadSample(handler):null;
	}


	/**
	 * num is passed to native code unchanged; the bytes come from the FIFO rather than the direct
	 * read path.
	 */
	public synchronized byte[] readSampleFromFifo(int num) {
		return !released?jniReadSampleFromFifo(handler,num):null;
	}

	public synchronized int getReadSampleFifoFlag() {
		return !released?jniGetReadSampleFifoFlag(handler):-1;
	}

	public synchronized int getReadFifoSampleSize() {
		return !released?jniGetReadFifoSampleSize(handler):-1;
	}
	public synchronized void setTimestamp(long timestamp){
		if(!released){
			jniSetTimestamp(handler, timestamp);
		}
	}
	public synchronized void setVolume(float volume){
		if (!released){
			jniSetVolume(handler,volume);
		}
	}
	public synchronized float getVolume(){
		return !released?jniGetVolume(handler):0;
	}

	public synchronized void setAudioSpeed(float speed){
		if (!released){
			jniSetAudioSpeed(handler, speed);
		}
	}
	public synchronized float getAudioSpeed(){
		return released?0:jniGetAudioSpeed(handler);
	}

	/**
	 * Performs the same native start call as start().
	 */
	public synchronized void restart() {
		if(!released){
			start();
		}
	}

	public synchronized int getHandle(){
		return !released?handler:0;
	}

	/**
	 * Frees the native side once; later calls only set the flag again, so calling release twice is
	 * harmless.
	 */
	public synchronized void release(){
		if(!released){
			jniRelease(handler);
		}
		released = true;
	}

	private native int jniCreateDefault(String filePath);
	private native void jniSetMixAudio(int handler,int mixAudioHandler);
	private native void jniConfigureFilters(int handler);
	private native void jniStartUnsafe(int handler);
	private native int jniGetAudioChannels(int handler);
	private native int jniGetLengthInSamples(int handler);
	private native long jniGetLengthInTime(int handler);
	private native int jniGetSampleRate(int handler);
	private native byte[] jniReadSample(int handler);
	private native byte[] jniReadSampleFromFifo(int handler,int num);
	private native int jniGetReadSampleFifoFlag(int handler);
	private native int jniGetReadFifoSampleSize(int handler);
	private native void jniSetTimestamp(int handler, long timestamp);
	private native void jniRelease(int handler);
	private native void jniSetVolume(int handler, float volume);
	private native float jniGetVolume(int handler);


	private native void jniSetAudioSpeed(int handler, float speed);
	private native float jniGetAudioSpeed(int handler);

}
