/*
 * Stand-in for the native library libPrisaTro (com.PrisaTro.CPrisaTroJni and com.PrisaTro.CDes).
 * CDes is a real DES-ECB cipher on OpenSSL's libcrypto. The analyser and engine-sound renderer
 * analyse and render nothing: their loops only wait for StopRecv, and Calc turns what it is given
 * (GPS speed, sound file, configs) into the tip that CPrisaTroThread passes on.
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <openssl/des.h>

/* One analyser; its address is the handle. Destroy waits until no call is inside it. */
typedef struct {
	pthread_mutex_t lock;
	pthread_cond_t cond;
	int stopped;
	int users;
	char *company;
	char *storage_file;
	char *sound_file;
	int sound_file_exists;
	int cfg_count;
	long samples;
} State;

static jbyteArray Des(JNIEnv *env, jbyteArray raw, jbyteArray key, int enc)
{
	DES_cblock kb = {0};
	DES_key_schedule ks;
	jsize klen = (*env)->GetArrayLength(env, key);
	jsize len = (*env)->GetArrayLength(env, raw);
	jsize padded = (len + 7) / 8 * 8;
	unsigned char *buf = calloc(padded + 1, 1);
	jbyteArray out;
	jsize i;

	(*env)->GetByteArrayRegion(env, key, 0, klen < 8 ? klen : 8, (jbyte *)kb);
	(*env)->GetByteArrayRegion(env, raw, 0, len, (jbyte *)buf);
	DES_set_key_unchecked(&kb, &ks);
	for (i = 0; i < padded; i += 8)
		DES_ecb_encrypt((const_DES_cblock *)(buf + i), (DES_cblock *)(buf + i), &ks, enc);
	out = (*env)->NewByteArray(env, padded);
	(*env)->SetByteArrayRegion(env, out, 0, padded, (jbyte *)buf);
	free(buf);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_PrisaTro_CDes_Encode(JNIEnv *env, jclass cls, jbyteArray raw, jbyteArray key)
{
	return Des(env, raw, key, DES_ENCRYPT);
}

JNIEXPORT jbyteArray JNICALL Java_com_PrisaTro_CDes_Decode(JNIEnv *env, jclass cls, jbyteArray raw, jbyteArray key)
{
	return Des(env, raw, key, DES_DECRYPT);
}

/* Stores a copy of s in *field, freeing the one it replaces. */
static void Keep(JNIEnv *env, State *st, char **field, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	pthread_mutex_lock(&st->lock);
	free(*field);
	*field = r;
	pthread_mutex_unlock(&st->lock);
}

static void Enter(State *st)
{
	pthread_mutex_lock(&st->lock);
	st->users++;
}

static void Leave(State *st)
{
	st->users--;
	pthread_cond_broadcast(&st->cond);
	pthread_mutex_unlock(&st->lock);
}

static void WaitStop(State *st)
{
	Enter(st);
	while (!st->stopped)
		pthread_cond_wait(&st->cond, &st->lock);
	Leave(st);
}

JNIEXPORT jlong JNICALL Java_com_PrisaTro_CPrisaTroJni_Create(JNIEnv *env, jobject obj, jint fn, jint blk, jint mode)
{
	State *st = calloc(1, sizeof(State));
	pthread_mutex_init(&st->lock, NULL);
	pthread_cond_init(&st->cond, NULL);
	return (jlong)(intptr_t)st;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_Init(JNIEnv *env, jobject obj, jlong h, jstring company)
{
	State *st = (State *)(intptr_t)h;
	Keep(env, st, &st->company, company);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_Destroy(JNIEnv *env, jobject obj, jlong h)
{
	State *st = (State *)(intptr_t)h;
	pthread_mutex_lock(&st->lock);
	st->stopped = 1;
	pthread_cond_broadcast(&st->cond);
	while (st->users > 0)
		pthread_cond_wait(&st->cond, &st->lock);
	pthread_mutex_unlock(&st->lock);
	pthread_cond_destroy(&st->cond);
	pthread_mutex_destroy(&st->lock);
	free(st->company);
	free(st->storage_file);
	free(st->sound_file);
	free(st);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_RecvLoop(JNIEnv *env, jobject obj, jlong h)
{
	WaitStop((State *)(intptr_t)h);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_StopRecv(JNIEnv *env, jobject obj, jlong h)
{
	State *st = (State *)(intptr_t)h;
	pthread_mutex_lock(&st->lock);
	st->stopped = 1;
	pthread_cond_broadcast(&st->cond);
	pthread_mutex_unlock(&st->lock);
}

/* Waits about a second; the tip's type 0 is a plain status and time 0 shows no countdown. */
JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_Calc(JNIEnv *env, jobject obj, jlong h, jint speed, jfloat latitude, jfloat longitude)
{
	State *st = (State *)(intptr_t)h;
	struct timespec until;
	int stopped, opened, cfgs, rc = 0;
	char msg[256];
	jclass cls;
	jobject motion;

	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += 1;
	Enter(st);
	while (!st->stopped && rc != ETIMEDOUT)
		rc = pthread_cond_timedwait(&st->cond, &st->lock, &until);
	stopped = st->stopped;
	opened = st->sound_file != NULL && st->sound_file_exists;
	cfgs = st->cfg_count;
	Leave(st);
	if (stopped)
		return 1;

	cls = (*env)->GetObjectClass(env, obj);
	motion = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, "CalcResultMotion", "Lcom/PrisaTro/CCalcResultMotion;"));
	(*env)->SetDoubleField(env, motion, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, motion), "g", "D"), 9.8);

	if (speed < 0)
		snprintf(msg, sizeof msg, "没有GPS信号，");
	else
		snprintf(msg, sizeof msg, "车速 %d km/h，", speed);
	snprintf(msg + strlen(msg), sizeof msg - strlen(msg), "音效文件%s，配置 %d 项", opened ? "已打开" : "未打开", cfgs);
	(*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "JavaESoundTipsMsg", "Ljava/lang/String;"), (*env)->NewStringUTF(env, msg));
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "JavaESoundTipsMsgTyp", "I"), 0);
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "JavaESoundTipsTime", "I"), 0);
	return 0;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_OpenStorageFile(JNIEnv *env, jobject obj, jlong h, jstring name)
{
	State *st = (State *)(intptr_t)h;
	Keep(env, st, &st->storage_file, name);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_PushWavData(JNIEnv *env, jobject obj, jlong h, jshortArray wav)
{
	State *st = (State *)(intptr_t)h;
	jsize n = (*env)->GetArrayLength(env, wav);
	pthread_mutex_lock(&st->lock);
	st->samples += n;
	pthread_mutex_unlock(&st->lock);
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_GetFSAcc(JNIEnv *env, jobject obj, jlong h)
{
	return 100;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundRunning(JNIEnv *env, jobject obj, jlong h)
{
	WaitStop((State *)(intptr_t)h);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundOpenFile(JNIEnv *env, jobject obj, jlong h, jobject ctx, jstring name)
{
	State *st = (State *)(intptr_t)h;
	Keep(env, st, &st->sound_file, name);
	pthread_mutex_lock(&st->lock);
	st->sound_file_exists = access(st->sound_file, F_OK) == 0;
	pthread_mutex_unlock(&st->lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_SetAssetManager(JNIEnv *env, jobject obj, jlong h, jobject am)
{
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundAddCfg(JNIEnv *env, jobject obj, jlong h, jstring name, jint fsacc, jint degree, jboolean enabled)
{
	State *st = (State *)(intptr_t)h;
	pthread_mutex_lock(&st->lock);
	st->cfg_count++;
	pthread_mutex_unlock(&st->lock);
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_GetPSDLen(JNIEnv *env, jobject obj, jlong h)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_TestEngineSoundRunning(JNIEnv *env, jobject obj, jlong h)
{
}

/* No spectrum analysis in the stand-in. */
JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_CalcWavFFTSpectrum(JNIEnv *env, jobject obj, jlong h, jstring fn, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_CompareWavFFTSpectrum(JNIEnv *env, jobject obj, jlong h, jstring fn1, jstring fn2, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_TestCorrWavFFTSpectrum(JNIEnv *env, jobject obj, jlong h, jstring fn, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_CalcSensorFFTSpectrum(JNIEnv *env, jobject obj, jlong h, jstring fn, jint fsa, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_CompareSensorFFTSpectrum(JNIEnv *env, jobject obj, jlong h, jstring fn1, jstring fn2, jint len)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_TestCorrSensorFFTSpectrum(JNIEnv *env, jobject obj, jlong h, jstring fn, jint fsa)
{
	return -1;
}
