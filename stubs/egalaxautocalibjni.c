/*
 * Stand-in for the egalaxautocalibjni library: a touch controller kept in files instead of a real
 * eGalax device on USB or RS-232. Only the natives that the app calls are here. The controller is
 * the directory named by EGALAX_DEVICE:
 *   device       key=value lines type, model, fw and interface (1 USB, 2 RS-232); none: no controller
 *   eeprom       the EEPROM values, read and written by getEEPROMData and setEEPROMData
 *   touches      lines "x y" (screen fractions, x right, y down) that the panel reports; after
 *                enableAutoCalib a thread reads the lines added since then and calls the
 *                registered class's static JNICallback(byte[]) for each
 *   calibration  the accepted points, written by saveAutoCalib(1)
 *   log          one line per call
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_cybevel_android_egalaxautocalib_Native_##name

static JavaVM *vm;
static jclass callbackClass;
static jmethodID callbackMethod;
static int connected;
static pthread_t touchThread;
static volatile int polling;
static int pointCount, nextPoint;
static float pointX[25], pointY[25];
static long touchesRead;

static void path(char *out, const char *file)
{
	const char *dir = getenv("EGALAX_DEVICE");
	snprintf(out, 512, "%s/%s", dir ? dir : ".", file);
}

static int record(int result, const char *format, ...)
{
	char p[512];
	path(p, "log");
	FILE *f = fopen(p, "a");
	if (f) {
		va_list args;
		va_start(args, format);
		vfprintf(f, format, args);
		va_end(args);
		fprintf(f, " = %d\n", result);
		fclose(f);
	}
	return result;
}

/* Copies the value of key from the device file into out; returns its length, or -1. */
static int deviceValue(const char *key, char *out, int size)
{
	char p[512], line[256];
	int length = -1;
	path(p, "device");
	FILE *f = fopen(p, "r");
	if (!f)
		return -1;
	while (length < 0 && fgets(line, sizeof line, f)) {
		char *eq = strchr(line, '=');
		if (!eq || (size_t)(eq - line) != strlen(key) || strncmp(line, key, eq - line))
			continue;
		eq[strcspn(eq, "\r\n")] = 0;
		snprintf(out, size, "%s", eq + 1);
		length = strlen(out);
	}
	fclose(f);
	return length;
}

/* Target i of an n-point run, in the order the calibration screens draw them. */
static void target(int n, int i, float *x, float *y)
{
	static const float four[4][2] = { {.05f, .95f}, {.95f, .95f}, {.95f, .05f}, {.05f, .05f} };
	static const float nine[3] = { .05f, .5f, .95f };
	static const float twentyFive[5] = { .05f, .25f, .5f, .75f, .95f };
	if (n == 4) {
		*x = four[i][0];
		*y = four[i][1];
	} else if (n == 9) {
		*x = nine[i % 3];
		*y = nine[2 - i / 3];
	} else {
		*x = twentyFive[i % 5];
		*y = twentyFive[4 - i / 5];
	}
}

static void report(JNIEnv *env, float x, float y)
{
	jbyte reply[8] = { 0 };
	float tx, ty;
	reply[3] = 1;
	if (nextPoint < pointCount) {
		target(pointCount, nextPoint, &tx, &ty);
		if (hypotf(x - tx, y - ty) <= 0.05f) {
			reply[5] = 1;
			pointX[nextPoint] = x;
			pointY[nextPoint] = y;
			nextPoint++;
		}
	}
	record(reply[5], "touch(%.3f, %.3f)", x, y);
	jbyteArray buffer = (*env)->NewByteArray(env, 8);
	(*env)->SetByteArrayRegion(env, buffer, 0, 8, reply);
	(*env)->CallStaticVoidMethod(env, callbackClass, callbackMethod, buffer);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*env)->DeleteLocalRef(env, buffer);
}

static void *pollTouches(void *unused)
{
	JNIEnv *env;
	char p[512], line[128];
	(void)unused;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
	path(p, "touches");
	while (polling) {
		FILE *f = fopen(p, "r");
		if (f) {
			fseek(f, touchesRead, SEEK_SET);
			while (polling && callbackClass && fgets(line, sizeof line, f) && strchr(line, '\n')) {
				float x, y;
				touchesRead = ftell(f);
				if (sscanf(line, "%f %f", &x, &y) == 2)
					report(env, x, y);
			}
			fclose(f);
		}
		usleep(20000);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void stopPolling(void)
{
	if (polling) {
		polling = 0;
		if (!pthread_equal(touchThread, pthread_self()))
			pthread_join(touchThread, NULL);
	}
}

static int ready(void)
{
	return connected ? 0 : -1;
}

jint FN(openConnection)(JNIEnv *env, jclass cls, jint interfaceType)
{
	char value[64];
	connected = deviceValue("type", value, sizeof value) >= 0;
	return record(connected ? 1 : -1, "openConnection(%d)", interfaceType);
}

jint FN(closeConnection)(JNIEnv *env, jclass cls)
{
	int result = ready();
	stopPolling();
	connected = 0;
	return record(result, "closeConnection()");
}

jint FN(getInterface)(JNIEnv *env, jclass cls)
{
	char value[16];
	int result = deviceValue("interface", value, sizeof value) > 0 ? atoi(value) : 0;
	return record(result, "getInterface()");
}

static jint name(JNIEnv *env, jbyteArray buffer, const char *key)
{
	char value[256];
	int length = connected ? deviceValue(key, value, sizeof value) : -1;
	int size = (*env)->GetArrayLength(env, buffer);
	if (length > size)
		length = size;
	if (length > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, length, (const jbyte *)value);
	return record(length, "get %s", key);
}

jint FN(getFWVersion)(JNIEnv *env, jclass cls, jbyteArray buffer) { return name(env, buffer, "fw"); }
jint FN(getTypeName)(JNIEnv *env, jclass cls, jbyteArray buffer) { return name(env, buffer, "type"); }
jint FN(getModelName)(JNIEnv *env, jclass cls, jbyteArray buffer) { return name(env, buffer, "model"); }

jint FN(registerJNICallback)(JNIEnv *env, jclass cls, jstring className)
{
	const char *chars = (*env)->GetStringUTFChars(env, className, NULL);
	int result = ready();
	if (result == 0) {
		jclass found = (*env)->FindClass(env, chars);
		jmethodID method = found ? (*env)->GetStaticMethodID(env, found, "JNICallback", "([B)V") : NULL;
		if (method) {
			stopPolling();
			if (callbackClass)
				(*env)->DeleteGlobalRef(env, callbackClass);
			callbackClass = (*env)->NewGlobalRef(env, found);
			callbackMethod = method;
		} else {
			(*env)->ExceptionClear(env);
			result = -1;
		}
	}
	record(result, "registerJNICallback(%s)", chars);
	(*env)->ReleaseStringUTFChars(env, className, chars);
	return result;
}

void FN(unregisterJNICallback)(JNIEnv *env, jclass cls)
{
	stopPolling();
	if (callbackClass)
		(*env)->DeleteGlobalRef(env, callbackClass);
	callbackClass = NULL;
	record(0, "unregisterJNICallback()");
}

jint FN(clearHookCommand)(JNIEnv *env, jclass cls)
{
	return record(ready(), "clearHookCommand()");
}

jint FN(registerHookCommand)(JNIEnv *env, jclass cls, jint eventType, jint flags)
{
	return record(ready(), "registerHookCommand(%d, %d)", eventType, flags);
}

jint FN(setSCAPFilter)(JNIEnv *env, jclass cls, jint filterType)
{
	char model[256];
	int result = ready();
	if (result == 0 && filterType == 1 && (deviceValue("model", model, sizeof model) < 0 || !strstr(model, "ESC7700")))
		result = -1;
	return record(result, "setSCAPFilter(%d)", filterType);
}

jint FN(setRS232ReportFormat)(JNIEnv *env, jclass cls, jint useIOCTL, jint preReport)
{
	return record(ready(), "setRS232ReportFormat(%d, %d)", useIOCTL, preReport);
}

jint FN(enableAutoCalib)(JNIEnv *env, jclass cls, jint touchPts)
{
	char p[512];
	int result = ready();
	if (result == 0 && (touchPts < 0 || touchPts > 2 || !callbackClass))
		result = -1;
	if (result == 0) {
		stopPolling();
		pointCount = touchPts == 0 ? 4 : touchPts == 1 ? 9 : 25;
		nextPoint = 0;
		path(p, "touches");
		FILE *f = fopen(p, "r");
		touchesRead = 0;
		if (f) {
			fseek(f, 0, SEEK_END);
			touchesRead = ftell(f);
			fclose(f);
		}
		(*env)->GetJavaVM(env, &vm);
		polling = 1;
		pthread_create(&touchThread, NULL, pollTouches, NULL);
	}
	return record(result, "enableAutoCalib(%d)", touchPts);
}

jint FN(abortAutoCalib)(JNIEnv *env, jclass cls)
{
	int result = ready();
	if (result == 0)
		stopPolling();
	return record(result, "abortAutoCalib()");
}

/* 1 keeps the accepted points in the calibration file, 0 drops them. */
jint FN(saveAutoCalib)(JNIEnv *env, jclass cls, jint arg)
{
	char p[512];
	int result = ready();
	if (result == 0 && arg == 1) {
		path(p, "calibration");
		FILE *f = fopen(p, "w");
		for (int i = 0; f && i < nextPoint; i++)
			fprintf(f, "%.3f %.3f\n", pointX[i], pointY[i]);
		result = f ? fclose(f) : -1;
	}
	if (result == 0)
		nextPoint = 0;
	return record(result, "saveAutoCalib(%d)", arg);
}

static jint eeprom(JNIEnv *env, jintArray buffer, int write)
{
	char p[512];
	int size = (*env)->GetArrayLength(env, buffer);
	int result = ready();
	path(p, "eeprom");
	FILE *f = result == 0 && access(p, F_OK) == 0 ? fopen(p, write ? "w" : "r") : NULL;
	jint *values = (*env)->GetIntArrayElements(env, buffer, NULL);
	result = f ? 0 : -1;
	for (int i = 0; f && i < size; i++)
		if (write)
			fprintf(f, "%d\n", values[i]);
		else if (fscanf(f, "%d", &values[i]) != 1)
			result = -1;
	if (f)
		fclose(f);
	(*env)->ReleaseIntArrayElements(env, buffer, values, write ? JNI_ABORT : 0);
	return record(result, write ? "setEEPROMData" : "getEEPROMData");
}

jint FN(getEEPROMData)(JNIEnv *env, jclass cls, jintArray buffer) { return eeprom(env, buffer, 0); }
jint FN(setEEPROMData)(JNIEnv *env, jclass cls, jintArray buffer) { return eeprom(env, buffer, 1); }

jint FN(resetDevFirmware)(JNIEnv *env, jclass cls)
{
	return record(ready(), "resetDevFirmware()");
}
