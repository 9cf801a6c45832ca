/* Stand-in for the native emulator engine libpsx behind com.dravenex.emulator.JniEmuBridge: one simple machine computed from its inputs. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdint.h>

#define VP_W 512
#define VP_H 448
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dravenex_emulator_JniEmuBridge_##name

/* Whole machine state; saved to and loaded from state files as is. */
typedef struct {
	uint32_t disc_id;
	int frame, keys[2], analog[2][4], mx[2], my[2], shots[2], sx[2], sy[2], pad[2], zapper[2], fx;
} State;

static State st;
static int disc_open, running;
static const char MAGIC[8] = { 'P', 'S', 'X', 'S', 'T', 'A', 'T', 'E' };
static const int VERSION = 1;

static uint32_t fnv(uint32_t h, const void *p, size_t n) {
	const unsigned char *b = p;
	while (n--) { h ^= *b++; h *= 16777619u; }
	return h;
}

static void reset_play(void) {
	st.frame = 0;
	for (int p = 0; p < 2; p++) {
		st.keys[p] = 0;
		for (int i = 0; i < 4; i++) st.analog[p][i] = 1;
		st.mx[p] = VP_W / 2; st.my[p] = VP_H / 2;
		st.shots[p] = st.sx[p] = st.sy[p] = 0;
	}
}

static void reset_machine(void) {
	memset(&st, 0, sizeof st);
	reset_play();
	disc_open = 0;
}

static int valid_port(int port) { return port == 0 || port == 1; }
/* The joystick swap value the Java side keeps: 16 means the second port, as emulate takes it. */
static int swap_port(int swap) { return swap == 16 ? 1 : 0; }
static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

static FILE *open_path(JNIEnv *env, jstring path, const char *mode) {
	if (!path) return NULL;
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	if (!s) return NULL;
	FILE *f = fopen(s, mode);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return f;
}

/* Disc id of a file: FNV-1a of its first 64 KiB, then of its size; 0 on null, missing, unreadable or empty. */
static int disc_hash(JNIEnv *env, jstring path, uint32_t *id) {
	FILE *f = open_path(env, path, "rb");
	if (!f) return 0;
	static unsigned char buf[65536];
	size_t n = fread(buf, 1, sizeof buf, f);
	long long size = 0;
	if (n > 0 && fseek(f, 0, SEEK_END) == 0) size = ftell(f);
	fclose(f);
	if (n == 0 || size <= 0) return 0;
	*id = fnv(fnv(2166136261u, buf, n), &size, sizeof size);
	return 1;
}

FN(void, init)(JNIEnv *env, jobject o, jint a, jint b, jint c) { reset_machine(); running = 0; }
FN(void, start)(JNIEnv *env, jobject o) { reset_machine(); running = 1; }

FN(void, emulate)(JNIEnv *env, jobject o, jint keys, jintArray analog, jint swap, jint rumble) {
	if (!disc_open || !running) return;
	int p = swap_port(swap);
	st.frame++;
	st.keys[p] = keys;
	if (analog) {
		jsize n = (*env)->GetArrayLength(env, analog);
		(*env)->GetIntArrayRegion(env, analog, 0, n < 4 ? n : 4, st.analog[p]);
	}
}

FN(jint, readSfxBuffer)(JNIEnv *env, jobject o, jshortArray buffer) {
	if (!disc_open || !buffer) return 0;
	jsize n = (*env)->GetArrayLength(env, buffer);
	if (n > 1470) n = 1470;
	/* square wave, period in stereo frames from the keys and the frame counter */
	int half = (20 + (int)(((uint32_t)(st.keys[0] ^ st.keys[1]) + (uint32_t)st.frame) % 100)) / 2;
	jshort *s = (*env)->GetShortArrayElements(env, buffer, NULL);
	for (int i = 0; i < n; i++) s[i] = ((i / 2) / half) & 1 ? 8000 : -8000;
	(*env)->ReleaseShortArrayElements(env, buffer, s, 0);
	return n;
}

FN(void, setController)(JNIEnv *env, jobject o, jint port, jint slot, jint type) {
	if (!valid_port(port)) return;
	st.pad[port] = type;
	st.zapper[port] = 0;
}

FN(jint, getControllerType)(JNIEnv *env, jobject o, jint port) {
	if (!valid_port(port)) return 0;
	return st.zapper[port] ? 3 : st.pad[port];
}

FN(jint, checkFileType)(JNIEnv *env, jobject o, jstring path) {
	FILE *f = open_path(env, path, "rb");
	if (!f) return 0;
	unsigned char m[6] = { 0 };
	size_t n = fread(m, 1, 6, f);
	fclose(f);
	if (n >= 6 && !memcmp(m, "\x37\x7A\xBC\xAF\x27\x1C", 6)) return 1;
	if (n >= 4 && !memcmp(m, "PK\x03\x04", 4)) return 2;
	if (n >= 6 && !memcmp(m, "Rar!\x1A\x07", 6)) return 3;
	return 0;
}

static void square(jint *px, int w, int h, int cx, int cy, jint color) {
	for (int y = cy - 2; y <= cy + 2; y++)
		for (int x = cx - 2; x <= cx + 2; x++)
			if (x >= 0 && y >= 0 && x < VP_W && y < VP_H && x < w && y < h) px[y * w + x] = color;
}

FN(void, renderVP)(JNIEnv *env, jobject o, jobject bitmap, jint width, jint height) {
	if (!bitmap || width <= 0 || height <= 0) return;
	jintArray arr = (*env)->NewIntArray(env, width * height);
	if (!arr) return;
	jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
	for (int i = 0; i < width * height; i++) px[i] = (jint)0xFF000000;
	if (disc_open) {
		/* seed: FNV-1a over disc id, frame, keys and analog values of both ports */
		uint32_t s = fnv(2166136261u, &st.disc_id, sizeof st.disc_id);
		s = fnv(s, &st.frame, sizeof st.frame);
		s = fnv(s, st.keys, sizeof st.keys);
		s = fnv(s, st.analog, sizeof st.analog);
		for (int y = 0; y < VP_H && y < height; y++)
			for (int x = 0; x < VP_W && x < width; x++) {
				uint32_t r = (x + s) & 0x7F, g = (y + (s >> (y % 26))) & 0x7F, b = ((x ^ y) + (s >> 16)) & 0x7F;
				if (st.fx == 1 && (y & 1)) { r >>= 1; g >>= 1; b >>= 1; }
				px[y * width + x] = (jint)(0xFF000000u | r << 16 | g << 8 | b);
			}
		for (int p = 0; p < 2; p++)
			if (!st.zapper[p] && st.pad[p] == 2) square(px, width, height, st.mx[p], st.my[p], (jint)0xFFFFFFFF);
		for (int p = 0; p < 2; p++)
			if (st.shots[p] > 0) square(px, width, height, st.sx[p], st.sy[p], (jint)0xFFFF0000);
	}
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID set = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	if (set) (*env)->CallVoidMethod(env, bitmap, set, arr, 0, width, 0, 0, width, height);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, cls);
}

FN(jint, getViewportWidth)(JNIEnv *env, jobject o) { return VP_W; }
FN(jint, getViewportHeight)(JNIEnv *env, jobject o) { return VP_H; }
FN(void, setVideoFx)(JNIEnv *env, jobject o, jint fx) { st.fx = fx; }

FN(void, moveMouse)(JNIEnv *env, jobject o, jint swap, jint dx, jint dy) {
	int p = swap_port(swap);
	st.mx[p] = clamp(st.mx[p] + dx, 0, VP_W - 1);
	st.my[p] = clamp(st.my[p] + dy, 0, VP_H - 1);
}

FN(void, fireZapper)(JNIEnv *env, jobject o, jint swap, jint x, jint y) {
	int p = swap_port(swap);
	st.sx[p] = x; st.sy[p] = y; st.shots[p]++;
}

FN(void, plugZapper)(JNIEnv *env, jobject o, jint port) { if (valid_port(port)) st.zapper[port] = 1; }
FN(void, plugJoypad)(JNIEnv *env, jobject o, jint port) { if (valid_port(port)) st.zapper[port] = 0; }

FN(jboolean, saveState)(JNIEnv *env, jobject o, jstring path, jint slot) {
	FILE *f = open_path(env, path, "wb");
	if (!f) return JNI_FALSE;
	int ok = fwrite(MAGIC, 1, 8, f) == 8 && fwrite(&VERSION, sizeof VERSION, 1, f) == 1 && fwrite(&st, sizeof st, 1, f) == 1;
	ok = (fclose(f) == 0) && ok;
	return ok ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, loadState)(JNIEnv *env, jobject o, jstring path, jint slot) {
	FILE *f = open_path(env, path, "rb");
	if (!f) return JNI_FALSE;
	char magic[8];
	int version = 0;
	State s;
	int ok = fread(magic, 1, 8, f) == 8 && !memcmp(magic, MAGIC, 8)
		&& fread(&version, sizeof version, 1, f) == 1 && version == VERSION
		&& fread(&s, sizeof s, 1, f) == 1;
	fclose(f);
	if (!ok || (disc_open && s.disc_id != st.disc_id)) return JNI_FALSE;
	st = s;
	return JNI_TRUE;
}

FN(jboolean, openDisc)(JNIEnv *env, jobject o, jstring path) {
	uint32_t id;
	if (!disc_hash(env, path, &id)) return JNI_FALSE;
	st.disc_id = id;
	reset_play();
	disc_open = 1;
	return JNI_TRUE;
}

FN(jboolean, changeDisc)(JNIEnv *env, jobject o, jstring path) {
	uint32_t id;
	if (!disc_hash(env, path, &id)) return JNI_FALSE;
	st.disc_id = id;
	return JNI_TRUE;
}
