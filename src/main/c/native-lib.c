/* JNI entry points of utils/JNIUtils.kt (Kotlin object JNIUtils, library native-lib). Byte
 * arguments arrive signed (240 as -16) and are read as unsigned codes; the maths is in colour.c. */
#include <jni.h>
#include <stdlib.h>
#include "colour.h"

#define FN(name) Java_com_zenbeza_colorimeter_utils_JNIUtils_##name
#define U(b) ((int) (unsigned char) (b))

/* copy of a double[]; 8 zeros past the end so short inputs read as 0 */
static double *get(JNIEnv *env, jdoubleArray a, int *n)
{
    double *v;
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    v = calloc(*n + 8, sizeof(double));
    if (*n > 0) (*env)->GetDoubleArrayRegion(env, a, 0, *n, v);
    return v;
}

static jdoubleArray put(JNIEnv *env, const double *v, int n)
{
    jdoubleArray a = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, a, 0, n, v);
    return a;
}

/* CIELAB of a standard or sample (spectrum or decoded values) under obs / ill */
static void lab_of(JNIEnv *env, jdoubleArray a, int type, int obs, int ill, double lab[3])
{
    int n;
    double *v = get(env, a, &n), xyz[3], w[3];
    sample_xyz(v, n, type, obs, ill, xyz);
    white_xyz(obs, ill, w);
    xyz_lab(xyz, w, lab);
    free(v);
}

JNIEXPORT jdoubleArray JNICALL FN(getLabToRGB)(JNIEnv *env, jobject thiz, jdoubleArray lab)
{
    int n;
    double *v = get(env, lab, &n), rgb[3];
    (void) thiz;
    lab_srgb(v, rgb);
    free(v);
    return put(env, rgb, 3);
}

JNIEXPORT jdoubleArray JNICALL FN(getOthersToRGB)(JNIEnv *env, jobject thiz, jdoubleArray values, jint cs)
{
    int n;
    double *v = get(env, values, &n), rgb[3];
    (void) thiz;
    others_srgb(v, n, cs, rgb);
    free(v);
    return put(env, rgb, 3);
}

JNIEXPORT jdoubleArray JNICALL FN(getXxUseSpectrum)(JNIEnv *env, jobject thiz, jdoubleArray data, jbyte obs,
                                                    jbyte ill, jbyte cs, jdouble norm)
{
    int n;
    double *v = get(env, data, &n), r[NW], out[8];
    (void) thiz;
    spectrum_of(v, n, norm, r);
    colour_space(r, U(obs), U(ill), U(cs), out);
    free(v);
    return put(env, out, 8);
}

JNIEXPORT jstring JNICALL FN(GetMunsellUseSpectrum)(JNIEnv *env, jobject thiz, jdoubleArray data, jbyte obs, jbyte ill)
{
    int n;
    double *v = get(env, data, &n), r[NW];
    char text[40];
    (void) thiz;
    spectrum_of(v, n, 1.0, r);
    munsell_text(r, U(obs), U(ill), text, sizeof text);
    free(v);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jdoubleArray JNICALL FN(GetColor555Result)(JNIEnv *env, jobject thiz, jdoubleArray std, jbyte std_type,
                                                     jdoubleArray sam, jbyte sam_type, jbyte obs, jbyte ill,
                                                     jdoubleArray tolerance)
{
    int n;
    double l1[3], l2[3], out[4], *t = get(env, tolerance, &n);
    (void) thiz;
    lab_of(env, std, U(std_type), U(obs), U(ill), l1);
    lab_of(env, sam, U(sam_type), U(obs), U(ill), l2);
    shade_555(l1, l2, t, n, out);
    free(t);
    return put(env, out, 4);
}

JNIEXPORT jdouble JNICALL FN(getTwoColorAberration)(JNIEnv *env, jobject thiz, jdoubleArray std, jdoubleArray sam,
                                                    jbyte obs, jbyte ill, jbyte std_type, jbyte sam_type,
                                                    jbyte formula, jdouble k1, jdouble k2, jdouble k3)
{
    int n1, n2;
    double *v1 = get(env, std, &n1), *v2 = get(env, sam, &n2), x1[3], x2[3], w[3], de;
    (void) thiz;
    sample_xyz(v1, n1, U(std_type), U(obs), U(ill), x1);
    sample_xyz(v2, n2, U(sam_type), U(obs), U(ill), x2);
    white_xyz(U(obs), U(ill), w);
    de = colour_difference(U(formula), x1, x2, w, k1, k2, k3);
    free(v1);
    free(v2);
    return de;
}

JNIEXPORT jbyteArray JNICALL FN(GetFinalColorFastnessFunction)(JNIEnv *env, jobject thiz, jdoubleArray std,
                                                               jbyte std_type, jdoubleArray sam, jbyte sam_type,
                                                               jbyte obs, jbyte ill)
{
    double l1[3], l2[3];
    char grades[6];
    jbyteArray a = (*env)->NewByteArray(env, 6);
    (void) thiz;
    lab_of(env, std, U(std_type), U(obs), U(ill), l1);
    lab_of(env, sam, U(sam_type), U(obs), U(ill), l2);
    fastness_grades(l1, l2, grades);
    (*env)->SetByteArrayRegion(env, a, 0, 6, (const jbyte *) grades);
    return a;
}

JNIEXPORT jdoubleArray JNICALL FN(GetStrengthResultFunction)(JNIEnv *env, jobject thiz, jdoubleArray std,
                                                             jbyte std_type, jdoubleArray sam, jbyte sam_type,
                                                             jbyte obs, jbyte ill)
{
    int n1, n2;
    double *v1 = get(env, std, &n1), *v2 = get(env, sam, &n2), out[3];
    (void) thiz;
    strength(v1, n1, U(std_type), v2, n2, U(sam_type), U(obs), U(ill), out);
    free(v1);
    free(v2);
    return put(env, out, 3);
}

JNIEXPORT jdoubleArray JNICALL FN(GetFinalMetamerismResultFunction)(JNIEnv *env, jobject thiz, jdoubleArray std,
                                                                    jbyte std_type, jdoubleArray sam, jbyte sam_type,
                                                                    jbyte obs1, jbyte obs2, jbyte ill1, jbyte ill2)
{
    int n1, n2;
    double *v1 = get(env, std, &n1), *v2 = get(env, sam, &n2), out[3];
    (void) thiz;
    metamerism(v1, n1, U(std_type), v2, n2, U(sam_type), U(obs1), U(obs2), U(ill1), U(ill2), out);
    free(v1);
    free(v2);
    return put(env, out, 3);
}

JNIEXPORT jdoubleArray JNICALL FN(getCollocation)(JNIEnv *env, jobject thiz, jint index, jdouble a, jdouble b)
{
    double out[6];
    (void) thiz;
    collocation(index, a, b, out);
    return put(env, out, 6);
}

JNIEXPORT jdouble JNICALL FN(GetFinalOpacityFunction)(JNIEnv *env, jobject thiz, jdoubleArray std, jdoubleArray sam,
                                                      jint type)
{
    int n1, n2;
    double *v1 = get(env, std, &n1), *v2 = get(env, sam, &n2), op;
    (void) thiz;
    op = opacity(v1, n1, v2, n2, type);
    free(v1);
    free(v2);
    return op;
}
