/*
 * Stand-in for the native game library libgame.so (cocos2d-x game code, not rebuilt).
 * Implements every native method the Java code declares. Each call is recorded in memory as one
 * line "name(arg1,arg2,...)" and printed to stdout: strings as they are (null as "null"), ints
 * plainly, doubles with "%.6f", a byte[] by its length as "[N]". libgame.NativeRecord reads the
 * record (calls) and empties it (clear).
 *
 * gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *     -o target/native/libgame.so stubs/native/game.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t record_lock = PTHREAD_MUTEX_INITIALIZER;
static char **records = NULL;
static size_t record_count = 0;
static size_t record_cap = 0;

/* A growing line buffer. */
typedef struct {
	char *p;
	size_t len;
	size_t cap;
} line_t;

static void line_append(line_t *l, const char *s, size_t n)
{
	if (l->len + n + 1 > l->cap) {
		size_t cap = l->cap ? l->cap : 64;
		char *p;
		while (l->len + n + 1 > cap)
			cap *= 2;
		p = realloc(l->p, cap);
		if (p == NULL)
			return;
		l->p = p;
		l->cap = cap;
	}
	memcpy(l->p + l->len, s, n);
	l->len += n;
	l->p[l->len] = '\0';
}

static void line_printf(line_t *l, const char *fmt, ...)
{
	char buf[400];
	va_list ap;
	int n;

	va_start(ap, fmt);
	n = vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	if (n < 0)
		return;
	if ((size_t) n >= sizeof buf)
		n = sizeof buf - 1;
	line_append(l, buf, (size_t) n);
}

/* Starts the line with the method name and the opening parenthesis. */
static void line_begin(line_t *l, const char *name)
{
	l->p = NULL;
	l->len = 0;
	l->cap = 0;
	line_append(l, name, strlen(name));
	line_append(l, "(", 1);
}

static void line_sep(line_t *l, int first)
{
	if (!first)
		line_append(l, ",", 1);
}

static void arg_int(line_t *l, int first, jint v)
{
	line_sep(l, first);
	line_printf(l, "%d", (int) v);
}

static void arg_double(line_t *l, int first, jdouble v)
{
	line_sep(l, first);
	line_printf(l, "%.6f", (double) v);
}

static void arg_string(JNIEnv *env, line_t *l, int first, jstring s)
{
	const char *chars;

	line_sep(l, first);
	if (s == NULL) {
		line_append(l, "null", 4);
		return;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL) {
		line_append(l, "null", 4);
		return;
	}
	line_append(l, chars, strlen(chars));
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void arg_bytes(JNIEnv *env, line_t *l, int first, jbyteArray a)
{
	line_sep(l, first);
	if (a == NULL)
		line_append(l, "null", 4);
	else
		line_printf(l, "[%d]", (int) (*env)->GetArrayLength(env, a));
}

/* Closes the line, keeps it in the record and prints it. */
static void line_end(line_t *l)
{
	line_append(l, ")", 1);
	if (l->p == NULL)
		return;

	pthread_mutex_lock(&record_lock);
	if (record_count == record_cap) {
		size_t cap = record_cap ? record_cap * 2 : 32;
		char **p = realloc(records, cap * sizeof *records);
		if (p == NULL) {
			pthread_mutex_unlock(&record_lock);
			free(l->p);
			return;
		}
		records = p;
		record_cap = cap;
	}
	records[record_count++] = l->p;
	printf("%s\n", l->p);
	fflush(stdout);
	pthread_mutex_unlock(&record_lock);
}

static void record_plain(const char *name)
{
	line_t l;

	line_begin(&l, name);
	line_end(&l);
}

/* com.prinorio.fancy.amap.AMapAPI */

JNIEXPORT void JNICALL Java_com_prinorio_fancy_amap_AMapAPI_onTileTextureReceive(JNIEnv *env,
		jobject self, jbyteArray databuffer, jint bufferLen, jint x, jint y, jint z, jint err)
{
	line_t l;

	line_begin(&l, "onTileTextureReceive");
	arg_bytes(env, &l, 1, databuffer);
	arg_int(&l, 0, bufferLen);
	arg_int(&l, 0, x);
	arg_int(&l, 0, y);
	arg_int(&l, 0, z);
	arg_int(&l, 0, err);
	line_end(&l);
}

/* com.prinorio.fancy.kmnative.NativeHelper */

JNIEXPORT void JNICALL Java_com_prinorio_fancy_kmnative_NativeHelper_nativeAlertCallBack(JNIEnv *env,
		jclass cls, jint funcID)
{
	line_t l;

	line_begin(&l, "nativeAlertCallBack");
	arg_int(&l, 1, funcID);
	line_end(&l);
}

JNIEXPORT void JNICALL Java_com_prinorio_fancy_kmnative_NativeHelper_nativeMessageBoxCallBack(
		JNIEnv *env, jclass cls, jint funcID, jint index)
{
	line_t l;

	line_begin(&l, "nativeMessageBoxCallBack");
	arg_int(&l, 1, funcID);
	arg_int(&l, 0, index);
	line_end(&l);
}

/* com.prinorio.fancy.braroza.BrarozaNotification */

JNIEXPORT void JNICALL Java_com_prinorio_fancy_braroza_BrarozaNotification_onLoginSuccess(
		JNIEnv *env, jclass cls, jstring uin, jstring sessionId, jstring nick)
{
	line_t l;

	line_begin(&l, "onLoginSuccess");
	arg_string(env, &l, 1, uin);
	arg_string(env, &l, 0, sessionId);
	arg_string(env, &l, 0, nick);
	line_end(&l);
}

JNIEXPORT void JNICALL Java_com_prinorio_fancy_braroza_BrarozaNotification_onBindAccountSuccess(
		JNIEnv *env, jclass cls)
{
	record_plain("onBindAccountSuccess");
}

JNIEXPORT void JNICALL Java_com_prinorio_fancy_braroza_BrarozaNotification_onChargeSuccess(
		JNIEnv *env, jclass cls)
{
	record_plain("onChargeSuccess");
}

JNIEXPORT void JNICALL Java_com_prinorio_fancy_braroza_BrarozaNotification_onLogout(JNIEnv *env,
		jclass cls)
{
	record_plain("onLogout");
}

/* com.prinorio.fancy.gps.GpsManager */

JNIEXPORT void JNICALL Java_com_prinorio_fancy_gps_GpsManager_nativeLocationUpdated(JNIEnv *env,
		jobject self, jdouble latitude, jdouble longitude)
{
	line_t l;

	line_begin(&l, "nativeLocationUpdated");
	arg_double(&l, 1, latitude);
	arg_double(&l, 0, longitude);
	line_end(&l);
}

/* com.prinorio.fancy.aurora.avatar.AvatarPlatformListener */

JNIEXPORT void JNICALL
Java_com_prinorio_fancy_aurora_avatar_AvatarPlatformListener_onGetPlayerAvatarPathCallback(
		JNIEnv *env, jclass cls, jstring auroraId, jstring avatarPath, jstring thumbnailPath)
{
	line_t l;

	line_begin(&l, "onGetPlayerAvatarPathCallback");
	arg_string(env, &l, 1, auroraId);
	arg_string(env, &l, 0, avatarPath);
	arg_string(env, &l, 0, thumbnailPath);
	line_end(&l);
}

JNIEXPORT void JNICALL
Java_com_prinorio_fancy_aurora_avatar_AvatarPlatformListener_onUploadAvatarSuccessCallback(
		JNIEnv *env, jclass cls)
{
	record_plain("onUploadAvatarSuccessCallback");
}

/* com.prinorio.fancy.video.VideoController */

JNIEXPORT void JNICALL Java_com_prinorio_fancy_video_VideoController_videoFinishedNotify(
		JNIEnv *env, jclass cls)
{
	record_plain("videoFinishedNotify");
}

JNIEXPORT void JNICALL Java_com_prinorio_fancy_video_VideoController_videoBeganNotify(JNIEnv *env,
		jclass cls)
{
	record_plain("videoBeganNotify");
}

JNIEXPORT void JNICALL Java_com_prinorio_fancy_video_VideoController_videoTouchedNotify(
		JNIEnv *env, jclass cls)
{
	record_plain("videoTouchedNotify");
}

/* libgame.NativeRecord: the reader */

JNIEXPORT jobjectArray JNICALL Java_libgame_NativeRecord_calls(JNIEnv *env, jclass cls)
{
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jobjectArray result;
	size_t i;

	if (stringClass == NULL)
		return NULL;
	pthread_mutex_lock(&record_lock);
	result = (*env)->NewObjectArray(env, (jsize) record_count, stringClass, NULL);
	for (i = 0; result != NULL && i < record_count; i++) {
		jstring s = (*env)->NewStringUTF(env, records[i]);
		if (s == NULL) {
			result = NULL;
			break;
		}
		(*env)->SetObjectArrayElement(env, result, (jsize) i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	pthread_mutex_unlock(&record_lock);
	return result;
}

JNIEXPORT void JNICALL Java_libgame_NativeRecord_clear(JNIEnv *env, jclass cls)
{
	size_t i;

	pthread_mutex_lock(&record_lock);
	for (i = 0; i < record_count; i++)
		free(records[i]);
	record_count = 0;
	pthread_mutex_unlock(&record_lock);
}
