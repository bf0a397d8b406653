/*
 * Stand-in for the USB storage SDK's native library "UStorageTest", which AOADev loads (the real
 * one is not available). Its two device tests run through AOADev's own block natives, so they
 * test whatever disk the stand-in "UStorageDeviceFS" serves.
 */
#include <jni.h>
#include <time.h>

#define FN(name) Java_jp_co_lanvebex_android_extoragelink_mountusb_AOADev_##name
#define TEST_BLOCKS 2048
#define CHUNK_BLOCKS 128

static long long now_us(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000000 + ts.tv_nsec / 1000;
}

static jmethodID method(JNIEnv *env, jobject self, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	return (*env)->GetMethodID(env, cls, name, sig);
}

/* reads up to 1 MiB from the start of the disk; returns KiB per second, -1 if a read fails */
JNIEXPORT jint JNICALL FN(testReadSpeed)(JNIEnv *env, jobject self)
{
	jmethodID blockNum = method(env, self, "getBlockNum", "()J");
	jmethodID blockSize = method(env, self, "getBlockSize", "()I");
	jmethodID read = method(env, self, "readSector", "(JI[B)J");
	if (!blockNum || !blockSize || !read) {
		return -1;
	}
	jlong total = (*env)->CallLongMethod(env, self, blockNum);
	jint size = (*env)->CallIntMethod(env, self, blockSize);
	if (total <= 0 || size <= 0) {
		return -1;
	}
	jlong count = total < TEST_BLOCKS ? total : TEST_BLOCKS;
	jbyteArray buf = (*env)->NewByteArray(env, CHUNK_BLOCKS * size);
	if (!buf) {
		return -1;
	}
	long long start = now_us();
	jlong lba = 0;
	while (lba < count) {
		jint n = (jint)(count - lba < CHUNK_BLOCKS ? count - lba : CHUNK_BLOCKS);
		jlong r = (*env)->CallLongMethod(env, self, read, lba, n, buf);
		if ((*env)->ExceptionCheck(env) || r <= 0) {
			return -1;
		}
		lba += r;
	}
	long long us = now_us() - start;
	if (us <= 0) {
		us = 1;
	}
	long long kib_s = (count * size / 1024) * 1000000LL / us;
	return kib_s > 0x7fffffff ? 0x7fffffff : (jint)kib_s;
}

/* writes the last block back with its own content; 1 on success, -1 if it cannot */
JNIEXPORT jint JNICALL FN(testWrite)(JNIEnv *env, jobject self)
{
	jmethodID blockNum = method(env, self, "getBlockNum", "()J");
	jmethodID blockSize = method(env, self, "getBlockSize", "()I");
	jmethodID read = method(env, self, "readSector", "(JI[B)J");
	jmethodID write = method(env, self, "writeSector", "(JI[B)J");
	if (!blockNum || !blockSize || !read || !write) {
		return -1;
	}
	jlong total = (*env)->CallLongMethod(env, self, blockNum);
	jint size = (*env)->CallIntMethod(env, self, blockSize);
	if (total <= 0 || size <= 0) {
		return -1;
	}
	jbyteArray buf = (*env)->NewByteArray(env, size);
	if (!buf) {
		return -1;
	}
	if ((*env)->CallLongMethod(env, self, read, total - 1, 1, buf) != 1 || (*env)->ExceptionCheck(env)) {
		return -1;
	}
	if ((*env)->CallLongMethod(env, self, write, total - 1, 1, buf) != 1 || (*env)->ExceptionCheck(env)) {
		return -1;
	}
	return 1;
}
