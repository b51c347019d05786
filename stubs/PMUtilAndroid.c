/*
 * Stand-in for the native library libPMUtilAndroid.so (System.loadLibrary("PMUtilAndroid")),
 * which does not ship with the sources. It gives the JNI body of
 * com.ixtano.gbz.util.AppManagerUtil.UninstallPackageJni(String).
 *
 * Removing a system app needs a rooted device, so this stand-in runs nothing and uninstalls
 * nothing: it reports failure with -1. The caller (PmManagerActivity) ignores the return value
 * and judges the result by whether the package is still installed afterwards, so it shows
 * R.string.uninstall_not.
 */
#include <jni.h>

/* public native static int UninstallPackageJni(String parastr); always -1 (failed) */
JNIEXPORT jint JNICALL Java_com_ixtano_gbz_util_AppManagerUtil_UninstallPackageJni(JNIEnv *env, jclass cls,
		jstring parastr)
{
	(void) env; (void) cls; (void) parastr;
	return -1;
}
