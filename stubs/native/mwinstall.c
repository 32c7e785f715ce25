/*
 * Stand-in for the maker's native library mwinstall.dll (not served by any registry): JNI natives of
 * com.mathworks.installer.mwinstall, Win32 and DotNetUtilityImpl, doing on Linux the plain equivalent.
 *
 * It does what the Java callers expect from the operating system: folders under the user's home
 * (system property mwinstall.home, else user.home), installer state under mwinstall.state (else
 * <home>/.mwinstall), services / DLLs / automation servers / assemblies / registry keys and values
 * (Win32 registry natives; key and value names compared ignoring case) recorded in the line-based
 * file <state>/registry.txt ("kind<TAB>name<TAB>value" per line), shortcuts and file associations
 * written as small text files. Licence functions (File Installation Key, dongle, licence maker)
 * always refuse; it makes no key for them. The key table that encodes the archives (getKey,
 * getKeyCount, getKeyLength) is a table of this stand-in's own (see KEY_TABLE).
 *
 * Build: gcc -shared -fPIC -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o mwinstall.dll mwinstall.c
 */
#include <jni.h>

#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/utsname.h>
#include <sys/vfs.h>
#include <unistd.h>

#define DRIVE_NO_ROOT_DIR 1
#define DRIVE_FIXED 3
#define DRIVE_REMOTE 4
#define DRIVE_CDROM 5
#define DRIVE_RAMDISK 6

#define FLEX_SERVICE "MATLAB License Server"
#define WEBSRV_SERVICE "MATLAB Web Server"

/* ---------------------------------------------------------------- helpers */

/* Copies a Java string into a malloc'd C string ("" for null). */
static char *jstr(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return strdup("");
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    if (utf == NULL) {
        return strdup("");
    }
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* Reads a Java system property into a malloc'd string, NULL if unset or empty. */
static char *get_prop(JNIEnv *env, const char *name)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) {
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    if (get == NULL || key == NULL) {
        return NULL;
    }
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if ((*env)->ExceptionCheck(env) || value == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    char *result = jstr(env, value);
    if (result[0] == '\0') {
        free(result);
        return NULL;
    }
    return result;
}

/* Joins a folder and a name with one '/' between them (malloc'd). */
static char *join(const char *dir, const char *name)
{
    size_t dl = strlen(dir);
    size_t size = dl + strlen(name) + 2;
    char *path = malloc(size);
    if (dl > 0 && dir[dl - 1] == '/') {
        snprintf(path, size, "%s%s", dir, name);
    } else {
        snprintf(path, size, "%s/%s", dir, name);
    }
    return path;
}

/* The user's home: property mwinstall.home, else user.home (malloc'd). */
static char *home_dir(JNIEnv *env)
{
    char *home = get_prop(env, "mwinstall.home");
    if (home == NULL) {
        home = get_prop(env, "user.home");
    }
    return home != NULL ? home : strdup("/");
}

/* The installer's state folder: property mwinstall.state, else <home>/.mwinstall (malloc'd). */
static char *state_dir(JNIEnv *env)
{
    char *state = get_prop(env, "mwinstall.state");
    if (state == NULL) {
        char *home = home_dir(env);
        state = join(home, ".mwinstall");
        free(home);
    }
    return state;
}

/* Creates a folder and its parents; 0 on success. */
static int mkdirs(const char *path)
{
    char *p = strdup(path);
    for (char *s = p + 1; *s != '\0'; s++) {
        if (*s == '/') {
            *s = '\0';
            mkdir(p, 0755);
            *s = '/';
        }
    }
    int rc = mkdir(p, 0755);
    free(p);
    return (rc == 0 || errno == EEXIST) ? 0 : -1;
}

/* Creates the parent folder of a file path. */
static void mkparent(const char *path)
{
    char *p = strdup(path);
    char *slash = strrchr(p, '/');
    if (slash != NULL && slash != p) {
        *slash = '\0';
        mkdirs(p);
    }
    free(p);
}

/* Puts a C string into a java.lang.StringBuffer (replacing its content). */
static void sb_set(JNIEnv *env, jobject sb, const char *text)
{
    if (sb == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, sb);
    jmethodID setLength = (*env)->GetMethodID(env, cls, "setLength", "(I)V");
    jmethodID append = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    if (setLength == NULL || append == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, sb, setLength, 0);
    jstring s = (*env)->NewStringUTF(env, text);
    if (s != NULL && !(*env)->ExceptionCheck(env)) {
        (*env)->CallObjectMethod(env, sb, append, s);
    }
}

/* Path of the record file <state>/registry.txt (malloc'd). */
static char *registry_path(JNIEnv *env)
{
    char *state = state_dir(env);
    char *path = join(state, "registry.txt");
    free(state);
    return path;
}

/* Writes one field of a record, tabs and line breaks made spaces. */
static void put_field(FILE *f, const char *s)
{
    for (; *s != '\0'; s++) {
        fputc((*s == '\t' || *s == '\n' || *s == '\r') ? ' ' : *s, f);
    }
}

/* Finds a record "kind<TAB>name<TAB>value": 1 found, 0 not found, -1 unreadable. */
static int reg_find(JNIEnv *env, const char *kind, const char *name)
{
    char *path = registry_path(env);
    FILE *f = fopen(path, "r");
    free(path);
    if (f == NULL) {
        return errno == ENOENT ? 0 : -1;
    }
    size_t kl = strlen(kind);
    size_t nl = strlen(name);
    char line[8192];
    int found = 0;
    while (!found && fgets(line, sizeof line, f) != NULL) {
        found = strncmp(line, kind, kl) == 0 && line[kl] == '\t'
                && strncmp(line + kl + 1, name, nl) == 0 && line[kl + 1 + nl] == '\t';
    }
    fclose(f);
    return found;
}

/* Removes the records of kind+name (and, if value is not NULL, writes a new one): count removed, -1 on error. */
static int reg_update(JNIEnv *env, const char *kind, const char *name, const char *value)
{
    char *path = registry_path(env);
    mkparent(path);
    char *tmp = malloc(strlen(path) + 5);
    sprintf(tmp, "%s.new", path);
    FILE *out = fopen(tmp, "w");
    if (out == NULL) {
        free(path);
        free(tmp);
        return -1;
    }
    size_t kl = strlen(kind);
    size_t nl = strlen(name);
    int removed = 0;
    FILE *in = fopen(path, "r");
    if (in != NULL) {
        char line[8192];
        while (fgets(line, sizeof line, in) != NULL) {
            if (strncmp(line, kind, kl) == 0 && line[kl] == '\t'
                    && strncmp(line + kl + 1, name, nl) == 0 && line[kl + 1 + nl] == '\t') {
                removed++;
            } else {
                fputs(line, out);
            }
        }
        fclose(in);
    }
    if (value != NULL) {
        put_field(out, kind);
        fputc('\t', out);
        put_field(out, name);
        fputc('\t', out);
        put_field(out, value);
        fputc('\n', out);
    }
    int rc = fclose(out) == 0 && rename(tmp, path) == 0 ? removed : -1;
    free(path);
    free(tmp);
    return rc;
}

/* Registry record name: "<root>\<path>" in lower case without trailing '\', then "|<value name>" if name is
   not NULL (malloc'd; case is ignored as Windows does, tabs and line breaks made spaces as in the record file). */
static char *reg_name(const char *root, const char *path, const char *name)
{
    size_t size = strlen(root) + strlen(path) + (name != NULL ? strlen(name) : 0) + 3;
    char *s = malloc(size);
    snprintf(s, size, "%s\\%s", root, path);
    size_t len = strlen(s);
    while (len > 0 && s[len - 1] == '\\') {
        s[--len] = '\0';
    }
    if (name != NULL) {
        snprintf(s + len, size - len, "|%s", name);
    }
    for (char *c = s; *c != '\0'; c++) {
        *c = (*c == '\t' || *c == '\n' || *c == '\r') ? ' ' : (char) tolower((unsigned char) *c);
    }
    return s;
}

/* The value of the record kind+name (malloc'd, without its line break), NULL if there is none. */
static char *reg_get(JNIEnv *env, const char *kind, const char *name)
{
    char *path = registry_path(env);
    FILE *f = fopen(path, "r");
    free(path);
    if (f == NULL) {
        return NULL;
    }
    size_t kl = strlen(kind);
    size_t nl = strlen(name);
    char line[8192];
    char *value = NULL;
    while (value == NULL && fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, kind, kl) == 0 && line[kl] == '\t'
                && strncmp(line + kl + 1, name, nl) == 0 && line[kl + 1 + nl] == '\t') {
            value = strdup(line + kl + nl + 2);
            value[strcspn(value, "\r\n")] = '\0';
        }
    }
    fclose(f);
    return value;
}

/* Removes a registry key record, its sub-keys and their values ("regkey"/"regvalue" records named key,
   key\... or key|...): count removed, -1 on error. */
static int reg_remove_key(JNIEnv *env, const char *key)
{
    char *path = registry_path(env);
    FILE *in = fopen(path, "r");
    if (in == NULL) {
        free(path);
        return errno == ENOENT ? 0 : -1;
    }
    char *tmp = malloc(strlen(path) + 5);
    sprintf(tmp, "%s.new", path);
    FILE *out = fopen(tmp, "w");
    if (out == NULL) {
        fclose(in);
        free(path);
        free(tmp);
        return -1;
    }
    size_t kl = strlen(key);
    int removed = 0;
    char line[8192];
    while (fgets(line, sizeof line, in) != NULL) {
        const char *name = NULL;
        if (strncmp(line, "regkey\t", 7) == 0) {
            name = line + 7;
        } else if (strncmp(line, "regvalue\t", 9) == 0) {
            name = line + 9;
        }
        if (name != NULL && strncmp(name, key, kl) == 0
                && (name[kl] == '\t' || name[kl] == '\\' || name[kl] == '|')) {
            removed++;
        } else {
            fputs(line, out);
        }
    }
    fclose(in);
    int rc = fclose(out) == 0 && rename(tmp, path) == 0 ? removed : -1;
    free(path);
    free(tmp);
    return rc;
}

/* Copies a file; 0 on success. */
static int copy_file(const char *from, const char *to)
{
    FILE *in = fopen(from, "rb");
    if (in == NULL) {
        return -1;
    }
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buf[65536];
    size_t n;
    int rc = 0;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            rc = -1;
            break;
        }
    }
    if (ferror(in)) {
        rc = -1;
    }
    fclose(in);
    if (fclose(out) != 0) {
        rc = -1;
    }
    return rc;
}

/* Writes a shortcut as a small text file (target, arguments, working folder). */
static void write_shortcut(const char *linkPath, const char *target, const char *args, const char *dir)
{
    mkparent(linkPath);
    FILE *f = fopen(linkPath, "w");
    if (f != NULL) {
        fprintf(f, "[Shortcut]\nTarget=%s\nArguments=%s\nWorkingDirectory=%s\n", target, args, dir);
        fclose(f);
    }
}

/* The special folder for a Windows name: desktop -> <home>/Desktop, startmenu -> <home>/.local/share/applications. */
static char *special_folder(JNIEnv *env, const char *name)
{
    char *home = home_dir(env);
    char *path = NULL;
    if (strcasecmp(name, "desktop") == 0) {
        path = join(home, "Desktop");
    } else if (strcasecmp(name, "startmenu") == 0) {
        path = join(home, ".local/share/applications");
    }
    free(home);
    return path;
}

/* Stand-in of Windows' regsvr32.exe in a system folder, if none is there: a shell script that records
 * each DLL it registers (with /u: removes its record) in registry.txt, as the other DLL records. */
static void write_regsvr32(const char *dir)
{
    static const char *script =
        "#!/bin/sh\n"
        "# Stand-in for Windows' regsvr32.exe, written by the mwinstall.dll stand-in: records each DLL it\n"
        "# registers (with /u: removes its record) in the registry.txt of the stand-in's state folder.\n"
        "reg=\"$(dirname \"$0\")/../registry.txt\"\n"
        "u=0\n"
        "for a in \"$@\"; do\n"
        "    case \"$a\" in\n"
        "        /s) ;;\n"
        "        /u) u=1 ;;\n"
        "        *) touch \"$reg\"; grep -vF \"dll\t$a\t\" \"$reg\" > \"$reg.tmp\"; mv \"$reg.tmp\" \"$reg\"\n"
        "           [ $u = 1 ] || printf 'dll\\t%s\\tregistered\\n' \"$a\" >> \"$reg\" ;;\n"
        "    esac\n"
        "done\n";
    char *exe = join(dir, "regsvr32.exe");
    struct stat st;
    if (stat(exe, &st) != 0 && mkdirs(dir) == 0) {
        FILE *f = fopen(exe, "w");
        if (f != NULL) {
            fputs(script, f);
            fclose(f);
            chmod(exe, 0755);
        }
    }
    free(exe);
}

/* The folder standing for the Windows system folder: <state>/<name> (malloc'd), holding the stand-in
 * regsvr32.exe. */
static char *system_dir(JNIEnv *env, const char *name)
{
    char *state = state_dir(env);
    char *path = join(state, name);
    free(state);
    write_regsvr32(path);
    return path;
}

/* The last path element (after '/' or '\'). */
static const char *base_name(const char *path)
{
    const char *b = path;
    for (const char *s = path; *s != '\0'; s++) {
        if (*s == '/' || *s == '\\') {
            b = s + 1;
        }
    }
    return b;
}

/* Path of the file recording the association of an extension: <state>/classes/<ext without dots> (malloc'd). */
static char *association_path(JNIEnv *env, const char *ext)
{
    while (*ext == '.') {
        ext++;
    }
    char *name = strdup(ext);
    for (char *s = name; *s != '\0'; s++) {
        if (*s == '/' || *s == '\\') {
            *s = '_';
        }
    }
    char *classes = system_dir(env, "classes");
    char *path = join(classes, name);
    free(classes);
    free(name);
    return path;
}

/* ---------------------------------------------------------------- mwinstall */

/* Licence file maker (licence lines from an install key): always refuses, leaves the output empty. */
JNIEXPORT void JNICALL Java_com_mathworks_installer_mwinstall_MakeIt(JNIEnv *env, jclass cls,
        jstring sourcename, jobject targetname, jstring params)
{
    sb_set(env, targetname, "");
}

/* Administrator rights of the effective user: 1 if root (geteuid()==0), else -1. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_RunningAsAdministrator(JNIEnv *env, jclass cls)
{
    return geteuid() == 0 ? 1 : -1;
}

/* Installs the licence manager service: records "service<TAB>MATLAB License Server<TAB><flexpath>lmgrd.exe"; 1 done, 0 failed. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_InstallFlexService(JNIEnv *env, jclass cls,
        jstring flexpath, jobject errorbuf)
{
    char *dir = jstr(env, flexpath);
    char *binary = malloc(strlen(dir) + 10);
    sprintf(binary, "%slmgrd.exe", dir);
    int rc = reg_update(env, "service", FLEX_SERVICE, binary);
    free(dir);
    free(binary);
    if (rc < 0) {
        sb_set(env, errorbuf, "Could not record the license manager service.");
        return 0;
    }
    sb_set(env, errorbuf, "");
    return 1;
}

/* Stops a recorded service (services do not run here; "servicestate<TAB><name><TAB>stopped" recorded):
   1 if it exists, 0 with a message if not. */
static jint stop_service(JNIEnv *env, const char *name, jobject errorbuf)
{
    int found = reg_find(env, "service", name);
    if (found == 1 && reg_update(env, "servicestate", name, "stopped") >= 0) {
        sb_set(env, errorbuf, "");
        return 1;
    }
    char msg[512];
    snprintf(msg, sizeof msg, found == 1 ? "Could not record the stop of the service %s."
            : "The service %s is not installed.", name);
    sb_set(env, errorbuf, msg);
    return 0;
}

/* Removes a recorded service and its state record: 1 if removed, 0 with a message if not. */
static jint delete_service(JNIEnv *env, const char *name, jobject errorbuf)
{
    int removed = reg_update(env, "service", name, NULL);
    if (removed > 0 && reg_update(env, "servicestate", name, NULL) >= 0) {
        sb_set(env, errorbuf, "");
        return 1;
    }
    char msg[512];
    snprintf(msg, sizeof msg, removed < 0 ? "Could not update the service record for %s."
            : "The service %s is not installed.", name);
    sb_set(env, errorbuf, msg);
    return 0;
}

/* Stops the licence manager service: 1 if it is recorded, else 0. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_StopFlexService(JNIEnv *env, jclass cls, jobject errorbuf)
{
    return stop_service(env, FLEX_SERVICE, errorbuf);
}

/* Stops the named service: 1 if it is recorded, else 0. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_StopService(JNIEnv *env, jclass cls,
        jstring svcName, jobject errorbuf)
{
    char *name = jstr(env, svcName);
    jint rc = stop_service(env, name, errorbuf);
    free(name);
    return rc;
}

/* Removes the licence manager service record: 1 removed, 0 failed. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_DeleteFlexService(JNIEnv *env, jclass cls, jobject errorbuf)
{
    return delete_service(env, FLEX_SERVICE, errorbuf);
}

/* Removes the named service record: 1 removed, 0 failed. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_DeleteNamedService(JNIEnv *env, jclass cls,
        jstring svcName, jobject errorbuf)
{
    char *name = jstr(env, svcName);
    jint rc = delete_service(env, name, errorbuf);
    free(name);
    return rc;
}

/* Whether the licence manager service is recorded: 1 yes, 0 no, -1 record file unreadable. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_FlexServiceExists(JNIEnv *env, jclass cls,
        jstring flexexe_path, jobject errorbuf)
{
    int found = reg_find(env, "service", FLEX_SERVICE);
    sb_set(env, errorbuf, found < 0 ? "Could not read the service record file." : "");
    return found;
}

/* Whether the named service is recorded: 1 yes, 0 no, -1 record file unreadable. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_ServiceExists(JNIEnv *env, jclass cls,
        jstring svcName, jstring binaryPath, jobject errorbuf)
{
    char *name = jstr(env, svcName);
    int found = reg_find(env, "service", name);
    free(name);
    sb_set(env, errorbuf, found < 0 ? "Could not read the service record file." : "");
    return found;
}

/* Installs the MATLAB Web Server service: records "service<TAB>MATLAB Web Server<TAB><path>"; 1 done, 0 failed. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_InstallWebSrvService(JNIEnv *env, jclass cls,
        jstring pszServicePath)
{
    char *binary = jstr(env, pszServicePath);
    int rc = reg_update(env, "service", WEBSRV_SERVICE, binary);
    free(binary);
    return rc < 0 ? 0 : 1;
}

/* Stops the MATLAB Web Server service (services do not run here): 0 stopped or not installed, -1 record file unreadable. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_StopWebSrvService(JNIEnv *env, jclass cls)
{
    return reg_find(env, "service", WEBSRV_SERVICE) < 0 ? -1 : 0;
}

/* Removes the MATLAB Web Server service record: 0 removed, 1 not installed, -1 on error. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_DeleteWebSrvService(JNIEnv *env, jclass cls)
{
    int removed = reg_update(env, "service", WEBSRV_SERVICE, NULL);
    return removed < 0 ? -1 : (removed > 0 ? 0 : 1);
}

/* Whether the MATLAB Web Server service is recorded: 0 yes, 1 no, -1 record file unreadable. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_WebSrvServiceExists(JNIEnv *env, jclass cls)
{
    int found = reg_find(env, "service", WEBSRV_SERVICE);
    return found < 0 ? -1 : (found == 1 ? 0 : 1);
}

/* Replaces every occurrence of a text in a file (written anew, then renamed over it): 1 done, 0 if it cannot be read or written. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_ReplaceFileText(JNIEnv *env, jclass cls,
        jstring pszPath, jstring pszOrig, jstring pszRepl)
{
    char *path = jstr(env, pszPath);
    char *orig = jstr(env, pszOrig);
    char *repl = jstr(env, pszRepl);
    jint rc = 0;
    FILE *in = fopen(path, "rb");
    if (in != NULL) {
        size_t cap = 65536;
        size_t len = 0;
        size_t n;
        char *text = malloc(cap);
        while ((n = fread(text + len, 1, cap - len, in)) > 0) {
            len += n;
            if (len == cap) {
                cap *= 2;
                text = realloc(text, cap);
            }
        }
        int failed = ferror(in);
        fclose(in);
        char *tmp = malloc(strlen(path) + 5);
        sprintf(tmp, "%s.new", path);
        FILE *out = failed ? NULL : fopen(tmp, "wb");
        if (out != NULL) {
            size_t ol = strlen(orig);
            size_t rl = strlen(repl);
            size_t i = 0;
            while (i < len) {
                if (ol > 0 && i + ol <= len && memcmp(text + i, orig, ol) == 0) {
                    fwrite(repl, 1, rl, out);
                    i += ol;
                } else {
                    fputc(text[i], out);
                    i++;
                }
            }
            rc = fclose(out) == 0 && rename(tmp, path) == 0 ? 1 : 0;
        }
        free(tmp);
        free(text);
    }
    free(path);
    free(orig);
    free(repl);
    return rc;
}

/* Dongle licence query (licence function): always refuses, 0 = not a dongle licence. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_isDongle(JNIEnv *env, jclass cls)
{
    return 0;
}

/* Installs the drivers of the licence dongle (hardware key): always refuses, 1 with a message. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_InstallHASPDrivers(JNIEnv *env, jclass cls, jobject pszResults)
{
    sb_set(env, pszResults, "The dongle (hardware key) drivers cannot be installed.");
    return 1;
}

/* The key table that encodes the archives (DecodeInputStream XORs each byte with a key's bytes in
   turn): prodinfo.enc with key 4, a file zip with the key its product line names. Made-up printable
   keys of this stand-in's own, one for each index the installer asks for (0 to 4); archives made for
   this stand-in are encoded with them (README, "Installation source"). */
#define KEY_LENGTH 16
static const char *const KEY_TABLE[] = {
    "Q7mK2xR9vT4pL8wZ",
    "H3nB6yF1cJ5gD0sA",
    "W8eU2kP6tX4rM9qV",
    "C5jN1zG7hY3bL6fS",
    "T2vR8mQ4xK9wE6pD",
};
#define KEY_COUNT ((jint) (sizeof KEY_TABLE / sizeof KEY_TABLE[0]))

/* Key of the table at the position; the buffer is left empty for a position outside it. */
JNIEXPORT void JNICALL Java_com_mathworks_installer_mwinstall_getKey(JNIEnv *env, jclass cls, jint position, jobject szKey)
{
    sb_set(env, szKey, position >= 0 && position < KEY_COUNT ? KEY_TABLE[position] : "");
}

/* Allocation unit of the folder's file system (statvfs f_frsize); 0 if unknown. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_GetClusterSize(JNIEnv *env, jclass cls, jstring path)
{
    char *p = jstr(env, path);
    struct statvfs st;
    jint size = 0;
    if (statvfs(p, &st) == 0) {
        size = (jint) (st.f_frsize != 0 ? st.f_frsize : st.f_bsize);
    }
    free(p);
    return size;
}

/* Installs a DLL/OCX: copies it into the system folder if asked, records "dll<TAB><path><TAB>registered"; 1 done, 0 with a message. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_installMBCSystemFiles(JNIEnv *env, jclass cls,
        jstring oldPath, jint toSystem, jint registerIt, jint copyForced, jobject outstr)
{
    char *src = jstr(env, oldPath);
    char *target = strdup(src);
    char msg[1024];
    jint rc = 1;
    if (access(src, R_OK) != 0) {
        snprintf(msg, sizeof msg, "Cannot read %s: %s", src, strerror(errno));
        rc = 0;
    } else if (toSystem != 0) {
        char *sys = system_dir(env, "system32");
        free(target);
        target = join(sys, base_name(src));
        free(sys);
        mkparent(target);
        if (copy_file(src, target) != 0) {
            snprintf(msg, sizeof msg, "Cannot copy %s to %s: %s", src, target, strerror(errno));
            rc = 0;
        }
    }
    if (rc == 1 && registerIt != 0 && reg_update(env, "dll", target, "registered") < 0) {
        snprintf(msg, sizeof msg, "Cannot record the registration of %s", target);
        rc = 0;
    }
    sb_set(env, outstr, rc == 1 ? "" : msg);
    free(src);
    free(target);
    return rc;
}

/* Uninstalls a DLL/OCX: removes its copy from the system folder if asked and its "dll" record; 1 done, 0 with a message. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_uninstallMBCSystemFiles(JNIEnv *env, jclass cls,
        jstring oldPath, jint fromSystem, jint unregisterIt, jint copyForced, jobject outstr)
{
    char *src = jstr(env, oldPath);
    char *target;
    char msg[1024];
    jint rc = 1;
    if (fromSystem != 0) {
        char *sys = system_dir(env, "system32");
        target = join(sys, base_name(src));
        free(sys);
        if (unlink(target) != 0 && errno != ENOENT) {
            snprintf(msg, sizeof msg, "Cannot remove %s: %s", target, strerror(errno));
            rc = 0;
        }
    } else {
        target = strdup(src);
    }
    if (rc == 1 && unregisterIt != 0 && reg_update(env, "dll", target, NULL) < 0) {
        snprintf(msg, sizeof msg, "Cannot record the unregistration of %s", target);
        rc = 0;
    }
    sb_set(env, outstr, rc == 1 ? "" : msg);
    free(src);
    free(target);
    return rc;
}

/* File Installation Key decoder (licence check): always refuses, -1 = no key is valid, no products. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_DecipherFIK(JNIEnv *env, jclass cls,
        jstring szFIK, jobject FIKObj, jintArray outProdArray)
{
    return -1;
}

/* Number of keys in the key table. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_getKeyCount(JNIEnv *env, jclass cls)
{
    return KEY_COUNT;
}

/* Length of each key of the key table. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_mwinstall_getKeyLength(JNIEnv *env, jclass cls)
{
    return KEY_LENGTH;
}

/* ---------------------------------------------------------------- Win32 */

/* Special folder path: desktop -> <home>/Desktop, startmenu -> <home>/.local/share/applications, others "". */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_GetSpecialFolderPath(JNIEnv *env, jclass cls,
        jstring path, jobject sb)
{
    char *name = jstr(env, path);
    char *folder = special_folder(env, name);
    sb_set(env, sb, folder != NULL ? folder : "");
    free(folder);
    free(name);
}

/* Shortcut in the MATLAB root (callers: folder, target, link name, args, working dir): writes <folder>/<link name>. */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_CreateMLRootShortcut(JNIEnv *env, jclass cls,
        jstring link, jstring objPath, jstring args, jstring dir, jstring icon)
{
    char *folder = jstr(env, link);
    char *target = jstr(env, objPath);
    char *name = jstr(env, args);
    char *workDir = jstr(env, dir);
    char *file = join(folder, name);
    write_shortcut(file, target, "", workDir);
    free(file);
    free(folder);
    free(target);
    free(name);
    free(workDir);
}

/* Start menu shortcut (callers: target, link name, args, working dir, menu sub-folder, icon flag): writes <startmenu>/<sub>/<name>. */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_CreateStartMenuShortcut(JNIEnv *env, jclass cls,
        jstring link, jstring objPath, jstring args, jstring dir, jstring icon, jboolean iconIsIndex)
{
    char *target = jstr(env, link);
    char *name = jstr(env, objPath);
    char *arguments = jstr(env, args);
    char *workDir = jstr(env, dir);
    char *sub = jstr(env, icon);
    char *menu = special_folder(env, "startmenu");
    char *folder = join(menu, sub);
    char *file = join(folder, name);
    write_shortcut(file, target, arguments, workDir);
    free(file);
    free(folder);
    free(menu);
    free(sub);
    free(target);
    free(name);
    free(arguments);
    free(workDir);
}

/* Desktop shortcut (callers: target, link name, args, working dir): writes <desktop>/<link name>. */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_CreateDesktopShortcut(JNIEnv *env, jclass cls,
        jstring link, jstring objPath, jstring args, jstring dir)
{
    char *target = jstr(env, link);
    char *name = jstr(env, objPath);
    char *arguments = jstr(env, args);
    char *workDir = jstr(env, dir);
    char *desktop = special_folder(env, "desktop");
    char *file = join(desktop, name);
    write_shortcut(file, target, arguments, workDir);
    free(file);
    free(desktop);
    free(target);
    free(name);
    free(arguments);
    free(workDir);
}

/* Preferences folder: <home>/.matlab (callers append the release). */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_GetPrefFilePath(JNIEnv *env, jclass cls, jobject sb)
{
    char *home = home_dir(env);
    char *prefs = join(home, ".matlab");
    sb_set(env, sb, prefs);
    free(prefs);
    free(home);
}

/* System folder: <state>/system32. */
JNIEXPORT jstring JNICALL Java_com_mathworks_installer_Win32_GetSystemDirectory(JNIEnv *env, jclass cls)
{
    char *dir = system_dir(env, "system32");
    jstring s = (*env)->NewStringUTF(env, dir);
    free(dir);
    return s;
}

/* 32-bit system folder on a 64-bit system: <state>/syswow64. */
JNIEXPORT jstring JNICALL Java_com_mathworks_installer_Win32_GetSystemWow64Directory(JNIEnv *env, jclass cls)
{
    char *dir = system_dir(env, "syswow64");
    jstring s = (*env)->NewStringUTF(env, dir);
    free(dir);
    return s;
}

/* First drive: the root folder "/". */
JNIEXPORT jstring JNICALL Java_com_mathworks_installer_Win32_getFirstDrive(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "/");
}

/* Registers an automation server: records "automation<TAB><dll><TAB><version>" if the DLL exists; 1 done, 0 failed. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_Win32_RegisterAutomationServer(JNIEnv *env, jclass cls,
        jstring exeFile, jstring tlbPath, jstring dialog)
{
    char *dll = jstr(env, exeFile);
    char *version = jstr(env, dialog);
    jint rc = access(dll, R_OK) == 0 && reg_update(env, "automation", dll, version) >= 0 ? 1 : 0;
    free(dll);
    free(version);
    return rc;
}

/* Unregisters an automation server: removes its record; 1 if one was removed, else 0. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_Win32_UnRegisterAutomationServer(JNIEnv *env, jclass cls,
        jstring exeFile, jstring tlbPath, jstring dialog)
{
    char *dll = jstr(env, exeFile);
    jint rc = reg_update(env, "automation", dll, NULL) > 0 ? 1 : 0;
    free(dll);
    return rc;
}

/* Drive type from the file system type of the folder (statfs): CD-ROM, remote, RAM disk, fixed, or no root. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_Win32_GetDriveType(JNIEnv *env, jclass cls, jstring root)
{
    char *p = jstr(env, root);
    struct statfs st;
    jint type = DRIVE_NO_ROOT_DIR;
    if (statfs(p[0] != '\0' ? p : ".", &st) == 0) {
        switch ((unsigned long) st.f_type) {
        case 0x9660UL:      /* iso9660 */
        case 0x15013346UL:  /* udf */
            type = DRIVE_CDROM;
            break;
        case 0x6969UL:      /* nfs */
        case 0x517BUL:      /* smb */
        case 0xFF534D42UL:  /* cifs */
        case 0xFE534D42UL:  /* smb2 */
        case 0x01021997UL:  /* 9p */
            type = DRIVE_REMOTE;
            break;
        case 0x01021994UL:  /* tmpfs */
        case 0x858458F6UL:  /* ramfs */
            type = DRIVE_RAMDISK;
            break;
        default:
            type = DRIVE_FIXED;
            break;
        }
    }
    free(p);
    return type;
}

/* Whether a MATLAB process runs: a process named matlab or MATLAB(.exe) in /proc. */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_Win32_AnyMatlabsRunning(JNIEnv *env, jclass cls)
{
    DIR *proc = opendir("/proc");
    if (proc == NULL) {
        return JNI_FALSE;
    }
    jboolean running = JNI_FALSE;
    struct dirent *e;
    while (!running && (e = readdir(proc)) != NULL) {
        if (!isdigit((unsigned char) e->d_name[0])) {
            continue;
        }
        char path[300];
        snprintf(path, sizeof path, "/proc/%s/comm", e->d_name);
        FILE *f = fopen(path, "r");
        if (f == NULL) {
            continue;
        }
        char comm[64] = "";
        if (fgets(comm, sizeof comm, f) != NULL) {
            comm[strcspn(comm, "\n")] = '\0';
            running = strcasecmp(comm, "matlab") == 0 || strcasecmp(comm, "matlab.exe") == 0;
        }
        fclose(f);
    }
    closedir(proc);
    return running;
}

/* Environment change broadcast: nothing to tell on Linux (new processes read the environment themselves). */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_SendMessageAboutEnvironment(JNIEnv *env, jclass cls)
{
}

/* Shell notice of association change: nothing to tell on Linux (association files are read when used). */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_NotifyShellofAssociationChange(JNIEnv *env, jclass cls)
{
}

/* Version resource of a Windows binary: Linux binaries have none, so false (buffer left as is). */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_Win32_GetProductVersion(JNIEnv *env, jclass cls,
        jstring vsVersionClassId, jobject productVersion)
{
    return JNI_FALSE;
}

/* Whether this process is 32-bit on a 64-bit kernel (uname machine ends in 64). */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_Win32_isWow64(JNIEnv *env, jclass cls)
{
    struct utsname u;
    if (sizeof(void *) != 4 || uname(&u) != 0) {
        return JNI_FALSE;
    }
    size_t n = strlen(u.machine);
    return n >= 2 && strcmp(u.machine + n - 2, "64") == 0 ? JNI_TRUE : JNI_FALSE;
}

/* File association: writes <state>/classes/<ext> naming the extension and the MATLAB folder; true if written. */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_Win32_setMWFileAssociation(JNIEnv *env, jclass cls,
        jstring extension, jstring className)
{
    char *ext = jstr(env, extension);
    char *program = jstr(env, className);
    char *path = association_path(env, ext);
    mkparent(path);
    FILE *f = fopen(path, "w");
    jboolean ok = JNI_FALSE;
    if (f != NULL) {
        fprintf(f, "extension=%s\nprogram=%s\n", ext, program);
        ok = fclose(f) == 0 ? JNI_TRUE : JNI_FALSE;
    }
    free(path);
    free(ext);
    free(program);
    return ok;
}

/* Removes the association file of an extension; true if it was removed. */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_Win32_deleteMWFileAssociation(JNIEnv *env, jclass cls, jstring extension)
{
    char *ext = jstr(env, extension);
    char *path = association_path(env, ext);
    jboolean ok = unlink(path) == 0 ? JNI_TRUE : JNI_FALSE;
    free(path);
    free(ext);
    return ok;
}

/* .NET Framework 2.0 is a Windows component: not installed here (false). */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_Win32_isDotNetFrameworkVersionTwoInstalled(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

/* Deletes a registry key with its sub-keys and values from the record file: 0 deleted, 2 (not found) if
   there was nothing under that name, -1 if the record file could not be written. */
JNIEXPORT jint JNICALL Java_com_mathworks_installer_Win32_deleteRegKey(JNIEnv *env, jclass cls,
        jstring root, jstring path)
{
    char *r = jstr(env, root);
    char *p = jstr(env, path);
    char *key = reg_name(r, p, NULL);
    int removed = reg_remove_key(env, key);
    free(r);
    free(p);
    free(key);
    return removed < 0 ? -1 : (removed > 0 ? 0 : 2);
}

/* A registry value: the record "regvalue<TAB><root>\<path>|<name><TAB><value>"; null if there is none. */
JNIEXPORT jstring JNICALL Java_com_mathworks_installer_Win32_getRegKeyValue(JNIEnv *env, jclass cls,
        jstring root, jstring path, jstring name)
{
    char *r = jstr(env, root);
    char *p = jstr(env, path);
    char *n = jstr(env, name);
    char *entry = reg_name(r, p, n);
    char *value = reg_get(env, "regvalue", entry);
    jstring result = value != NULL ? (*env)->NewStringUTF(env, value) : NULL;
    free(r);
    free(p);
    free(n);
    free(entry);
    free(value);
    return result;
}

/* Sets a registry value: records its key ("regkey<TAB><root>\<path><TAB>") and "regvalue<TAB><root>\<path>|<name><TAB><value>". */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_setRegKeyValue(JNIEnv *env, jclass cls,
        jstring root, jstring path, jstring name, jstring value)
{
    char *r = jstr(env, root);
    char *p = jstr(env, path);
    char *n = jstr(env, name);
    char *v = jstr(env, value);
    char *key = reg_name(r, p, NULL);
    char *entry = reg_name(r, p, n);
    if (reg_find(env, "regkey", key) == 0) {
        reg_update(env, "regkey", key, "");
    }
    reg_update(env, "regvalue", entry, v);
    free(r);
    free(p);
    free(n);
    free(v);
    free(key);
    free(entry);
}

/* Creates a registry key: records "regkey<TAB><root>\<path><TAB>" unless it is there already. */
JNIEXPORT void JNICALL Java_com_mathworks_installer_Win32_createRegKey(JNIEnv *env, jclass cls,
        jstring root, jstring path)
{
    char *r = jstr(env, root);
    char *p = jstr(env, path);
    char *key = reg_name(r, p, NULL);
    if (reg_find(env, "regkey", key) == 0) {
        reg_update(env, "regkey", key, "");
    }
    free(r);
    free(p);
    free(key);
}

/* ---------------------------------------------------------------- DotNetUtilityImpl */

/* Latest .NET Framework version: none installed here (""). */
JNIEXPORT jstring JNICALL Java_com_mathworks_installer_DotNetUtilityImpl_nativeGetLatestDotNetFrameworkVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

/* .NET Framework folder: none here (""). */
JNIEXPORT jstring JNICALL Java_com_mathworks_installer_DotNetUtilityImpl_nativeGetDotNetFrameworkLocation(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

/* .NET security zone: no .NET security policy here, so it does not exist (false). */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_DotNetUtilityImpl_nativeDoesMWSecurityZoneExist(JNIEnv *env, jclass cls,
        jstring securityZoneName)
{
    return JNI_FALSE;
}

/* .NET code sub-group: no .NET security policy here, so it does not exist (false). */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_DotNetUtilityImpl_nativeDoesCodeSubGroupExist(JNIEnv *env, jclass cls,
        jstring parentZoneName, jstring parentSubGroupName)
{
    return JNI_FALSE;
}

/* Installs an assembly into the GAC: records "gac<TAB><path><TAB>installed" if the file exists; true if done. */
JNIEXPORT jboolean JNICALL Java_com_mathworks_installer_DotNetUtilityImpl_nativeInstallAssemblyIntoGAC(JNIEnv *env, jclass cls,
        jstring assemblyFileAbsolutePath)
{
    char *path = jstr(env, assemblyFileAbsolutePath);
    jboolean ok = access(path, R_OK) == 0 && reg_update(env, "gac", path, "installed") >= 0 ? JNI_TRUE : JNI_FALSE;
    free(path);
    return ok;
}
