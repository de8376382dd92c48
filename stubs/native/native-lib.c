/*
 * Stand-in for the native library "native-lib" of fi.elratix.upcode.UpCodeEngineThreaded (the code
 * engine, which the repository doesn't hold). It draws Data Matrix codes and decodes Data Matrix, QR
 * and EAN-8/EAN-13 codes by handing the work on to ZXing (com.google.zxing:core) through JNI.
 * Calling convention is the callers': makeDatamatrixCode(data, buffer, width, height, bitsPerPixel)
 * and nativeDecode(frame, length, width, height, bitsPerPixel, size, decode1D, rotation, info).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define ENGINE(name) Java_fi_elratix_upcode_UpCodeEngineThreaded_##name
#define ZX "com/google/zxing/"

/* codeType as the app reads it: 0 Data Matrix, 1 QR, 2 EAN-13 (product path), 3 EAN-8 */
static const char *readers[] = { ZX "datamatrix/DataMatrixReader", ZX "qrcode/QRCodeReader",
	ZX "oned/EAN13Reader", ZX "oned/EAN8Reader" };
static int lastType = -1, lastW, lastH;

static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env)) return 0;
	(*env)->ExceptionClear(env);
	return 1;
}

static jobject create(JNIEnv *env, const char *cls, const char *sig, ...)
{
	jclass c = (*env)->FindClass(env, cls);
	if (failed(env)) return NULL;
	va_list args;
	va_start(args, sig);
	jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), args);
	va_end(args);
	return failed(env) ? NULL : o;
}

static jobject call(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (failed(env)) return NULL;
	va_list args;
	va_start(args, sig);
	jobject r = (*env)->CallObjectMethodV(env, o, m, args);
	va_end(args);
	return failed(env) ? NULL : r;
}

static void setText(JNIEnv *env, jobject info, const char *field, const char *s, int n)
{
	char tmp[16] = "";
	if (s) memcpy(tmp, s, n);
	jclass c = (*env)->GetObjectClass(env, info);
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, field, "Ljava/lang/String;"),
		s ? (*env)->NewStringUTF(env, tmp) : NULL);
}

static void setInfo(JNIEnv *env, jobject info)
{
	jclass c = (*env)->GetObjectClass(env, info);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "codeType", "I"), lastType);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "decodeW", "I"), lastW);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "decodeH", "I"), lastH);
}

JNIEXPORT jint JNICALL ENGINE(isNativeSupported)(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT jint JNICALL ENGINE(releaseEngine)(JNIEnv *env, jobject self)
{
	lastType = -1;
	return 0;
}

JNIEXPORT jint JNICALL ENGINE(decodeInformation)(JNIEnv *env, jobject self, jobject info)
{
	if (lastType < 0 || !info) return -1;
	setInfo(env, info);
	return 0;
}

/* NV21 frame to RGBA */
JNIEXPORT jint JNICALL ENGINE(YUVtoRGB)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint w, jint h)
{
	if (w <= 0 || h <= 0 || (*env)->GetArrayLength(env, in) < w * h * 3 / 2
			|| (*env)->GetArrayLength(env, out) < w * h * 4) return -1;
	unsigned char *yuv = (unsigned char *) (*env)->GetByteArrayElements(env, in, NULL);
	unsigned char *rgb = (unsigned char *) (*env)->GetByteArrayElements(env, out, NULL);
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			int Y = yuv[y * w + x], uv = w * h + (y / 2) * w + (x & ~1);
			int V = yuv[uv] - 128, U = yuv[uv + 1] - 128;
			int c[3] = { Y + 359 * V / 256, Y - (88 * U + 183 * V) / 256, Y + 454 * U / 256 };
			unsigned char *p = rgb + (y * w + x) * 4;
			for (int i = 0; i < 3; i++) p[i] = c[i] < 0 ? 0 : c[i] > 255 ? 255 : c[i];
			p[3] = 255;
		}
	}
	(*env)->ReleaseByteArrayElements(env, in, (jbyte *) yuv, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, (jbyte *) rgb, 0);
	return 0;
}

/* Draws the Data Matrix of data, with a one-module quiet zone, centred in a w x h image of bpp bits
 * per pixel (RGBA for 32): black modules on white, both opaque. */
JNIEXPORT jint JNICALL ENGINE(makeDatamatrixCode)(JNIEnv *env, jobject self, jstring data, jbyteArray out, jint w, jint h, jint bpp)
{
	int bp = bpp / 8;
	if (!data || bp < 1 || bp > 4 || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, out) < w * h * bp) return -1;
	jclass fc = (*env)->FindClass(env, ZX "BarcodeFormat");
	if (failed(env)) return -1;
	jobject format = (*env)->GetStaticObjectField(env, fc,
		(*env)->GetStaticFieldID(env, fc, "DATA_MATRIX", "L" ZX "BarcodeFormat;"));
	/* a square symbol, as the area is */
	jclass hc = (*env)->FindClass(env, ZX "EncodeHintType");
	jclass sc = failed(env) ? NULL : (*env)->FindClass(env, ZX "datamatrix/encoder/SymbolShapeHint");
	if (failed(env) || !sc) return -1;
	jobject hints = create(env, "java/util/HashMap", "()V");
	call(env, hints, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
		(*env)->GetStaticObjectField(env, hc, (*env)->GetStaticFieldID(env, hc, "DATA_MATRIX_SHAPE", "L" ZX "EncodeHintType;")),
		(*env)->GetStaticObjectField(env, sc, (*env)->GetStaticFieldID(env, sc, "FORCE_SQUARE", "L" ZX "datamatrix/encoder/SymbolShapeHint;")));
	jobject writer = create(env, ZX "datamatrix/DataMatrixWriter", "()V");
	jobject matrix = writer ? call(env, writer, "encode", "(Ljava/lang/String;L" ZX "BarcodeFormat;IILjava/util/Map;)L" ZX "common/BitMatrix;",
		data, format, 0, 0, hints) : NULL;
	/* the modules as rows of '1' (dark) and '0' ended by '\n' */
	jstring bits = matrix ? call(env, matrix, "toString", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
		(*env)->NewStringUTF(env, "1"), (*env)->NewStringUTF(env, "0")) : NULL;
	if (!bits) return -1;
	const char *m = (*env)->GetStringUTFChars(env, bits, NULL);
	int mw = strchr(m, '\n') - m, mh = strlen(m) / (mw + 1);
	int scale = w / (mw + 2) < h / (mh + 2) ? w / (mw + 2) : h / (mh + 2);
	int ox = (w - mw * scale) / 2, oy = (h - mh * scale) / 2;
	unsigned char *px = malloc((size_t) w * h * bp);
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			int mx = x - ox, my = y - oy;
			int dark = scale > 0 && mx >= 0 && my >= 0 && mx < mw * scale && my < mh * scale
				&& m[my / scale * (mw + 1) + mx / scale] == '1';
			unsigned char rgba[4] = { dark ? 0 : 255, dark ? 0 : 255, dark ? 0 : 255, 255 };
			memcpy(px + (y * w + x) * bp, rgba, bp);
		}
	}
	(*env)->ReleaseStringUTFChars(env, bits, m);
	(*env)->SetByteArrayRegion(env, out, 0, w * h * bp, (jbyte *) px);
	free(px);
	return scale > 0 ? 0 : -1;
}

/* Decodes the first code found in a frame of bpp bits per pixel (RGBA for 32), turned a quarter when
 * rotation is 90 or 270 degrees. Both kinds are tried, decode1D choosing EAN before Data Matrix and
 * QR. Fills info. */
JNIEXPORT jstring JNICALL ENGINE(nativeDecode)(JNIEnv *env, jobject self, jbyteArray img, jint len, jint w, jint h,
	jint bpp, jintArray size, jboolean decode1D, jint rotation, jobject info)
{
	int bp = bpp / 8;
	if (!img || bp < 1 || w <= 0 || h <= 0 || len < w * h * bp || (*env)->GetArrayLength(env, img) < w * h * bp) return NULL;
	int turn = (((rotation % 360) + 360) % 360) / 90 % 2;
	jint *argb = malloc(sizeof(jint) * w * h);
	unsigned char *px = (unsigned char *) (*env)->GetByteArrayElements(env, img, NULL);
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			unsigned char *p = px + (y * w + x) * bp;
			int r = p[0], g = bp > 2 ? p[1] : r, b = bp > 2 ? p[2] : r;
			argb[turn ? x * h + (h - 1 - y) : y * w + x] = (jint) (0xFF000000u | r << 16 | g << 8 | b);
		}
	}
	(*env)->ReleaseByteArrayElements(env, img, (jbyte *) px, JNI_ABORT);
	jintArray pixels = (*env)->NewIntArray(env, w * h);
	(*env)->SetIntArrayRegion(env, pixels, 0, w * h, argb);
	free(argb);
	jobject source = create(env, ZX "RGBLuminanceSource", "(II[I)V", turn ? h : w, turn ? w : h, pixels);
	jobject binarizer = source ? create(env, ZX "common/HybridBinarizer", "(L" ZX "LuminanceSource;)V", source) : NULL;
	jobject bitmap = binarizer ? create(env, ZX "BinaryBitmap", "(L" ZX "Binarizer;)V", binarizer) : NULL;
	if (!bitmap) return NULL;
	for (int k = 0; k < 4; k++) {
		int type = decode1D ? (k + 2) % 4 : k;
		(*env)->PushLocalFrame(env, 16);
		jobject reader = create(env, readers[type], "()V");
		jobject result = reader ? call(env, reader, "decode", "(L" ZX "BinaryBitmap;Ljava/util/Map;)L" ZX "Result;", bitmap, NULL) : NULL;
		jstring text = result ? call(env, result, "getText", "()Ljava/lang/String;") : NULL;
		if (text) {
			lastType = type;
			lastW = turn ? h : w;
			lastH = turn ? w : h;
		}
		if (text && info) {
			setInfo(env, info);
			/* EAN: prefix (country), company, item; the check digit is left out */
			const char *d = (*env)->GetStringUTFChars(env, text, NULL);
			int ean13 = type == 2 && strlen(d) == 13, ean8 = type == 3 && strlen(d) == 8;
			setText(env, info, "country", ean13 || ean8 ? d : NULL, 3);
			setText(env, info, "manufacturer", ean13 ? d + 3 : ean8 ? "" : NULL, ean13 ? 4 : 0);
			setText(env, info, "product", ean13 ? d + 7 : ean8 ? d + 3 : NULL, ean13 ? 5 : 4);
			(*env)->ReleaseStringUTFChars(env, text, d);
		}
		text = (*env)->PopLocalFrame(env, text);
		if (text) return text;
	}
	return NULL;
}
