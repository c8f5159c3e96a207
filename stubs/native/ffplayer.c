/*
 * Stands in for the maker's native library "ffplayer" (libffplayer.so), which holds the jni*
 * methods of mobi.alriro.ffplayerlib.core.VideoGrabber and AudioGrabber. Built over Debian's
 * FFmpeg 5.1 by build/native.sh. A handle is an index into a table of grabbers.
 * Video: frames come out unrotated as I420 planes (stride = width) or packed RGB565 little-endian;
 * the rotation is read from the stream's rotate tag or display matrix.
 * Audio: decoded to signed 16-bit mono PCM at 44100 Hz into a FIFO; speed through atempo, volume
 * and the mixed grabber's samples applied as samples are read out.
 * A file that can't be opened, or has no stream of the grabber's kind, gives a handle whose
 * video getters return 0 and whose audio length is -1; its reads return nothing.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/display.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>
#include <libavfilter/avfilter.h>
#include <libavfilter/buffersrc.h>
#include <libavfilter/buffersink.h>

#define RATE 44100
#define MAX_HANDLES 1024

typedef struct {
	char *path;
	AVFormatContext *fmt;
	AVCodecContext *dec;
	AVStream *st;
	AVPacket *pkt;
	AVFrame *frame;
	/* video */
	struct SwsContext *sws;
	AVFrame *out;
	int pending; /* frame already holds the next frame to return (after a seek) */
	/* audio */
	SwrContext *swr;
	AVAudioFifo *fifo;
	AVFilterGraph *graph;
	AVFilterContext *src, *sink;
	int64_t pts;
	int64_t skip_ms; /* after a seek, samples before this time are dropped; -1 = none */
	int eof;
	float volume, speed;
	int mix;
	int flag, last;
} Grabber;

static Grabber *handles[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Grabber *get(jint h) {
	return h >= 0 && h < MAX_HANDLES ? handles[h] : NULL;
}

static jint create(JNIEnv *env, jstring path) {
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	Grabber *g = calloc(1, sizeof *g);
	int h;
	g->path = strdup(s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	g->volume = 1;
	g->speed = 1;
	g->mix = -1;
	g->skip_ms = -1;
	av_log_set_level(AV_LOG_ERROR);
	pthread_mutex_lock(&lock);
	for (h = 0; h < MAX_HANDLES && handles[h]; h++)
		;
	if (h < MAX_HANDLES)
		handles[h] = g;
	pthread_mutex_unlock(&lock);
	if (h == MAX_HANDLES) {
		free(g->path);
		free(g);
		return -1;
	}
	return h;
}

static void close_media(Grabber *g) {
	avcodec_free_context(&g->dec);
	avformat_close_input(&g->fmt);
	av_packet_free(&g->pkt);
	av_frame_free(&g->frame);
	av_frame_free(&g->out);
	sws_freeContext(g->sws);
	g->sws = NULL;
	swr_free(&g->swr);
	if (g->fifo)
		av_audio_fifo_free(g->fifo);
	g->fifo = NULL;
	avfilter_graph_free(&g->graph);
	g->st = NULL;
	g->pending = g->eof = g->last = 0;
	g->skip_ms = -1;
}

static void destroy(jint h) {
	Grabber *g = get(h);
	if (!g)
		return;
	pthread_mutex_lock(&lock);
	handles[h] = NULL;
	pthread_mutex_unlock(&lock);
	close_media(g);
	free(g->path);
	free(g);
}

/* The atempo graph for the grabber's speed; none at speed 1. Its input and output are S16 mono. */
static void build_graph(Grabber *g) {
	AVFilterContext *tempo, *format;
	char args[32];
	avfilter_graph_free(&g->graph);
	g->pts = 0;
	if (g->speed == 1 || g->speed <= 0)
		return;
	snprintf(args, sizeof args, "%f", g->speed);
	g->graph = avfilter_graph_alloc();
	if (avfilter_graph_create_filter(&g->src, avfilter_get_by_name("abuffer"), "in",
			"sample_rate=44100:sample_fmt=s16:channel_layout=mono:time_base=1/44100", NULL, g->graph) < 0
			|| avfilter_graph_create_filter(&tempo, avfilter_get_by_name("atempo"), "tempo", args, NULL, g->graph) < 0
			|| avfilter_graph_create_filter(&format, avfilter_get_by_name("aformat"), "format",
					"sample_fmts=s16:channel_layouts=mono", NULL, g->graph) < 0
			|| avfilter_graph_create_filter(&g->sink, avfilter_get_by_name("abuffersink"), "out", NULL, NULL, g->graph) < 0
			|| avfilter_link(g->src, 0, tempo, 0) < 0 || avfilter_link(tempo, 0, format, 0) < 0
			|| avfilter_link(format, 0, g->sink, 0) < 0 || avfilter_graph_config(g->graph, NULL) < 0)
		avfilter_graph_free(&g->graph);
}

/* Opens the path and the best stream of the given type; on failure the grabber stays closed. */
static void open_media(Grabber *g, enum AVMediaType type) {
	const AVCodec *codec = NULL;
	int i;
	close_media(g);
	if (avformat_open_input(&g->fmt, g->path, NULL, NULL) < 0)
		return;
	if (avformat_find_stream_info(g->fmt, NULL) < 0
			|| (i = av_find_best_stream(g->fmt, type, -1, -1, &codec, 0)) < 0) {
		avformat_close_input(&g->fmt);
		return;
	}
	g->st = g->fmt->streams[i];
	g->dec = avcodec_alloc_context3(codec);
	avcodec_parameters_to_context(g->dec, g->st->codecpar);
	if (avcodec_open2(g->dec, codec, NULL) < 0) {
		close_media(g);
		return;
	}
	g->pkt = av_packet_alloc();
	g->frame = av_frame_alloc();
	if (type == AVMEDIA_TYPE_AUDIO) {
		g->swr = swr_alloc();
		g->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 1, 4096);
		build_graph(g);
	}
}

/* Decodes the stream's next frame into g->frame: 0, or <0 once the stream is over. */
static int decode_next(Grabber *g) {
	for (;;) {
		int r = avcodec_receive_frame(g->dec, g->frame);
		if (r != AVERROR(EAGAIN))
			return r;
		if (av_read_frame(g->fmt, g->pkt) < 0) {
			avcodec_send_packet(g->dec, NULL);
			continue;
		}
		if (g->pkt->stream_index == g->st->index)
			avcodec_send_packet(g->dec, g->pkt);
		av_packet_unref(g->pkt);
	}
}

static int64_t stream_start(Grabber *g) {
	return g->st->start_time == AV_NOPTS_VALUE ? 0 : g->st->start_time;
}

static jlong duration_ms(Grabber *g) {
	if (!g || !g->dec)
		return 0;
	if (g->st->duration != AV_NOPTS_VALUE)
		return av_rescale_q(g->st->duration, g->st->time_base, (AVRational) {1, 1000});
	return g->fmt->duration == AV_NOPTS_VALUE ? 0 : g->fmt->duration / 1000;
}

static AVRational frame_rate(Grabber *g) {
	AVRational r = av_guess_frame_rate(g->fmt, g->st, NULL);
	return r.num && r.den ? r : (AVRational) {25, 1};
}

/* ---- VideoGrabber ---- */

#define VIDEO(ret, name) JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_VideoGrabber_##name

static Grabber *video(jint h) {
	Grabber *g = get(h);
	return g && g->dec ? g : NULL;
}

/* The next frame: the one a seek stopped on, else a newly decoded one. */
static AVFrame *next_video(Grabber *g) {
	if (g->pending) {
		g->pending = 0;
		return g->frame;
	}
	return decode_next(g) == 0 ? g->frame : NULL;
}

/* Reads the next frame and scales it to the stream's size in the given format. */
static AVFrame *read_video(Grabber *g, enum AVPixelFormat pix) {
	AVFrame *f = next_video(g);
	int w = g->st->codecpar->width, h = g->st->codecpar->height;
	if (!f)
		return NULL;
	if (!g->out || g->out->format != pix) {
		av_frame_free(&g->out);
		g->out = av_frame_alloc();
		g->out->format = pix;
		g->out->width = w;
		g->out->height = h;
		av_frame_get_buffer(g->out, 0);
	}
	g->sws = sws_getCachedContext(g->sws, f->width, f->height, f->format, w, h, pix,
			SWS_BILINEAR, NULL, NULL, NULL);
	sws_scale(g->sws, (const uint8_t *const *) f->data, f->linesize, 0, f->height,
			g->out->data, g->out->linesize);
	return g->out;
}

/* Copies rows of rowBytes bytes into the Java array, tightly packed, up to the array's length. */
static void put_rows(JNIEnv *env, jbyteArray a, const uint8_t *src, int linesize, int rowBytes, int rows) {
	jsize len = a ? (*env)->GetArrayLength(env, a) : 0;
	int y;
	for (y = 0; y < rows && y * rowBytes < len; y++) {
		int n = len - y * rowBytes < rowBytes ? len - y * rowBytes : rowBytes;
		(*env)->SetByteArrayRegion(env, a, y * rowBytes, n, (const jbyte *) (src + y * linesize));
	}
}

VIDEO(jint, jniCreateDefault)(JNIEnv *env, jobject thiz, jstring path) {
	return create(env, path);
}

VIDEO(void, jniStartUnsafe)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = get(h);
	if (g)
		open_media(g, AVMEDIA_TYPE_VIDEO);
}

VIDEO(jint, jniGetLengthInFrames)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	if (!g)
		return 0;
	if (g->st->nb_frames > 0)
		return (jint) g->st->nb_frames;
	return (jint) llround(duration_ms(g) * av_q2d(frame_rate(g)) / 1000);
}

VIDEO(jint, jniGetImageWidth)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	return g ? g->st->codecpar->width : 0;
}

VIDEO(jint, jniGetLineSizeWidth)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	return g ? g->st->codecpar->width : 0;
}

VIDEO(jint, jniGetImageHeight)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	return g ? g->st->codecpar->height : 0;
}

VIDEO(jlong, jniGetLengthInTime)(JNIEnv *env, jobject thiz, jint h) {
	return duration_ms(video(h));
}

VIDEO(jdouble, jniGetFrameRate)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	return g ? av_q2d(frame_rate(g)) : 0;
}

VIDEO(void, jniSkipFrame)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	if (g)
		next_video(g);
}

VIDEO(void, jniReadFrameToArray)(JNIEnv *env, jobject thiz, jint h, jbyteArray data) {
	Grabber *g = video(h);
	AVFrame *f = g ? read_video(g, AV_PIX_FMT_RGB565LE) : NULL;
	if (f)
		put_rows(env, data, f->data[0], f->linesize[0], f->width * 2, f->height);
}

VIDEO(void, jniReadFrameYUV)(JNIEnv *env, jobject thiz, jint h, jobjectArray planes) {
	Grabber *g = video(h);
	AVFrame *f = g ? read_video(g, AV_PIX_FMT_YUV420P) : NULL;
	jsize n = planes ? (*env)->GetArrayLength(env, planes) : 0;
	int p;
	for (p = 0; f && p < 3 && p < n; p++) {
		jbyteArray a = (*env)->GetObjectArrayElement(env, planes, p);
		put_rows(env, a, f->data[p], f->linesize[p], p ? f->width / 2 : f->width, p ? f->height / 2 : f->height);
		(*env)->DeleteLocalRef(env, a);
	}
}

/* Seeks to the keyframe before the index and decodes forward to it; the next read returns it. */
VIDEO(void, jniSetFrameNumber)(JNIEnv *env, jobject thiz, jint h, jint index) {
	Grabber *g = video(h);
	AVRational tb, per;
	int64_t ts, half, at, t = 0;
	if (!g)
		return;
	tb = g->st->time_base;
	per = av_inv_q(frame_rate(g));
	at = ts = stream_start(g) + av_rescale_q(index, per, tb);
	half = av_rescale_q(1, per, tb) / 2;
	for (;;) {
		av_seek_frame(g->fmt, g->st->index, at, AVSEEK_FLAG_BACKWARD);
		avcodec_flush_buffers(g->dec);
		g->pending = decode_next(g) == 0;
		t = g->frame->best_effort_timestamp;
		/* the keyframe is found by decode time; with B-frames it can show after the target */
		if (!g->pending || t == AV_NOPTS_VALUE || t <= ts + half || at <= stream_start(g))
			break;
		at -= av_rescale_q(1, (AVRational) {1, 1}, tb);
	}
	while (g->pending && t != AV_NOPTS_VALUE && t < ts - half) {
		g->pending = decode_next(g) == 0;
		t = g->frame->best_effort_timestamp;
	}
}

/* Clockwise degrees (0/90/180/270) from the rotate tag, else from the display matrix. */
VIDEO(jint, jniGetVideoRotate)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = video(h);
	AVDictionaryEntry *e;
	uint8_t *m;
	double theta = 0;
	if (!g)
		return 0;
	e = av_dict_get(g->st->metadata, "rotate", NULL, 0);
	m = av_stream_get_side_data(g->st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
	if (e)
		theta = atof(e->value);
	else if (m && !isnan(av_display_rotation_get((int32_t *) m)))
		theta = -av_display_rotation_get((int32_t *) m);
	return (((int) lround(theta / 90)) % 4 + 4) % 4 * 90;
}

VIDEO(void, jniRelease)(JNIEnv *env, jobject thiz, jint h) {
	destroy(h);
}

/* ---- AudioGrabber ---- */

#define AUDIO(ret, name) JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_AudioGrabber_##name

static Grabber *audio(jint h) {
	Grabber *g = get(h);
	return g && g->fifo ? g : NULL;
}

/* Adds S16 mono samples to the FIFO, through the atempo graph when there is one (NULL drains it). */
static void push_pcm(Grabber *g, AVFrame *a) {
	AVFrame *o;
	if (!g->graph) {
		if (a)
			av_audio_fifo_write(g->fifo, (void **) a->data, a->nb_samples);
		return;
	}
	if (a) {
		a->pts = g->pts;
		g->pts += a->nb_samples;
	}
	if (av_buffersrc_add_frame(g->src, a) < 0)
		return;
	o = av_frame_alloc();
	while (av_buffersink_get_frame(g->sink, o) >= 0) {
		av_audio_fifo_write(g->fifo, (void **) o->data, o->nb_samples);
		av_frame_unref(o);
	}
	av_frame_free(&o);
}

/* Converts the decoded frame to S16 mono 44100, drops what lies before a seek target, and queues it. */
static void queue_frame(Grabber *g, AVFrame *f) {
	AVFrame *a = av_frame_alloc();
	a->format = AV_SAMPLE_FMT_S16;
	a->sample_rate = RATE;
	av_channel_layout_default(&a->ch_layout, 1);
	if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
		av_channel_layout_default(&f->ch_layout, f->ch_layout.nb_channels);
	if (swr_convert_frame(g->swr, a, f) >= 0 && a->nb_samples > 0) {
		if (g->skip_ms >= 0 && f->best_effort_timestamp != AV_NOPTS_VALUE) {
			int64_t at = av_rescale_q(f->best_effort_timestamp - stream_start(g), g->st->time_base,
					(AVRational) {1, 1000});
			int64_t drop = (g->skip_ms - at) * RATE / 1000;
			if (drop >= a->nb_samples) {
				av_frame_free(&a);
				return;
			}
			if (drop > 0) {
				memmove(a->data[0], a->data[0] + drop * 2, (a->nb_samples - drop) * 2);
				a->nb_samples -= (int) drop;
			}
		}
		g->skip_ms = -1;
		push_pcm(g, a);
	}
	av_frame_free(&a);
}

/* Decodes until the FIFO holds n samples or the stream ends. */
static void fill(Grabber *g, int n) {
	while (!g->eof && av_audio_fifo_size(g->fifo) < n) {
		if (decode_next(g) < 0) {
			g->eof = 1;
			push_pcm(g, NULL);
		} else {
			queue_frame(g, g->frame);
		}
	}
}

/* Reads up to n samples: this grabber's at its volume, plus the mixed grabber's output. */
static int read_pcm(Grabber *g, int n, int16_t *buf) {
	Grabber *m = audio(g->mix);
	int i, k;
	fill(g, n);
	n = av_audio_fifo_read(g->fifo, (void **) &buf, n);
	for (i = 0; i < n; i++)
		buf[i] = (int16_t) av_clip_int16((int) lrintf(buf[i] * g->volume));
	if (m && m != g && n > 0) {
		int16_t *other = malloc(n * 2);
		k = read_pcm(m, n, other);
		for (i = 0; i < k; i++)
			buf[i] = (int16_t) av_clip_int16(buf[i] + other[i]);
		free(other);
	}
	return n > 0 ? n : 0;
}

/* Reads up to n samples as bytes and sets the FIFO flag: 0 read from what was buffered, 1 the
 * buffer ran dry and more was decoded, 3 the stream ended in a short read, 4 nothing read (end).
 * The players read on until 1, so each round takes what was buffered plus one decode. */
static jbyteArray read_bytes(JNIEnv *env, Grabber *g, int n) {
	int16_t *buf = malloc((n > 0 ? n : 1) * 2);
	jbyteArray out = NULL;
	int buffered = av_audio_fifo_size(g->fifo);
	int k = n > 0 ? read_pcm(g, n, buf) : 0;
	g->last = k;
	g->flag = k == 0 ? 4 : k < n ? 3 : buffered < n ? 1 : 0;
	if (k > 0) {
		out = (*env)->NewByteArray(env, k * 2);
		(*env)->SetByteArrayRegion(env, out, 0, k * 2, (const jbyte *) buf);
	}
	free(buf);
	return out;
}

AUDIO(jint, jniCreateDefault)(JNIEnv *env, jobject thiz, jstring path) {
	return create(env, path);
}

AUDIO(void, jniSetMixAudio)(JNIEnv *env, jobject thiz, jint h, jint mix) {
	Grabber *g = get(h);
	if (g)
		g->mix = mix;
}

AUDIO(void, jniConfigureFilters)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = audio(h);
	if (g)
		build_graph(g);
}

AUDIO(void, jniStartUnsafe)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = get(h);
	if (g)
		open_media(g, AVMEDIA_TYPE_AUDIO);
}

AUDIO(jint, jniGetAudioChannels)(JNIEnv *env, jobject thiz, jint h) {
	return 1;
}

/* Decoded frames in the stream (at its own rate and frame size); -1 when there is no audio. */
AUDIO(jint, jniGetLengthInSamples)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = audio(h);
	int size;
	int64_t n;
	if (!g)
		return -1;
	size = g->st->codecpar->frame_size > 0 ? g->st->codecpar->frame_size : 1024;
	n = duration_ms(g) * g->st->codecpar->sample_rate / 1000 / size;
	return n > 0 ? (jint) n : 1;
}

AUDIO(jlong, jniGetLengthInTime)(JNIEnv *env, jobject thiz, jint h) {
	return duration_ms(audio(h));
}

AUDIO(jint, jniGetSampleRate)(JNIEnv *env, jobject thiz, jint h) {
	return RATE;
}

AUDIO(jbyteArray, jniReadSample)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = audio(h);
	if (!g)
		return NULL;
	fill(g, 1);
	return read_bytes(env, g, av_audio_fifo_size(g->fifo));
}

AUDIO(jbyteArray, jniReadSampleFromFifo)(JNIEnv *env, jobject thiz, jint h, jint n) {
	Grabber *g = audio(h);
	return g ? read_bytes(env, g, n) : NULL;
}

AUDIO(jint, jniGetReadSampleFifoFlag)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = audio(h);
	return g ? g->flag : -1;
}

AUDIO(jint, jniGetReadFifoSampleSize)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = audio(h);
	return g ? g->last : 0;
}

/* Seeks to the time in ms; buffered and in-flight samples are dropped. */
AUDIO(void, jniSetTimestamp)(JNIEnv *env, jobject thiz, jint h, jlong ms) {
	Grabber *g = audio(h);
	if (!g)
		return;
	av_seek_frame(g->fmt, g->st->index,
			stream_start(g) + av_rescale_q(ms, (AVRational) {1, 1000}, g->st->time_base), AVSEEK_FLAG_BACKWARD);
	avcodec_flush_buffers(g->dec);
	av_audio_fifo_reset(g->fifo);
	swr_free(&g->swr);
	g->swr = swr_alloc();
	build_graph(g);
	g->eof = 0;
	g->flag = 0;
	g->skip_ms = ms;
}

AUDIO(void, jniRelease)(JNIEnv *env, jobject thiz, jint h) {
	destroy(h);
}

AUDIO(void, jniSetVolume)(JNIEnv *env, jobject thiz, jint h, jfloat volume) {
	Grabber *g = get(h);
	if (g)
		g->volume = volume;
}

AUDIO(jfloat, jniGetVolume)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = get(h);
	return g ? g->volume : 0;
}

AUDIO(void, jniSetAudioSpeed)(JNIEnv *env, jobject thiz, jint h, jfloat speed) {
	Grabber *g = get(h);
	if (g)
		g->speed = speed;
}

AUDIO(jfloat, jniGetAudioSpeed)(JNIEnv *env, jobject thiz, jint h) {
	Grabber *g = get(h);
	return g ? g->speed : 0;
}
