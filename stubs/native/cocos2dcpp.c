/*
 * Stand-in for the native game library libcocos2dcpp (the cocos2d-x engine and the game's C++
 * rules, which are not in this repository). It implements every native method that the Java side
 * declares, plainly: each call is printed with its arguments through Java's System.out, and a
 * plain default is returned (processTransaction accepts the purchase, unless the Java system
 * property standin.refuseTransactions is "true").
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
}

/* String.valueOf(value), copied into buffer. */
static const char *describe(JNIEnv *env, jobject value, char *buffer, size_t size)
{
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring text = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, valueOf, value);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return buffer;
}

#define TEXT(name, value) char name[256]; describe(env, value, name, sizeof name)

/* com.ralvidor.googleplay.skipbo.free.SkipBo */

JNIEXPORT void JNICALL Java_com_ralvidor_googleplay_skipbo_free_SkipBo_nativeOnActivityCreated(JNIEnv *env, jclass cls, jobject activity, jobject savedState)
{
	TEXT(a, activity); TEXT(s, savedState);
	report(env, "[native] nativeOnActivityCreated(%s, %s)", a, s);
}

JNIEXPORT void JNICALL Java_com_ralvidor_googleplay_skipbo_free_SkipBo_nativeInitGPGS(JNIEnv *env, jclass cls, jobject activity)
{
	TEXT(a, activity);
	report(env, "[native] nativeInitGPGS(%s)", a);
}

JNIEXPORT void JNICALL Java_com_ralvidor_googleplay_skipbo_free_SkipBo_nativeOnUpdateValuesFromManifest(JNIEnv *env, jclass cls)
{
	report(env, "[native] nativeOnUpdateValuesFromManifest()");
}

JNIEXPORT void JNICALL Java_com_ralvidor_googleplay_skipbo_free_SkipBo_nativeOnCheckAndSendGDPRInfoEvent(JNIEnv *env, jclass cls)
{
	report(env, "[native] nativeOnCheckAndSendGDPRInfoEvent()");
}

/* com.ralvidor.inapppurchase.StoreManagerGooglePlay */

JNIEXPORT void JNICALL Java_com_ralvidor_inapppurchase_StoreManagerGooglePlay_transactionFailed(JNIEnv *env, jclass cls, jstring productId, jint failReason, jint code, jstring message)
{
	TEXT(p, productId); TEXT(m, message);
	report(env, "[native] transactionFailed(%s, %d, %d, %s)", p, failReason, code, m);
}

JNIEXPORT void JNICALL Java_com_ralvidor_inapppurchase_StoreManagerGooglePlay_productsQueryFailed(JNIEnv *env, jclass cls, jint failReason, jint response, jint code, jstring message)
{
	TEXT(m, message);
	report(env, "[native] productsQueryFailed(%d, %d, %d, %s)", failReason, response, code, m);
}

JNIEXPORT void JNICALL Java_com_ralvidor_inapppurchase_StoreManagerGooglePlay_productsQuerySuccessful(JNIEnv *env, jclass cls, jint count, jobjectArray products)
{
	report(env, "[native] productsQuerySuccessful(%d, %d products)", count, products ? (*env)->GetArrayLength(env, products) : 0);
}

JNIEXPORT void JNICALL Java_com_ralvidor_inapppurchase_StoreManagerGooglePlay_restorePurchasesQueryFailed(JNIEnv *env, jclass cls, jint failReason, jint code, jstring message)
{
	TEXT(m, message);
	report(env, "[native] restorePurchasesQueryFailed(%d, %d, %s)", failReason, code, m);
}

JNIEXPORT void JNICALL Java_com_ralvidor_inapppurchase_StoreManagerGooglePlay_restorePurchasesQuerySuccessful(JNIEnv *env, jclass cls, jobjectArray purchases)
{
	report(env, "[native] restorePurchasesQuerySuccessful(%d purchases)", purchases ? (*env)->GetArrayLength(env, purchases) : 0);
}

JNIEXPORT jboolean JNICALL Java_com_ralvidor_inapppurchase_StoreManagerGooglePlay_processTransaction(JNIEnv *env, jclass cls, jobject purchase)
{
	/* A test can make the game refuse: System property standin.refuseTransactions=true. */
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	TEXT(refuse, (*env)->CallStaticObjectMethod(env, systemClass, getProperty, (*env)->NewStringUTF(env, "standin.refuseTransactions")));
	jboolean accept = strcmp(refuse, "true") != 0;
	TEXT(p, purchase);
	report(env, "[native] processTransaction(%s) -> %s", p, accept ? "accepted" : "refused");
	return accept;
}

/* com.ralvidor.inapppurchase.StoreManagerCPPWrapper */

JNIEXPORT jboolean JNICALL Java_com_ralvidor_inapppurchase_StoreManagerCPPWrapper_purchase(JNIEnv *env, jclass cls, jstring productId)
{
	TEXT(p, productId);
	report(env, "[native] purchase(%s)", p);
	return JNI_FALSE;
}

/* com.ralvidor.callbacks.SkipBoCallbacks */

JNIEXPORT void JNICALL Java_com_ralvidor_callbacks_SkipBoCallbacks_onGetNotification(JNIEnv *env, jclass cls, jstring inviteKey)
{
	TEXT(k, inviteKey);
	report(env, "[native] onGetNotification(%s)", k);
}

/* com.ralvidor.analytics.AnalyticsManagerAndroid */

JNIEXPORT jobject JNICALL Java_com_ralvidor_analytics_AnalyticsManagerAndroid_gaCustomDimensions(JNIEnv *env, jclass cls)
{
	report(env, "[native] gaCustomDimensions()");
	jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
	return (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
}
