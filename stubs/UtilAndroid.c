/*
 * Stand-in for the native library libUtilAndroid.so (System.loadLibrary("UtilAndroid")), which
 * does not ship with the sources. It gives the JNI bodies of
 * com.ixtano.gbz.bean.CommonHeaderProtocol: getByteJni packs and parseJni reads the 17-byte
 * packet header built by com.ixtano.gbz.data.CommonProtocolUtil, in one fixed byte order,
 * big-endian (network order):
 *
 *   offset 0  stx    u8   (the char field's low byte)
 *   offset 1  ver    u16
 *   offset 3  cmd    u16
 *   offset 5  len    u32  (header plus body)
 *   offset 9  seqno  u32
 *   offset 13 ext    u32
 *
 * The channel field is not part of the header; parse leaves it at 0.
 */
#include <jni.h>
#include <stdint.h>

#define HEADER_SIZE 17

static void put16(uint8_t *p, uint32_t v)
{
	p[0] = (uint8_t) (v >> 8);
	p[1] = (uint8_t) v;
}

static void put32(uint8_t *p, uint32_t v)
{
	p[0] = (uint8_t) (v >> 24);
	p[1] = (uint8_t) (v >> 16);
	p[2] = (uint8_t) (v >> 8);
	p[3] = (uint8_t) v;
}

static uint16_t get16(const uint8_t *p)
{
	return (uint16_t) ((p[0] << 8) | p[1]);
}

static uint32_t get32(const uint8_t *p)
{
	return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | (uint32_t) p[3];
}

/* private native byte[] getByteJni(); the 17 header bytes from this object's fields */
JNIEXPORT jbyteArray JNICALL Java_com_ixtano_gbz_bean_CommonHeaderProtocol_getByteJni(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fStx = (*env)->GetFieldID(env, cls, "stx", "C");
	jfieldID fVer = (*env)->GetFieldID(env, cls, "ver", "S");
	jfieldID fCmd = (*env)->GetFieldID(env, cls, "cmd", "S");
	jfieldID fLen = (*env)->GetFieldID(env, cls, "len", "I");
	jfieldID fSeqno = (*env)->GetFieldID(env, cls, "seqno", "I");
	jfieldID fExt = (*env)->GetFieldID(env, cls, "ext", "I");
	if (!fStx || !fVer || !fCmd || !fLen || !fSeqno || !fExt) {
		return NULL;
	}
	uint8_t h[HEADER_SIZE];
	h[0] = (uint8_t) (*env)->GetCharField(env, thiz, fStx);
	put16(h + 1, (uint16_t) (*env)->GetShortField(env, thiz, fVer));
	put16(h + 3, (uint16_t) (*env)->GetShortField(env, thiz, fCmd));
	put32(h + 5, (uint32_t) (*env)->GetIntField(env, thiz, fLen));
	put32(h + 9, (uint32_t) (*env)->GetIntField(env, thiz, fSeqno));
	put32(h + 13, (uint32_t) (*env)->GetIntField(env, thiz, fExt));
	jbyteArray arr = (*env)->NewByteArray(env, HEADER_SIZE);
	if (arr != NULL) {
		(*env)->SetByteArrayRegion(env, arr, 0, HEADER_SIZE, (const jbyte *) h);
	}
	return arr;
}

/* private static native CommonHeaderProtocol parseJni(byte[] buf); a new object whose fields come
 * from the first 17 bytes of buf (later bytes are ignored), or null when buf is null or shorter
 * than 17 bytes */
JNIEXPORT jobject JNICALL Java_com_ixtano_gbz_bean_CommonHeaderProtocol_parseJni(JNIEnv *env, jclass cls,
		jbyteArray buf)
{
	if (buf == NULL || (*env)->GetArrayLength(env, buf) < HEADER_SIZE) {
		return NULL;
	}
	uint8_t h[HEADER_SIZE];
	(*env)->GetByteArrayRegion(env, buf, 0, HEADER_SIZE, (jbyte *) h);

	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
	jfieldID fStx = (*env)->GetFieldID(env, cls, "stx", "C");
	jfieldID fVer = (*env)->GetFieldID(env, cls, "ver", "S");
	jfieldID fCmd = (*env)->GetFieldID(env, cls, "cmd", "S");
	jfieldID fLen = (*env)->GetFieldID(env, cls, "len", "I");
	jfieldID fSeqno = (*env)->GetFieldID(env, cls, "seqno", "I");
	jfieldID fExt = (*env)->GetFieldID(env, cls, "ext", "I");
	if (!ctor || !fStx || !fVer || !fCmd || !fLen || !fSeqno || !fExt) {
		return NULL;
	}
	jobject obj = (*env)->NewObject(env, cls, ctor);
	if (obj == NULL) {
		return NULL;
	}
	(*env)->SetCharField(env, obj, fStx, (jchar) h[0]);
	(*env)->SetShortField(env, obj, fVer, (jshort) get16(h + 1));
	(*env)->SetShortField(env, obj, fCmd, (jshort) get16(h + 3));
	(*env)->SetIntField(env, obj, fLen, (jint) get32(h + 5));
	(*env)->SetIntField(env, obj, fSeqno, (jint) get32(h + 9));
	(*env)->SetIntField(env, obj, fExt, (jint) get32(h + 13));
	return obj;
}
