/*
 * STAND-IN for the native library javaidlb and the IDL runtime behind it, which cannot be had
 * here. It is not IDL: it keeps plain state (objects with properties, processes with variables,
 * one open transaction and one running command a process) and runs a tiny command language, so
 * that the Java side (JIDLPAL) can run. Every result comes from what the caller passed in.
 *
 * Commands, in executeString as "NAME, arg, ..." (a number, a 'string' or a variable name each)
 * and in callProcedure by name with the Java arguments:
 *   NAME = value | PRINT, a, b, ... | WAIT, seconds | NOTIFY, 'text', 'data' | CURSOR, 'name'
 */
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>
#include <X11/Xlib.h>

#define ERR_GENERAL     (-1L)
#define ERR_BUSY        (-2001L)    /* thrown as JIDLBusyException */
#define ERR_ABORTED     (-2002L)    /* thrown as JIDLAbortedException */
#define ABORT_NOT_OWNER (-2003L)
#define ABORT_NOTHING   (-2004L)

typedef struct Var {
    char *name;
    jobject value;                  /* global reference, may be NULL */
    struct Var *next;
} Var;

typedef struct Process {
    char *name;                     /* "" is the caller's own process */
    Var *vars;
    jlong txn;                      /* cookie whose transaction is open, 0 for none */
    jlong running;                  /* cookie whose command runs, 0 for none */
    volatile int abort;
    struct Process *next;
} Process;

typedef struct Wrapper {
    jlong cookie;
    char *cls;
    Process *proc;
    int created;
    Var *props;
    jlong window;
    char *varname;
    int notify;
    struct Wrapper *next;
} Wrapper;

static pthread_mutex_t g_mutex;
static Wrapper *g_wrappers;
static Process *g_processes;
static jlong g_nextCookie = 1;
static int g_outputCallback;
static jclass g_palClass;
static Display *g_display;
static long g_gcDepth = -1, g_gcVisual = -1;

/* the last error of the calling thread, read and cleared by nativeGetLastBMLError */
static __thread jlong t_errCode;
static __thread char *t_errMsg;

#define LOCK()   pthread_mutex_lock(&g_mutex)
#define UNLOCK() pthread_mutex_unlock(&g_mutex)

static jlong fail(jlong code, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;

    va_start(ap, fmt);
    vsnprintf(buf, sizeof(buf), fmt, ap);
    va_end(ap);
    free(t_errMsg);
    t_errMsg = strdup(buf);
    t_errCode = code;
    return code;
}

static char *upper_dup(const char *s)
{
    char *d = strdup(s);
    for (char *p = d; *p; p++)
        *p = (char)toupper((unsigned char)*p);
    return d;
}

static char *jstr_dup(JNIEnv *env, jstring s, int upper)
{
    if (s == NULL)
        return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = upper ? upper_dup(c) : strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

/* ---------------------------------------------------------------- variables and properties */

static Var *find_var(Var *list, const char *name)
{
    for (; list; list = list->next)
        if (strcasecmp(list->name, name) == 0)
            return list;
    return NULL;
}

static void set_var(JNIEnv *env, Var **list, const char *name, jobject value)
{
    Var *v = find_var(*list, name);
    if (v == NULL) {
        v = calloc(1, sizeof(Var));
        v->name = upper_dup(name);
        v->next = *list;
        *list = v;
    } else if (v->value) {
        (*env)->DeleteGlobalRef(env, v->value);
    }
    v->value = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

static void free_vars(JNIEnv *env, Var **list)
{
    while (*list) {
        Var *v = *list;
        *list = v->next;
        if (v->value)
            (*env)->DeleteGlobalRef(env, v->value);
        free(v->name);
        free(v);
    }
}

/* ---------------------------------------------------------------- processes and wrappers */

static Process *get_process(const char *name)
{
    Process *p;
    for (p = g_processes; p; p = p->next)
        if (strcmp(p->name, name) == 0)
            return p;
    p = calloc(1, sizeof(Process));
    p->name = strdup(name);
    p->next = g_processes;
    g_processes = p;
    return p;
}

/* the wrapper of a cookie, or NULL */
static Wrapper *lookup_wrapper(jlong cookie)
{
    for (Wrapper *w = g_wrappers; w; w = w->next)
        if (w->cookie == cookie)
            return w;
    return NULL;
}

/* the wrapper of a cookie, else NULL with the error recorded */
static Wrapper *find_wrapper(jlong cookie)
{
    Wrapper *w = lookup_wrapper(cookie);
    if (w == NULL)
        fail(ERR_GENERAL, "Unknown object cookie: %lld", (long long)cookie);
    return w;
}

/* the wrapper of a created object, else NULL with the error recorded */
static Wrapper *find_object(jlong cookie)
{
    Wrapper *w = find_wrapper(cookie);
    if (w && !w->created) {
        fail(ERR_GENERAL, "Object of cookie %lld has not been created.", (long long)cookie);
        return NULL;
    }
    return w;
}

static void free_wrapper(JNIEnv *env, Wrapper *w)
{
    free_vars(env, &w->props);
    free(w->cls);
    free(w->varname);
    free(w);
}

/* ---------------------------------------------------------------- Java helpers */

static jobject new_return_object(JNIEnv *env, jlong status, jobject obj)
{
    jclass cls = (*env)->FindClass(env, "com/ralvivio/javaidl/JIDLReturnObject");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/Object;)V");
    return (*env)->NewObject(env, cls, ctor, status, obj);
}

static jobject box_number(JNIEnv *env, const char *cls, const char *sig, jvalue v)
{
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    return (*env)->CallStaticObjectMethodA(env, c, m, &v);
}

/* String.valueOf(obj), malloc'd */
static char *to_cstring(JNIEnv *env, jobject obj)
{
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring s = (jstring)(*env)->CallStaticObjectMethod(env, c, m, obj);
    char *d = jstr_dup(env, s, 0);
    (*env)->DeleteLocalRef(env, s);
    return d;
}

/* the number that a java.lang.Number, a JIDLNumber or a String holds; 0 on success */
static int to_double(JNIEnv *env, jobject obj, double *out)
{
    const char *numbers[] = { "java/lang/Number", "com/ralvivio/javaidl/JIDLNumber" };

    if (obj == NULL)
        return -1;
    for (int i = 0; i < 2; i++) {
        jclass c = (*env)->FindClass(env, numbers[i]);
        if ((*env)->IsInstanceOf(env, obj, c)) {
            *out = (*env)->CallDoubleMethod(env, obj, (*env)->GetMethodID(env, c, "doubleValue", "()D"));
            return 0;
        }
    }
    if ((*env)->IsInstanceOf(env, obj, (*env)->FindClass(env, "java/lang/String"))) {
        char *s = jstr_dup(env, (jstring)obj, 0), *end;
        *out = strtod(s, &end);
        int bad = (end == s || *end != '\0');
        free(s);
        return bad ? -1 : 0;
    }
    return -1;
}

static void call_route(JNIEnv *env, const char *name, const char *sig, jlong cookie,
                       const char *s1, const char *s2)
{
    jmethodID m = (*env)->GetStaticMethodID(env, g_palClass, name, sig);
    jstring j1 = (*env)->NewStringUTF(env, s1);
    jstring j2 = s2 ? (*env)->NewStringUTF(env, s2) : NULL;

    if (s2)
        (*env)->CallStaticVoidMethod(env, g_palClass, m, cookie, j1, j2);
    else
        (*env)->CallStaticVoidMethod(env, g_palClass, m, cookie, j1);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, j1);
    if (j2)
        (*env)->DeleteLocalRef(env, j2);
}

static void route_output(JNIEnv *env, jlong cookie, const char *line)
{
    if (g_outputCallback) {
        call_route(env, "routeIDLOutputToObject", "(JLjava/lang/String;)V", cookie, line, NULL);
    } else {
        printf("%s\n", line);
        fflush(stdout);
    }
}

static void route_notify(JNIEnv *env, Wrapper *w, const char *text, const char *data)
{
    if (w->notify)
        call_route(env, "routeNotifyToObject", "(JLjava/lang/String;Ljava/lang/String;)V",
                   w->cookie, text, data);
}

static Display *get_display(void)
{
    if (g_display == NULL)
        g_display = XOpenDisplay(NULL);
    return g_display;
}

/* ---------------------------------------------------------------- commands */

static double now_seconds(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/*
 * Runs PRINT, WAIT, NOTIFY or CURSOR with the given arguments; any other name is a syntax error
 * when the command came from a string, else an undefined method of the object's class.
 * Called without the lock held, so that abort and nested calls can get in.
 */
static jlong run_command(JNIEnv *env, Wrapper *w, const char *name, int argc, jobject *args,
                         int bFromString)
{
    if (strcasecmp(name, "PRINT") == 0) {
        size_t len = 1;
        char *line = calloc(1, len);
        for (int i = 0; i < argc; i++) {
            char *s = to_cstring(env, args[i]);
            len += strlen(s) + 1;
            line = realloc(line, len);
            if (i > 0)
                strcat(line, " ");
            strcat(line, s);
            free(s);
        }
        route_output(env, w->cookie, line);
        free(line);
        return 0;
    }
    if (strcasecmp(name, "WAIT") == 0) {
        double secs;
        if (argc < 1 || to_double(env, args[0], &secs) != 0)
            return fail(ERR_GENERAL, "WAIT: Expression must be a number.");
        double end = now_seconds() + secs;
        while (now_seconds() < end) {
            if (w->proc->abort)
                return fail(ERR_ABORTED, "WAIT: Operation aborted.");
            usleep(10000);
        }
        return 0;
    }
    if (strcasecmp(name, "NOTIFY") == 0 || strcasecmp(name, "CURSOR") == 0) {
        char *s1 = argc > 0 ? to_cstring(env, args[0]) : strdup("");
        char *s2 = argc > 1 ? to_cstring(env, args[1]) : strdup("");
        if (strcasecmp(name, "NOTIFY") == 0)
            route_notify(env, w, s1, s2);
        else
            call_route(env, "routeCursorChangeToObject", "(JLjava/lang/String;)V", w->cookie, s1, NULL);
        free(s1);
        free(s2);
        return 0;
    }
    if (bFromString)
        return fail(ERR_GENERAL, "Syntax error: %s", name);
    return fail(ERR_GENERAL, "Attempt to call undefined method: %s::%s", w->cls, name);
}

/* marks the command of w as running in its process, runs it, and clears the mark */
static jlong run_marked(JNIEnv *env, Wrapper *w, const char *name, int argc, jobject *args,
                        int bFromString)
{
    LOCK();
    w->proc->running = w->cookie;
    w->proc->abort = 0;
    UNLOCK();
    jlong rc = run_command(env, w, name, argc, args, bFromString);
    LOCK();
    w->proc->running = 0;
    UNLOCK();
    return rc;
}

static char *trim(char *s)
{
    while (isspace((unsigned char)*s))
        s++;
    char *e = s + strlen(s);
    while (e > s && isspace((unsigned char)e[-1]))
        *--e = '\0';
    return s;
}

/* the value of one argument of a command string: a 'string', a number or a variable */
static jobject eval_token(JNIEnv *env, Wrapper *w, char *tok, jlong *rc)
{
    size_t len = strlen(tok);
    char *end;

    *rc = 0;
    if (len > 0 && (tok[0] == '\'' || tok[0] == '"')) {
        if (len < 2 || tok[len - 1] != tok[0]) {
            *rc = fail(ERR_GENERAL, "Syntax error: unterminated string %s", tok);
            return NULL;
        }
        tok[len - 1] = '\0';
        return (*env)->NewStringUTF(env, tok + 1);
    }
    if (len > 0 && (isdigit((unsigned char)tok[0]) || tok[0] == '-' || tok[0] == '+' || tok[0] == '.')) {
        jvalue v;
        long long l = strtoll(tok, &end, 10);
        if (*end == '\0' && l >= -2147483648LL && l <= 2147483647LL) {
            v.i = (jint)l;
            return box_number(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v);
        }
        v.d = strtod(tok, &end);
        if (*end == '\0')
            return box_number(env, "java/lang/Double", "(D)Ljava/lang/Double;", v);
        *rc = fail(ERR_GENERAL, "Syntax error: %s", tok);
        return NULL;
    }
    LOCK();
    Var *var = find_var(w->proc->vars, tok);
    jobject val = var ? (*env)->NewLocalRef(env, var->value) : NULL;
    UNLOCK();
    if (var == NULL)
        *rc = fail(ERR_GENERAL, "Variable is undefined: %s.", tok);
    return val;
}

/* splits the command at the commas outside quotes; returns the number of pieces */
static int split_command(char *cmd, char **pieces, int max)
{
    int n = 0;
    char quote = 0;

    pieces[n++] = cmd;
    for (char *p = cmd; *p; p++) {
        if (quote) {
            if (*p == quote)
                quote = 0;
        } else if (*p == '\'' || *p == '"') {
            quote = *p;
        } else if (*p == ',' && n < max) {
            *p = '\0';
            pieces[n++] = p + 1;
        }
    }
    for (int i = 0; i < n; i++)
        pieces[i] = trim(pieces[i]);
    return n;
}

static jlong execute_string(JNIEnv *env, Wrapper *w, char *cmd)
{
    char *pieces[64];
    jobject args[64];
    jlong rc = 0;
    int n = split_command(cmd, pieces, 64);
    char *eq = strchr(pieces[0], '=');

    if (n == 1 && eq && eq[1] != '=' && pieces[0][0] != '\'' && pieces[0][0] != '"') {
        /* NAME = value */
        *eq = '\0';
        char *name = trim(pieces[0]);
        if (*name == '\0' || !(isalpha((unsigned char)*name) || *name == '_'))
            return fail(ERR_GENERAL, "Syntax error: %s", cmd);
        jobject val = eval_token(env, w, trim(eq + 1), &rc);
        if (rc < 0)
            return rc;
        LOCK();
        set_var(env, &w->proc->vars, name, val);
        UNLOCK();
        return 0;
    }

    int argc = 0;
    for (int i = 1; i < n && rc == 0; i++)
        args[argc++] = eval_token(env, w, pieces[i], &rc);
    if (rc == 0)
        rc = run_marked(env, w, pieces[0], argc, args, 1);
    for (int i = 0; i < argc; i++)
        if (args[i])
            (*env)->DeleteLocalRef(env, args[i]);
    return rc;
}

/* an argc larger than the arrays it comes with is an error */
static jlong check_args(JNIEnv *env, jint argc, jobjectArray argv, jintArray argpal)
{
    if (argc < 0 || (argc > 0 && (argv == NULL || argpal == NULL
            || (*env)->GetArrayLength(env, argv) < argc
            || (*env)->GetArrayLength(env, argpal) < argc)))
        return fail(ERR_GENERAL, "Argument count %d does not match the arguments passed.", (int)argc);
    return 0;
}

/* ---------------------------------------------------------------- JIDLPAL natives */

#define PAL(name) Java_com_ralvivio_javaidl_JIDLPAL_##name

JNIEXPORT void JNICALL PAL(nativeInitJPAL)(JNIEnv *env, jclass cls)
{
    pthread_mutexattr_t attr;

    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&g_mutex, &attr);
    g_palClass = (*env)->NewGlobalRef(env, cls);
    g_wrappers = NULL;
    g_processes = NULL;
    g_outputCallback = 0;
}

JNIEXPORT void JNICALL PAL(nativeShutdownJPAL)(JNIEnv *env, jclass cls)
{
    LOCK();
    while (g_wrappers) {
        Wrapper *w = g_wrappers;
        g_wrappers = w->next;
        free_wrapper(env, w);
    }
    while (g_processes) {
        Process *p = g_processes;
        g_processes = p->next;
        free_vars(env, &p->vars);
        free(p->name);
        free(p);
    }
    g_outputCallback = 0;
    UNLOCK();
}

JNIEXPORT jboolean JNICALL PAL(nativeIsRetValBad)(JNIEnv *env, jclass cls, jlong retVal)
{
    return retVal < 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL PAL(nativeGetDebugLevel)(JNIEnv *env, jclass cls)
{
    const char *s = getenv("JIDL_DEBUG");
    return s ? atoi(s) : 0;
}

JNIEXPORT void JNICALL PAL(dumpMemoryMap)(JNIEnv *env, jclass cls)
{
    LOCK();
    for (Wrapper *w = g_wrappers; w; w = w->next)
        printf("cookie=%lld class=%s process='%s' window=%lld%s\n", (long long)w->cookie, w->cls,
               w->proc->name, (long long)w->window, w->created ? "" : " (not created)");
    fflush(stdout);
    UNLOCK();
}

JNIEXPORT void JNICALL PAL(nativeThrowJIDLException)(JNIEnv *env, jobject self, jlong errCode,
                                                     jstring message, jstring methodName)
{
    const char *name = errCode == ERR_BUSY ? "com/ralvivio/javaidl/JIDLBusyException"
                     : errCode == ERR_ABORTED ? "com/ralvivio/javaidl/JIDLAbortedException"
                     : "com/ralvivio/javaidl/JIDLException";
    jclass cls = (*env)->FindClass(env, name);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/String;)V");
    (*env)->Throw(env, (jthrowable)(*env)->NewObject(env, cls, ctor, errCode, message));
}

JNIEXPORT jstring JNICALL PAL(nativeGetLastBMLError)(JNIEnv *env, jobject self, jobject errObj)
{
    if (t_errMsg == NULL)
        return NULL;
    jclass cls = (*env)->GetObjectClass(env, errObj);
    (*env)->CallVoidMethod(env, errObj, (*env)->GetMethodID(env, cls, "setValue", "(J)V"), t_errCode);
    jstring s = (*env)->NewStringUTF(env, t_errMsg);
    free(t_errMsg);
    t_errMsg = NULL;
    t_errCode = 0;
    return s;
}

JNIEXPORT jlong JNICALL PAL(nativeAbort)(JNIEnv *env, jobject self, jlong cookie)
{
    jlong rc = 0;

    LOCK();
    Wrapper *w = find_wrapper(cookie);
    if (w == NULL)
        rc = t_errCode;
    else if (w->proc->running == 0)
        rc = ABORT_NOTHING;
    else if (w->proc->running != cookie)
        rc = ABORT_NOT_OWNER;
    else
        w->proc->abort = 1;
    UNLOCK();
    return rc;
}

JNIEXPORT jlong JNICALL PAL(nativeBMLBeginTransaction)(JNIEnv *env, jobject self, jlong cookie)
{
    jlong rc = 0;

    LOCK();
    Wrapper *w = find_wrapper(cookie);
    if (w == NULL)
        rc = t_errCode;
    else if (w->proc->txn != 0)
        rc = fail(ERR_BUSY, "IDL is busy: process '%s' is already in a call.", w->proc->name);
    else
        w->proc->txn = cookie;
    UNLOCK();
    return rc;
}

JNIEXPORT void JNICALL PAL(nativeBMLEndTransaction)(JNIEnv *env, jobject self, jlong cookie)
{
    LOCK();
    for (Process *p = g_processes; p; p = p->next)
        if (p->txn == cookie)
            p->txn = 0;
    UNLOCK();
}

JNIEXPORT jlong JNICALL PAL(nativeRegisterWrapper)(JNIEnv *env, jobject self, jstring className,
                                                   jint opsFlags, jstring processName)
{
    Wrapper *w = calloc(1, sizeof(Wrapper));
    char *proc = jstr_dup(env, processName, 0);

    w->cls = jstr_dup(env, className, 1);
    LOCK();
    w->cookie = g_nextCookie++;
    w->proc = get_process(proc);
    w->next = g_wrappers;
    g_wrappers = w;
    UNLOCK();
    free(proc);
    return w->cookie;
}

JNIEXPORT jlong JNICALL PAL(nativeReleaseWrapper)(JNIEnv *env, jobject self, jlong cookie)
{
    LOCK();
    for (Wrapper **pw = &g_wrappers; *pw; pw = &(*pw)->next) {
        if ((*pw)->cookie == cookie) {
            Wrapper *w = *pw;
            *pw = w->next;
            free_wrapper(env, w);
            UNLOCK();
            return 0;
        }
    }
    UNLOCK();
    return fail(ERR_GENERAL, "Unknown object cookie: %lld", (long long)cookie);
}

JNIEXPORT jlong JNICALL PAL(nativeCreateObject)(JNIEnv *env, jobject self, jlong cookie, jint argc,
                                                jobjectArray argv, jintArray argpal, jobject initializer,
                                                jlong lWindowID, jstring sKeywords)
{
    char buf[64];

    if (check_args(env, argc, argv, argpal) < 0)
        return t_errCode;
    LOCK();
    Wrapper *w = find_wrapper(cookie);
    if (w == NULL) {
        UNLOCK();
        return t_errCode;
    }
    /* keywords NAME=VALUE,... become the first properties */
    char *kw = jstr_dup(env, sKeywords, 0), *save = NULL;
    for (char *item = strtok_r(kw, ",", &save); item; item = strtok_r(NULL, ",", &save)) {
        char *eq = strchr(item, '=');
        if (eq == NULL)
            continue;
        *eq = '\0';
        jstring val = (*env)->NewStringUTF(env, trim(eq + 1));
        set_var(env, &w->props, trim(item), val);
        (*env)->DeleteLocalRef(env, val);
    }
    free(kw);
    snprintf(buf, sizeof(buf), "%s_%lld", w->cls, (long long)cookie);
    free(w->varname);
    w->varname = strdup(buf);
    w->window = lWindowID;
    w->created = 1;
    UNLOCK();
    return 0;
}

JNIEXPORT jlong JNICALL PAL(nativeDestroyObject)(JNIEnv *env, jobject self, jlong cookie)
{
    jlong rc = 0;

    LOCK();
    Wrapper *w = find_object(cookie);
    if (w == NULL) {
        rc = t_errCode;
    } else {
        free_vars(env, &w->props);
        w->created = 0;
        w->window = 0;
    }
    UNLOCK();
    return rc;
}

JNIEXPORT jlong JNICALL PAL(nativeCallProcedure)(JNIEnv *env, jobject self, jlong cookie,
                                                 jstring methodName, jint argc, jobjectArray argv,
                                                 jintArray argpal)
{
    jobject args[64];

    if (check_args(env, argc, argv, argpal) < 0)
        return t_errCode;
    LOCK();
    Wrapper *w = find_object(cookie);
    UNLOCK();
    if (w == NULL)
        return t_errCode;
    int n = argc < 64 ? argc : 64;
    for (int i = 0; i < n; i++)
        args[i] = (*env)->GetObjectArrayElement(env, argv, i);
    char *name = jstr_dup(env, methodName, 1);
    jlong rc = run_marked(env, w, name, n, args, 0);
    free(name);
    return rc;
}

JNIEXPORT jobject JNICALL PAL(nativeCallFunction)(JNIEnv *env, jobject self, jlong cookie,
                                                  jstring methodName, jint argc, jobjectArray argv,
                                                  jintArray argpal, jint palFlag)
{
    jobject result = NULL;
    jlong rc = check_args(env, argc, argv, argpal);

    if (rc == 0) {
        LOCK();
        Wrapper *w = find_object(cookie);
        if (w == NULL) {
            rc = t_errCode;
        } else if (argc > 0) {
            result = (*env)->GetObjectArrayElement(env, argv, 0);
        } else {
            char *name = jstr_dup(env, methodName, 1);
            Var *prop = find_var(w->props, name);
            if (prop)
                result = (*env)->NewLocalRef(env, prop->value);
            else
                rc = fail(ERR_GENERAL, "Attempt to call undefined method: %s::%s", w->cls, name);
            free(name);
        }
        UNLOCK();
    }
    return new_return_object(env, rc, result);
}

/* sets a property of a created object, or with bVariable a variable of its process */
static jlong set_named(JNIEnv *env, jlong cookie, jstring jname, jobject value, int bVariable)
{
    jlong rc = 0;

    LOCK();
    Wrapper *w = find_object(cookie);
    if (w == NULL) {
        rc = t_errCode;
    } else {
        char *name = jstr_dup(env, jname, 0);
        set_var(env, bVariable ? &w->proc->vars : &w->props, name, value);
        free(name);
    }
    UNLOCK();
    return rc;
}

/* gets a property of a created object, or with bVariable a variable of its process */
static jobject get_named(JNIEnv *env, jlong cookie, jstring jname, int bVariable)
{
    jlong rc = 0;
    jobject result = NULL;

    LOCK();
    Wrapper *w = find_object(cookie);
    if (w == NULL) {
        rc = t_errCode;
    } else {
        char *name = jstr_dup(env, jname, 1);
        Var *v = find_var(bVariable ? w->proc->vars : w->props, name);
        if (v)
            result = (*env)->NewLocalRef(env, v->value);
        else if (bVariable)
            rc = fail(ERR_GENERAL, "Variable is undefined: %s.", name);
        else
            rc = fail(ERR_GENERAL, "Property is undefined: %s::%s", w->cls, name);
        free(name);
    }
    UNLOCK();
    return new_return_object(env, rc, result);
}

JNIEXPORT jlong JNICALL PAL(nativeSetProperty)(JNIEnv *env, jobject self, jlong cookie,
                                               jstring property, jobject value, jint palFlag)
{
    return set_named(env, cookie, property, value, 0);
}

JNIEXPORT jobject JNICALL PAL(nativeGetProperty)(JNIEnv *env, jobject self, jlong cookie,
                                                 jstring property, jint palFlag)
{
    return get_named(env, cookie, property, 0);
}

JNIEXPORT jstring JNICALL PAL(nativeGetObjVariableName)(JNIEnv *env, jobject self, jlong cookie)
{
    jstring s = NULL;

    LOCK();
    Wrapper *w = find_object(cookie);
    if (w)
        s = (*env)->NewStringUTF(env, w->varname);
    UNLOCK();
    return s;
}

JNIEXPORT jint JNICALL PAL(nativeSetIDLVariable)(JNIEnv *env, jobject self, jlong cookie,
                                                 jstring sVar, jobject value)
{
    return (jint)set_named(env, cookie, sVar, value, 1);
}

JNIEXPORT jobject JNICALL PAL(nativeGetIDLVariable)(JNIEnv *env, jobject self, jlong cookie, jstring sVar)
{
    return get_named(env, cookie, sVar, 1);
}

JNIEXPORT jint JNICALL PAL(nativeExecuteString)(JNIEnv *env, jobject self, jlong cookie, jstring command)
{
    LOCK();
    Wrapper *w = find_object(cookie);
    UNLOCK();
    if (w == NULL)
        return (jint)t_errCode;
    char *cmd = jstr_dup(env, command, 0);
    jlong rc = execute_string(env, w, cmd);
    free(cmd);
    return (jint)rc;
}

JNIEXPORT void JNICALL PAL(nativeRegisterOutputCallback)(JNIEnv *env, jclass cls)
{
    g_outputCallback = 1;
}

/* an unknown cookie (such as 0 before creation) is passed over */
static void set_notify(jlong cookie, int on)
{
    LOCK();
    Wrapper *w = lookup_wrapper(cookie);
    if (w)
        w->notify = on;
    UNLOCK();
}

JNIEXPORT void JNICALL PAL(nativeRegisterNotifyCallback)(JNIEnv *env, jobject self, jlong cookie)
{
    set_notify(cookie, 1);
}

JNIEXPORT void JNICALL PAL(nativeUnregisterNotifyCallback)(JNIEnv *env, jobject self, jlong cookie)
{
    set_notify(cookie, 0);
}

/* sends the object the notification EVENT with the event's paramString */
JNIEXPORT jlong JNICALL PAL(nativeOnEvent)(JNIEnv *env, jobject self, jlong cookie, jobject ev, jobject extra)
{
    char data[1024];

    LOCK();
    Wrapper *w = find_object(cookie);
    UNLOCK();
    if (w == NULL)
        return t_errCode;
    jclass evCls = (*env)->GetObjectClass(env, ev);
    jstring ps = (jstring)(*env)->CallObjectMethod(env, ev,
                     (*env)->GetMethodID(env, evCls, "paramString", "()Ljava/lang/String;"));
    char *param = jstr_dup(env, ps, 0);
    jclass keyExtra = (*env)->FindClass(env, "com/ralvivio/javaidl/JIDLKeyEventExtra");
    if (extra != NULL && (*env)->IsInstanceOf(env, extra, keyExtra))
        snprintf(data, sizeof(data), "%s x=%d y=%d", param,
                 (int)(*env)->GetIntField(env, extra, (*env)->GetFieldID(env, keyExtra, "m_x", "I")),
                 (int)(*env)->GetIntField(env, extra, (*env)->GetFieldID(env, keyExtra, "m_y", "I")));
    else
        snprintf(data, sizeof(data), "%s", param);
    free(param);
    route_notify(env, w, "EVENT", data);
    return 0;
}

/* fills the object's window with its COLOR property (0xRRGGBB), grey without, and writes its class */
JNIEXPORT jlong JNICALL PAL(nativeOnExpose)(JNIEnv *env, jobject self, jlong cookie, jobject canvas)
{
    jlong rc = 0;
    double color = 0x808080;
    Window root;
    int x, y;
    unsigned int width, height, border, depth;

    LOCK();
    Wrapper *w = find_object(cookie);
    Display *dpy = get_display();
    if (w == NULL) {
        rc = t_errCode;
    } else if (dpy == NULL || w->window == 0) {
        rc = fail(ERR_GENERAL, "No window to draw into.");
    } else {
        Var *prop = find_var(w->props, "COLOR");
        if (prop)
            to_double(env, prop->value, &color);
        long rgb = (long)color;
        XColor xc;
        xc.red = ((rgb >> 16) & 0xFF) * 257;
        xc.green = ((rgb >> 8) & 0xFF) * 257;
        xc.blue = (rgb & 0xFF) * 257;
        xc.flags = DoRed | DoGreen | DoBlue;
        XAllocColor(dpy, DefaultColormap(dpy, DefaultScreen(dpy)), &xc);
        XGetGeometry(dpy, (Window)w->window, &root, &x, &y, &width, &height, &border, &depth);
        GC gc = XCreateGC(dpy, (Window)w->window, 0, NULL);
        XSetForeground(dpy, gc, xc.pixel);
        XFillRectangle(dpy, (Window)w->window, gc, 0, 0, width, height);
        XSetForeground(dpy, gc, (rgb & 0x808080) ? BlackPixel(dpy, DefaultScreen(dpy))
                                                 : WhitePixel(dpy, DefaultScreen(dpy)));
        XDrawString(dpy, (Window)w->window, gc, 10, 20, w->cls, (int)strlen(w->cls));
        XFreeGC(dpy, gc);
        XSync(dpy, False);
    }
    UNLOCK();
    return rc;
}

JNIEXPORT jint JNICALL PAL(nativeComputeGCData)(JNIEnv *env, jobject self, jstring processName)
{
    jint rc = 0;

    LOCK();
    Display *dpy = get_display();
    if (dpy == NULL) {
        rc = (jint)fail(ERR_GENERAL, "Unable to open the X display.");
    } else {
        int scr = DefaultScreen(dpy);
        g_gcDepth = DefaultDepth(dpy, scr);
        g_gcVisual = (long)XVisualIDFromVisual(DefaultVisual(dpy, scr));
    }
    UNLOCK();
    return rc;
}

JNIEXPORT jlong JNICALL PAL(nativeGetGCData)(JNIEnv *env, jobject self, jlong ndx)
{
    if (ndx == 1 || ndx == 2)       /* GC_GLDEPTH, GC_MESADEPTH */
        return g_gcDepth;
    if (ndx == 3 || ndx == 4)       /* GC_GLID, GC_MESAID */
        return g_gcVisual;
    return -1;
}

JNIEXPORT jint JNICALL PAL(nativeAttachObject)(JNIEnv *env, jobject self, jlong cookie, jlong hvid, jstring sName)
{
    jlong rc = 0;

    LOCK();
    Wrapper *w = find_wrapper(cookie);
    if (w == NULL) {
        rc = t_errCode;
    } else {
        w->window = hvid;
        free(w->varname);
        w->varname = jstr_dup(env, sName, 0);
    }
    UNLOCK();
    return (jint)rc;
}

JNIEXPORT jlong JNICALL PAL(nativeObjRefCookie2HVID)(JNIEnv *env, jobject self, jlong cookie, jlong objref)
{
    jlong hvid = -1;

    LOCK();
    Wrapper *w = lookup_wrapper(objref);
    if (w && w->window != 0)
        hvid = w->window;
    UNLOCK();
    return hvid;
}
