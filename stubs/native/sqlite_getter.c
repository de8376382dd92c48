/*
 * Stand-in for the native library "sqlite_getter" of fi.elratix.sqlite.Sqlite (which the repository
 * doesn't hold): runs the caller's query on a database file with SQLite (Debian's libsqlite3).
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jchar *p; size_t n, cap; } Text;

static const jchar none = 0;

static void append(Text *t, const void *s, size_t n)
{
	if (t->n + n > t->cap) {
		t->cap = (t->n + n) * 2 + 64;
		t->p = realloc(t->p, t->cap * sizeof(jchar));
	}
	memcpy(t->p + t->n, s, n * sizeof(jchar));
	t->n += n;
}

/* Opens the file read-only and prepares sql; NULL on failure */
static sqlite3_stmt *prepare(JNIEnv *env, jstring sql, jstring dbfile, sqlite3 **db)
{
	sqlite3_stmt *st = NULL;
	const char *path = (*env)->GetStringUTFChars(env, dbfile, NULL);
	int rc = sqlite3_open_v2(path, db, SQLITE_OPEN_READONLY, NULL);
	(*env)->ReleaseStringUTFChars(env, dbfile, path);
	if (rc == SQLITE_OK) {
		const jchar *q = (*env)->GetStringChars(env, sql, NULL);
		sqlite3_prepare16_v2(*db, q, (*env)->GetStringLength(env, sql) * sizeof(jchar), &st, NULL);
		(*env)->ReleaseStringChars(env, sql, q);
	}
	if (!st) sqlite3_close(*db);
	return st;
}

static jstring column(JNIEnv *env, sqlite3_stmt *st, int i)
{
	const jchar *s = sqlite3_column_text16(st, i);
	return (*env)->NewString(env, s ? s : &none, sqlite3_column_bytes16(st, i) / sizeof(jchar));
}

/* The columns of the first row as strings (NULL as ""); none when there is no row */
JNIEXPORT jobjectArray JNICALL Java_fi_elratix_sqlite_Sqlite_getOneRowFromDB(JNIEnv *env, jclass cls, jstring sql, jstring dbfile)
{
	sqlite3 *db;
	sqlite3_stmt *st = prepare(env, sql, dbfile, &db);
	int row = st && sqlite3_step(st) == SQLITE_ROW;
	int n = row ? sqlite3_column_count(st) : 0;
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, column(env, st, i));
	if (st) {
		sqlite3_finalize(st);
		sqlite3_close(db);
	}
	return a;
}

/* All rows: columns joined by "|" as readFirstRow joins them, rows by separator */
JNIEXPORT jstring JNICALL Java_fi_elratix_sqlite_Sqlite_getRowsFromDB(JNIEnv *env, jclass cls, jstring sql, jstring separator, jstring dbfile)
{
	sqlite3 *db;
	sqlite3_stmt *st = prepare(env, sql, dbfile, &db);
	Text t = { NULL, 0, 0 };
	const jchar *sep = (*env)->GetStringChars(env, separator, NULL), bar = '|';
	size_t sepLen = (*env)->GetStringLength(env, separator);
	for (int rows = 0; st && sqlite3_step(st) == SQLITE_ROW; rows++) {
		if (rows) append(&t, sep, sepLen);
		for (int i = 0; i < sqlite3_column_count(st); i++) {
			if (i) append(&t, &bar, 1);
			const void *s = sqlite3_column_text16(st, i);
			if (s) append(&t, s, sqlite3_column_bytes16(st, i) / sizeof(jchar));
		}
	}
	(*env)->ReleaseStringChars(env, separator, sep);
	if (st) {
		sqlite3_finalize(st);
		sqlite3_close(db);
	}
	jstring r = (*env)->NewString(env, t.p ? t.p : &none, t.n);
	free(t.p);
	return r;
}
