/*
 * Stand-in for the native library libBsonAndroid.so (System.loadLibrary("BsonAndroid")), which
 * does not ship with the sources. It gives the JNI bodies of com.ixtano.gbz.bson.BsonBuff and
 * com.ixtano.gbz.bson.BsonIterator and hands the work to libbson (standard little-endian BSON).
 *
 * Handles stored on the Java side:
 *  - BsonBuff.mBsonBuffP is a bson_t* from bson_new().
 *  - BsonIterator.mBsonItP points to a bson_android_iter, whose first member is the libbson
 *    bson_iter_t; it owns a private copy of the document bytes, so a sub-iterator does not depend
 *    on its parent (or on the Java array) staying alive.
 * A handle of 0 means "no object": the Java side then skips the native calls.
 * Strings cross the boundary as standard UTF-8 on the BSON side and UTF-16 on the Java side.
 */
#include <jni.h>
#include <bson.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------- UTF-8 <-> UTF-16 helpers */

/* Encodes a Java string as standard UTF-8 (a lone surrogate becomes U+FFFD). Returns a malloc'd,
 * NUL-terminated buffer and its length in *out_len, or NULL when s is NULL or memory runs out. */
static char *jstring_to_utf8(JNIEnv *env, jstring s, int *out_len)
{
	if (s == NULL) {
		return NULL;
	}
	jsize n = (*env)->GetStringLength(env, s);
	const jchar *c = (*env)->GetStringChars(env, s, NULL);
	if (c == NULL) {
		return NULL;
	}
	char *out = malloc((size_t) n * 3 + 1);
	if (out == NULL) {
		(*env)->ReleaseStringChars(env, s, c);
		return NULL;
	}
	int o = 0;
	for (jsize i = 0; i < n; i++) {
		uint32_t cp = c[i];
		if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] <= 0xDFFF) {
			cp = 0x10000 + ((cp - 0xD800) << 10) + (c[i + 1] - 0xDC00);
			i++;
		} else if (cp >= 0xD800 && cp <= 0xDFFF) {
			cp = 0xFFFD;
		}
		if (cp < 0x80) {
			out[o++] = (char) cp;
		} else if (cp < 0x800) {
			out[o++] = (char) (0xC0 | (cp >> 6));
			out[o++] = (char) (0x80 | (cp & 0x3F));
		} else if (cp < 0x10000) {
			out[o++] = (char) (0xE0 | (cp >> 12));
			out[o++] = (char) (0x80 | ((cp >> 6) & 0x3F));
			out[o++] = (char) (0x80 | (cp & 0x3F));
		} else {
			/* 4 bytes for 2 UTF-16 units: still within n * 3 */
			out[o++] = (char) (0xF0 | (cp >> 18));
			out[o++] = (char) (0x80 | ((cp >> 12) & 0x3F));
			out[o++] = (char) (0x80 | ((cp >> 6) & 0x3F));
			out[o++] = (char) (0x80 | (cp & 0x3F));
		}
	}
	out[o] = '\0';
	(*env)->ReleaseStringChars(env, s, c);
	*out_len = o;
	return out;
}

/* Decodes len bytes of UTF-8 into a Java string; a malformed sequence becomes U+FFFD. */
static jstring utf8_to_jstring(JNIEnv *env, const char *s, size_t len)
{
	if (s == NULL) {
		return NULL;
	}
	const unsigned char *u = (const unsigned char *) s;
	jchar *out = malloc((len + 1) * sizeof(jchar));
	if (out == NULL) {
		return NULL;
	}
	size_t o = 0;
	size_t i = 0;
	while (i < len) {
		unsigned char b = u[i];
		uint32_t cp;
		int extra;
		uint32_t min;
		if (b < 0x80) {
			out[o++] = b;
			i++;
			continue;
		} else if ((b & 0xE0) == 0xC0) {
			cp = b & 0x1F; extra = 1; min = 0x80;
		} else if ((b & 0xF0) == 0xE0) {
			cp = b & 0x0F; extra = 2; min = 0x800;
		} else if ((b & 0xF8) == 0xF0) {
			cp = b & 0x07; extra = 3; min = 0x10000;
		} else {
			out[o++] = 0xFFFD;
			i++;
			continue;
		}
		int k = 1;
		while (k <= extra && i + k < len && (u[i + k] & 0xC0) == 0x80) {
			cp = (cp << 6) | (u[i + k] & 0x3F);
			k++;
		}
		if (k <= extra || cp < min || cp > 0x10FFFF || (cp >= 0xD800 && cp <= 0xDFFF)) {
			out[o++] = 0xFFFD;
			i += k;
			continue;
		}
		i += k;
		if (cp >= 0x10000) {
			cp -= 0x10000;
			out[o++] = (jchar) (0xD800 + (cp >> 10));
			out[o++] = (jchar) (0xDC00 + (cp & 0x3FF));
		} else {
			out[o++] = (jchar) cp;
		}
	}
	jstring r = (*env)->NewString(env, out, (jsize) o);
	free(out);
	return r;
}

static void throw_npe(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, "java/lang/NullPointerException");
	if (c != NULL) {
		(*env)->ThrowNew(env, c, msg);
	}
}

/* ---------------------------------------------------------------- BsonBuff (a bson_t*) */

#define BUFF(bp) ((bson_t *) (intptr_t) (bp))

/* private native long init(); a new empty document, or 0 when it cannot be allocated */
JNIEXPORT jlong JNICALL Java_com_ixtano_gbz_bson_BsonBuff_init(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
	return (jlong) (intptr_t) bson_new();
}

/* private native void destroyJni(long bp); frees the document */
JNIEXPORT void JNICALL Java_com_ixtano_gbz_bson_BsonBuff_destroyJni(JNIEnv *env, jobject thiz, jlong bp)
{
	(void) env; (void) thiz;
	if (bp != 0) {
		bson_destroy(BUFF(bp));
	}
}

/* private native byte[] GetArrayJni(long bp); the whole document as standard BSON bytes
 * (int32 length, elements, 0x00), or null for handle 0 */
JNIEXPORT jbyteArray JNICALL Java_com_ixtano_gbz_bson_BsonBuff_GetArrayJni(JNIEnv *env, jobject thiz, jlong bp)
{
	(void) thiz;
	if (bp == 0) {
		return NULL;
	}
	const bson_t *b = BUFF(bp);
	jbyteArray arr = (*env)->NewByteArray(env, (jsize) b->len);
	if (arr != NULL) {
		(*env)->SetByteArrayRegion(env, arr, 0, (jsize) b->len, (const jbyte *) bson_get_data(b));
	}
	return arr;
}

/* private native void appendIntJni(long bp, String key, int value); appends an int32 (type 16) */
JNIEXPORT void JNICALL Java_com_ixtano_gbz_bson_BsonBuff_appendIntJni(JNIEnv *env, jobject thiz, jlong bp,
		jstring key, jint value)
{
	(void) thiz;
	if (key == NULL) {
		throw_npe(env, "key");
		return;
	}
	int klen = 0;
	char *k = jstring_to_utf8(env, key, &klen);
	if (k == NULL) {
		return;
	}
	bson_append_int32(BUFF(bp), k, klen, (int32_t) value);
	free(k);
}

/* private native void appendStringJni(long bp, String key, String value); appends a UTF-8 string
 * (type 2); a null value is appended as BSON null (type 10) */
JNIEXPORT void JNICALL Java_com_ixtano_gbz_bson_BsonBuff_appendStringJni(JNIEnv *env, jobject thiz, jlong bp,
		jstring key, jstring value)
{
	(void) thiz;
	if (key == NULL) {
		throw_npe(env, "key");
		return;
	}
	int klen = 0;
	char *k = jstring_to_utf8(env, key, &klen);
	if (k == NULL) {
		return;
	}
	if (value == NULL) {
		bson_append_null(BUFF(bp), k, klen);
	} else {
		int vlen = 0;
		char *v = jstring_to_utf8(env, value, &vlen);
		if (v != NULL) {
			bson_append_utf8(BUFF(bp), k, klen, v, vlen);
			free(v);
		}
	}
	free(k);
}

/* ---------------------------------------------------------------- BsonIterator */

enum { IT_BEFORE = 0, IT_ON = 1, IT_END = 2 };

typedef struct {
	bson_iter_t iter;  /* first member: the handle is also a bson_iter_t* */
	uint8_t *data;     /* private copy of the document */
	int state;         /* before the first element, on an element, or past the end */
} bson_android_iter;

#define ITER(bi) ((bson_android_iter *) (intptr_t) (bi))

/* Copies a document (its declared int32 length must fit in len) and starts an iterator on it.
 * Returns NULL when the bytes do not start a BSON document. */
static bson_android_iter *iter_new(const uint8_t *bytes, size_t len)
{
	if (bytes == NULL || len < 5) {
		return NULL;
	}
	uint32_t doc_len = (uint32_t) bytes[0] | ((uint32_t) bytes[1] << 8) | ((uint32_t) bytes[2] << 16)
			| ((uint32_t) bytes[3] << 24);
	if (doc_len < 5 || doc_len > len || doc_len > INT32_MAX) {
		return NULL;
	}
	bson_android_iter *it = calloc(1, sizeof(*it));
	if (it == NULL) {
		return NULL;
	}
	it->data = malloc(doc_len);
	if (it->data == NULL) {
		free(it);
		return NULL;
	}
	memcpy(it->data, bytes, doc_len);
	if (!bson_iter_init_from_data(&it->iter, it->data, doc_len)) {
		free(it->data);
		free(it);
		return NULL;
	}
	it->state = IT_BEFORE;
	return it;
}

/* private native long initJni(byte[] bson); an iterator before the first element, or 0 when the
 * array is null or does not hold a BSON document (trailing bytes after it are ignored) */
JNIEXPORT jlong JNICALL Java_com_ixtano_gbz_bson_BsonIterator_initJni(JNIEnv *env, jobject thiz, jbyteArray bson)
{
	(void) thiz;
	if (bson == NULL) {
		return 0;
	}
	jsize n = (*env)->GetArrayLength(env, bson);
	jbyte *b = (*env)->GetByteArrayElements(env, bson, NULL);
	if (b == NULL) {
		return 0;
	}
	bson_android_iter *it = iter_new((const uint8_t *) b, (size_t) n);
	(*env)->ReleaseByteArrayElements(env, bson, b, JNI_ABORT);
	return (jlong) (intptr_t) it;
}

/* private native void destroyJni(long bi); frees the iterator and its copy of the document */
JNIEXPORT void JNICALL Java_com_ixtano_gbz_bson_BsonIterator_destroyJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) env; (void) thiz;
	bson_android_iter *it = ITER(bi);
	if (it != NULL) {
		free(it->data);
		free(it);
	}
}

/* private native int typeJni(long bi); the BSON type code of the current element, 0 when not on one */
JNIEXPORT jint JNICALL Java_com_ixtano_gbz_bson_BsonIterator_typeJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) env; (void) thiz;
	bson_android_iter *it = ITER(bi);
	return it->state == IT_ON ? (jint) bson_iter_type(&it->iter) : 0;
}

/* private native int nextJni(long bi); moves to the next element and returns its type code, or 0
 * at the end (and on malformed data); stays at 0 once the end is reached */
JNIEXPORT jint JNICALL Java_com_ixtano_gbz_bson_BsonIterator_nextJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) env; (void) thiz;
	bson_android_iter *it = ITER(bi);
	if (it->state == IT_END) {
		return 0;
	}
	if (bson_iter_next(&it->iter)) {
		it->state = IT_ON;
		return (jint) bson_iter_type(&it->iter);
	}
	it->state = IT_END;
	return 0;
}

/* private native String keyJni(long bi); the current element's key, null when not on one */
JNIEXPORT jstring JNICALL Java_com_ixtano_gbz_bson_BsonIterator_keyJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) thiz;
	bson_android_iter *it = ITER(bi);
	if (it->state != IT_ON) {
		return NULL;
	}
	const char *k = bson_iter_key(&it->iter);
	return utf8_to_jstring(env, k, strlen(k));
}

/* private native String getStringJni(long bi); the value of a string element (types 2, 13, 14),
 * null for any other type */
JNIEXPORT jstring JNICALL Java_com_ixtano_gbz_bson_BsonIterator_getStringJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) thiz;
	bson_android_iter *it = ITER(bi);
	if (it->state != IT_ON) {
		return NULL;
	}
	uint32_t len = 0;
	const char *s;
	switch (bson_iter_type(&it->iter)) {
	case BSON_TYPE_UTF8:
		s = bson_iter_utf8(&it->iter, &len);
		break;
	case BSON_TYPE_SYMBOL:
		s = bson_iter_symbol(&it->iter, &len);
		break;
	case BSON_TYPE_CODE:
		s = bson_iter_code(&it->iter, &len);
		break;
	default:
		return NULL;
	}
	return utf8_to_jstring(env, s, len);
}

/* private native String valueJni(long bi); the current value as text: strings as they are,
 * int32/int64 in decimal, a double with "%.17g", a bool as "true"/"false"; null for other types */
JNIEXPORT jstring JNICALL Java_com_ixtano_gbz_bson_BsonIterator_valueJni(JNIEnv *env, jobject thiz, jlong bi)
{
	bson_android_iter *it = ITER(bi);
	if (it->state != IT_ON) {
		return NULL;
	}
	char buf[64];
	switch (bson_iter_type(&it->iter)) {
	case BSON_TYPE_UTF8:
	case BSON_TYPE_SYMBOL:
	case BSON_TYPE_CODE:
		return Java_com_ixtano_gbz_bson_BsonIterator_getStringJni(env, thiz, bi);
	case BSON_TYPE_INT32:
		snprintf(buf, sizeof buf, "%d", (int) bson_iter_int32(&it->iter));
		break;
	case BSON_TYPE_INT64:
		snprintf(buf, sizeof buf, "%lld", (long long) bson_iter_int64(&it->iter));
		break;
	case BSON_TYPE_DOUBLE:
		snprintf(buf, sizeof buf, "%.17g", bson_iter_double(&it->iter));
		break;
	case BSON_TYPE_BOOL:
		snprintf(buf, sizeof buf, "%s", bson_iter_bool(&it->iter) ? "true" : "false");
		break;
	default:
		return NULL;
	}
	return (*env)->NewStringUTF(env, buf);
}

/* private native int getIntJni(long bi); an int32 element's value; int64, double and bool are
 * converted; 0 for other types */
JNIEXPORT jint JNICALL Java_com_ixtano_gbz_bson_BsonIterator_getIntJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) env; (void) thiz;
	bson_android_iter *it = ITER(bi);
	return it->state == IT_ON ? (jint) bson_iter_as_int64(&it->iter) : 0;
}

/* private native long getLongJni(long bi); an int64 element's value; int32, double and bool are
 * converted; 0 for other types */
JNIEXPORT jlong JNICALL Java_com_ixtano_gbz_bson_BsonIterator_getLongJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) env; (void) thiz;
	bson_android_iter *it = ITER(bi);
	return it->state == IT_ON ? (jlong) bson_iter_as_int64(&it->iter) : 0;
}

/* private native double getDoubleJni(long bi); a double element's value; int32, int64 and bool
 * are converted; 0 for other types */
JNIEXPORT jdouble JNICALL Java_com_ixtano_gbz_bson_BsonIterator_getDoubleJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) env; (void) thiz;
	bson_android_iter *it = ITER(bi);
	return it->state == IT_ON ? (jdouble) bson_iter_as_double(&it->iter) : 0;
}

/* private native byte[] getBinJni(long bi); the bytes of a binary element (type 5), null for any
 * other type */
JNIEXPORT jbyteArray JNICALL Java_com_ixtano_gbz_bson_BsonIterator_getBinJni(JNIEnv *env, jobject thiz, jlong bi)
{
	(void) thiz;
	bson_android_iter *it = ITER(bi);
	if (it->state != IT_ON || bson_iter_type(&it->iter) != BSON_TYPE_BINARY) {
		return NULL;
	}
	bson_subtype_t subtype;
	uint32_t len = 0;
	const uint8_t *data = NULL;
	bson_iter_binary(&it->iter, &subtype, &len, &data);
	jbyteArray arr = (*env)->NewByteArray(env, (jsize) len);
	if (arr != NULL && len > 0) {
		(*env)->SetByteArrayRegion(env, arr, 0, (jsize) len, (const jbyte *) data);
	}
	return arr;
}

/* private native BsonIterator getSubIteratorJni(long bi); for a document (3) or array (4)
 * element, a new BsonIterator (built with BsonIterator(long)) before the first child element;
 * the caller destroys it; null for any other type */
JNIEXPORT jobject JNICALL Java_com_ixtano_gbz_bson_BsonIterator_getSubIteratorJni(JNIEnv *env, jobject thiz, jlong bi)
{
	bson_android_iter *it = ITER(bi);
	if (it->state != IT_ON) {
		return NULL;
	}
	uint32_t len = 0;
	const uint8_t *data = NULL;
	switch (bson_iter_type(&it->iter)) {
	case BSON_TYPE_DOCUMENT:
		bson_iter_document(&it->iter, &len, &data);
		break;
	case BSON_TYPE_ARRAY:
		bson_iter_array(&it->iter, &len, &data);
		break;
	default:
		return NULL;
	}
	bson_android_iter *sub = iter_new(data, len);
	if (sub == NULL) {
		return NULL;
	}
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
	if (ctor == NULL) {
		free(sub->data);
		free(sub);
		return NULL;
	}
	jobject obj = (*env)->NewObject(env, cls, ctor, (jlong) (intptr_t) sub);
	if (obj == NULL) {
		free(sub->data);
		free(sub);
	}
	return obj;
}
