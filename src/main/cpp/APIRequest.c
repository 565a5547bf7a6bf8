/* libAPIRequest: the native side of com.solvevia.playerads.natives.APIRequest, over libcurl. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <curl/curl.h>

struct body {
	char *data;
	size_t size;
};

static size_t append_body(char *ptr, size_t size, size_t nmemb, void *userdata) {
	struct body *body = userdata;
	size_t length = size * nmemb;
	char *data = realloc(body->data, body->size + length);
	if (data == NULL) {
		return 0;
	}
	memcpy(data + body->size, ptr, length);
	body->data = data;
	body->size += length;
	return length;
}

/* Performs the request and returns the HTTP status, or 0 when there was no answer. */
static long perform(JNIEnv *env, jstring url, int post, struct body *body) {
	long status = 0;
	if (url == NULL) {
		return status;
	}
	const char *c_url = (*env)->GetStringUTFChars(env, url, NULL);
	CURL *curl = curl_easy_init();
	curl_easy_setopt(curl, CURLOPT_URL, c_url);
	curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
	curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, append_body);
	curl_easy_setopt(curl, CURLOPT_WRITEDATA, body);
	if (post) {
		curl_easy_setopt(curl, CURLOPT_POSTFIELDS, "");
	}
	if (curl_easy_perform(curl) == CURLE_OK) {
		curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
	}
	curl_easy_cleanup(curl);
	(*env)->ReleaseStringUTFChars(env, url, c_url);
	return status;
}

/* HTTP GET: the body decoded as UTF-8, or "" on failure or a non-2xx answer. */
JNIEXPORT jstring JNICALL Java_com_solvevia_playerads_natives_APIRequest_getRequest(JNIEnv *env, jclass cls, jstring url) {
	struct body body = {NULL, 0};
	long status = perform(env, url, 0, &body);
	jsize length = status / 100 == 2 ? (jsize) body.size : 0;
	jbyteArray bytes = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) body.data);
	free(body.data);
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
	return (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* HTTP POST of an empty body to the given URL: true on a 2xx answer. */
JNIEXPORT jboolean JNICALL Java_com_solvevia_playerads_natives_APIRequest_postRequest(JNIEnv *env, jclass cls, jstring url) {
	struct body body = {NULL, 0};
	long status = perform(env, url, 1, &body);
	free(body.data);
	return status / 100 == 2 ? JNI_TRUE : JNI_FALSE;
}
