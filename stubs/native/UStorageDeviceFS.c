/*
 * Stand-in for the USB storage SDK's native library "UStorageDeviceFS", which AOADev loads (the
 * real one reaches the disk over Android Open Accessory and is not available). It serves AOADev's
 * device natives from a disk image file instead: the Java system property "aoa.disk.image", or
 * else the environment variable AOA_DISK_IMAGE, names the file. Blocks are 512 bytes. With no
 * image named, or one that cannot be opened, the device is not ready and every transfer fails.
 * initDeviceCommandDll, updateDeviceStatus and getDeviceStatus read the setting again (a device
 * pulled out, its setting cleared, reports 0 at once); the other calls report the state found then.
 */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define BLOCK_SIZE 512
#define PROPERTY "aoa.disk.image"
#define ENVIRONMENT "AOA_DISK_IMAGE"
#define FN(name) Java_jp_co_lanvebex_android_extoragelink_mountusb_AOADev_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int fd = -1;
static int writable;
static int inited;
static long long blocks;
static char path[4096];

/* the image path that the setting names, "" if none */
static void image_path(JNIEnv *env, char *out, size_t size)
{
	out[0] = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	if (get) {
		jstring key = (*env)->NewStringUTF(env, PROPERTY);
		jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
		if (val) {
			const char *s = (*env)->GetStringUTFChars(env, val, NULL);
			if (s) {
				strncpy(out, s, size - 1);
				out[size - 1] = 0;
				(*env)->ReleaseStringUTFChars(env, val, s);
			}
		}
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	}
	if (!out[0]) {
		const char *e = getenv(ENVIRONMENT);
		if (e) {
			strncpy(out, e, size - 1);
			out[size - 1] = 0;
		}
	}
}

static int ready(void)
{
	return fd >= 0 && blocks > 0;
}

/* opens the image the setting names, or keeps the open one if it is still that file (lock held) */
static void refresh(JNIEnv *env)
{
	char want[sizeof path];
	struct stat now, open_st;

	image_path(env, want, sizeof want);
	if (fd >= 0 && strcmp(want, path) == 0 && access(want, R_OK) == 0 &&
	    stat(want, &now) == 0 && fstat(fd, &open_st) == 0 &&
	    now.st_dev == open_st.st_dev && now.st_ino == open_st.st_ino) {
		blocks = open_st.st_size / BLOCK_SIZE;
		return;
	}
	if (fd >= 0) {
		close(fd);
		fd = -1;
	}
	blocks = 0;
	writable = 0;
	strcpy(path, want);
	if (!want[0]) {
		return;
	}
	fd = open(want, O_RDWR | O_CLOEXEC);
	if (fd >= 0) {
		writable = 1;
	} else {
		fd = open(want, O_RDONLY | O_CLOEXEC);
	}
	if (fd < 0) {
		return;
	}
	if (fstat(fd, &open_st) != 0 || !S_ISREG(open_st.st_mode)) {
		close(fd);
		fd = -1;
		return;
	}
	blocks = open_st.st_size / BLOCK_SIZE;
}

JNIEXPORT jint JNICALL FN(initDeviceCommandDll)(JNIEnv *env, jobject self, jstring description)
{
	pthread_mutex_lock(&lock);
	refresh(env);
	inited = ready();
	jint r = inited ? 0 : -1;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL FN(updateDeviceStatus)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	refresh(env);
	jint r = ready();
	pthread_mutex_unlock(&lock);
	return r;
}

/* 1 while a disk is ready, else 0 */
JNIEXPORT jint JNICALL FN(getDeviceStatus)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	refresh(env);
	jint r = ready();
	pthread_mutex_unlock(&lock);
	return r;
}

/* number of logical units served: the image is the one unit */
JNIEXPORT jint JNICALL FN(getLun)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	jint r = ready();
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jlong JNICALL FN(getBlockNum)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	jlong r = ready() ? blocks : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL FN(getBlockSize)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	jint r = ready() ? BLOCK_SIZE : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL FN(isInit)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	jint r = inited && ready();
	pthread_mutex_unlock(&lock);
	return r;
}

/* moves count blocks from lba between the image and buf; returns the blocks done, -1 on error */
static jlong transfer(JNIEnv *env, jlong lba, jint count, jbyteArray buf, int write)
{
	jlong done = -1;

	if (buf == NULL || count <= 0 || lba < 0) {
		return -1;
	}
	size_t bytes = (size_t)count * BLOCK_SIZE;
	if ((*env)->GetArrayLength(env, buf) < (jsize)bytes) {
		return -1;
	}
	char *tmp = malloc(bytes);
	if (tmp == NULL) {
		return -1;
	}
	if (write) {
		(*env)->GetByteArrayRegion(env, buf, 0, (jsize)bytes, (jbyte *)tmp);
	}
	pthread_mutex_lock(&lock);
	if (ready() && lba + count <= blocks && (!write || writable)) {
		size_t moved = 0;
		while (moved < bytes) {
			off_t at = (off_t)lba * BLOCK_SIZE + (off_t)moved;
			ssize_t n = write ? pwrite(fd, tmp + moved, bytes - moved, at)
			                  : pread(fd, tmp + moved, bytes - moved, at);
			if (n < 0 && errno == EINTR) {
				continue;
			}
			if (n <= 0) {
				break;
			}
			moved += (size_t)n;
		}
		done = moved / BLOCK_SIZE;
		if (done == 0) {
			done = -1;
		}
	}
	pthread_mutex_unlock(&lock);
	if (!write && done > 0) {
		(*env)->SetByteArrayRegion(env, buf, 0, (jsize)(done * BLOCK_SIZE), (jbyte *)tmp);
	}
	free(tmp);
	return done;
}

JNIEXPORT jlong JNICALL FN(readSector)(JNIEnv *env, jobject self, jlong lba, jint count, jbyteArray buf)
{
	return transfer(env, lba, count, buf, 0);
}

JNIEXPORT jlong JNICALL FN(writeSector)(JNIEnv *env, jobject self, jlong lba, jint count, jbyteArray buf)
{
	return transfer(env, lba, count, buf, 1);
}
