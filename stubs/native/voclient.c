/* Stand-in for the native VOClient library (libvoclient) behind the SWIG binding voclientJNI / voclient_2,
 * which cannot be had here: one JNI function for each native method of voclientJNI.
 *
 * Objects (DAL, Query, QResponse, QRecord, QRAttribute, RegQuery, RegResult, Sesame, Skybot) are heap structs;
 * their addresses are the jlong handles. The library keeps a list of its live objects: every call checks the
 * handle it gets against it (a handle it did not make, or one closed since, gives 0 / NULL / ERR), and
 * voc_validateObject tells whether an int (a handle's low 32 bits) names a live object.
 *
 * DAL queries and the cone/SIAP/SSAP callers build the query URL from the service URL and the parameters,
 * fetch it over HTTP/1.0 (http:// only) and read the VOTable answer (FIELDs and TDs) into a table whose
 * columns are found by field name, UCD or ID. The registry search, name resolver and Skybot ask the VO
 * stand-in server whose base URL is the environment variable VOC_SERVICE_URL (e.g. http://127.0.0.1:8642).
 *
 * Conventions: status returns are OK (0) / ERR (1); voc_validateObject returns 1 (live) or 0. Output formats
 * (the last int of voc_coneCaller and voc_siapCaller, the format of voc_executeQueryAs): 0 VOTable, 1 CSV,
 * 2 TSV. DAL types (voc_openConnection): 1 cone, 2 SIAP, 3 SSAP, others no positional parameters.
 * Registry search terms: a term added with a non-zero logic makes any term match (orValues=1), else all must.
 * voc_debugLevel sets the level (> 0: each request and its HTTP status on stderr) and returns the previous one.
 */
#include <jni.h>
#include <ctype.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define OK 0
#define ERR 1
enum { T_DAL = 1, T_QUERY, T_RESP, T_REC, T_ATTR, T_REGQ, T_REGRES, T_SESAME, T_SKYBOT };
enum { DAL_CONE = 1, DAL_SIAP = 2, DAL_SSAP = 3 };
enum { OUT_VOTABLE = 0, OUT_CSV = 1, OUT_TSV = 2 };

#define JF(ret, name) JNIEXPORT ret JNICALL Java_voclientJNI_voc_1##name
#define JA JNIEnv *e, jclass cls
#define H(p) ((jlong)(intptr_t)(p))

static int debug;
static char *base; /* the stand-in server's base URL, read at init (or at first need) */

/* ---- growable strings ---- */
typedef struct { char *s; size_t n, cap; } Buf;

static void bput(Buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) { b->cap = (b->n + n + 1) * 2; b->s = realloc(b->s, b->cap); }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}
static void bstr(Buf *b, const char *s) { bput(b, s, strlen(s)); }
static void bfmt(Buf *b, const char *fmt, ...) {
    char s[64];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(s, sizeof s, fmt, ap);
    va_end(ap);
    bstr(b, s);
}
static int empty(const char *s) { return !s || !*s; }

/* ---- objects ---- */
typedef struct { int type; } Obj;
typedef struct { int n; char **k, **v; } Field; /* a FIELD's attributes */
typedef struct Rec Rec;
typedef struct { Obj o; int nf, nr; Field *f; char ***rows; Rec **recs; } Table;
typedef struct { Obj o; const char *v; } Attr;
struct Rec { Obj o; Table *t; int row; Attr **a; };
typedef struct { Obj o; int type, n; char **url; } Dal;
typedef struct { Obj o; Dal *dal; int type, np; char **pn, **pv; } Query;
typedef struct { Obj o; int verbose; char *base; Query t; } RegQ; /* search terms: names, logic as values */

static Obj **live;
static int nlive, caplive;

static void *reg(void *p, int type) {
    if (nlive == caplive) live = realloc(live, (caplive = caplive * 2 + 16) * sizeof *live);
    ((Obj *)p)->type = type;
    return live[nlive++] = p;
}
static void *get(jlong h, int type) {
    for (int i = 0; i < nlive; i++)
        if (H(live[i]) == h && live[i]->type == type) return live[i];
    return NULL;
}
static void qclear(Query *q) {
    for (int i = 0; i < q->np; i++) { free(q->pn[i]); free(q->pv[i]); }
    free(q->pn); free(q->pv);
    q->pn = q->pv = NULL; q->np = 0;
}
static void ffree(Field *f, int n) {
    for (int j = 0; j < n; j++) {
        for (int i = 0; i < f[j].n; i++) { free(f[j].k[i]); free(f[j].v[i]); }
        free(f[j].k); free(f[j].v);
    }
    free(f);
}
static void tfree(Table *t) {
    ffree(t->f, t->nf);
    for (int r = 0; r < t->nr; r++) {
        for (int j = 0; j < t->nf; j++) free(t->rows[r][j]);
        free(t->rows[r]);
    }
    free(t->rows); free(t->recs); free(t);
}
static void ofree(Obj *o) {
    switch (o->type) {
    case T_DAL: for (int i = 0; i < ((Dal *)o)->n; i++) free(((Dal *)o)->url[i]); free(((Dal *)o)->url); break;
    case T_QUERY: qclear((Query *)o); break;
    case T_REC: free(((Rec *)o)->a); break;
    case T_REGQ: free(((RegQ *)o)->base); qclear(&((RegQ *)o)->t); break;
    case T_RESP: case T_REGRES: case T_SESAME: case T_SKYBOT: tfree((Table *)o); return;
    }
    free(o);
}
static void unreg(int i) {
    ofree(live[i]);
    live[i] = live[--nlive];
}

/* ---- Java strings ---- */
static char *cs(JNIEnv *e, jstring s) {
    if (!s) return NULL;
    const char *u = (*e)->GetStringUTFChars(e, s, NULL);
    char *r = u ? strdup(u) : NULL;
    if (u) (*e)->ReleaseStringUTFChars(e, s, u);
    return r;
}
/* n bytes of UTF-8 to a Java string; bytes that are not UTF-8 are taken as Latin-1 */
static jstring jsn(JNIEnv *e, const char *s, size_t n) {
    if (!s) return NULL;
    jchar *u = malloc((n + 1) * sizeof *u);
    const unsigned char *p = (const unsigned char *)s, *end = p + n;
    size_t m = 0;
    while (p < end) {
        unsigned c = *p, cp;
        int k = c >= 0xF8 ? -1 : c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : c >= 0x80 ? -1 : 0, i;
        for (i = 1; k > 0 && i <= k; i++)
            if (p + i >= end || (p[i] & 0xC0) != 0x80) k = -1;
        if (k <= 0) { u[m++] = c; p++; continue; }
        for (cp = c & (0x3F >> k), i = 1; i <= k; i++) cp = cp << 6 | (p[i] & 0x3F);
        if (cp >= 0x10000) { cp -= 0x10000; u[m++] = 0xD800 + (cp >> 10); u[m++] = 0xDC00 + (cp & 0x3FF); }
        else u[m++] = cp;
        p += k + 1;
    }
    jstring r = (*e)->NewString(e, u, m);
    free(u);
    return r;
}
static jstring js(JNIEnv *e, const char *s) { return s ? jsn(e, s, strlen(s)) : NULL; }
static jstring jsf(JNIEnv *e, char *s) { jstring r = js(e, s); free(s); return r; }

/* ---- HTTP/1.0 GET ---- */
/* The body of url (NUL-terminated, its length in *len) and the HTTP status, or NULL if it cannot be fetched. */
static char *http(const char *url, size_t *len, int *status) {
    *status = 0;
    if (!url || strncasecmp(url, "http://", 7)) return NULL;
    const char *h = url + 7, *path = h + strcspn(h, "/?#");
    char host[256], port[16] = "80", *colon;
    size_t hl = path - h;
    if (!hl || hl >= sizeof host) return NULL;
    memcpy(host, h, hl);
    host[hl] = 0;
    if ((colon = strchr(host, ':'))) { *colon = 0; snprintf(port, sizeof port, "%s", colon + 1); }
    Buf req = {0};
    bstr(&req, "GET ");
    if (*path != '/') bstr(&req, "/");
    bput(&req, path, strcspn(path, "#"));
    bstr(&req, " HTTP/1.0\r\nHost: ");
    bput(&req, h, hl);
    bstr(&req, "\r\nConnection: close\r\n\r\n");

    struct addrinfo hints = {0}, *ai, *a;
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai)) { free(req.s); return NULL; }
    for (a = ai; a; a = a->ai_next) {
        if ((fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol)) < 0) continue;
        struct timeval tv = {30, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (!connect(fd, a->ai_addr, a->ai_addrlen)) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(ai);
    if (fd < 0) { free(req.s); return NULL; }
    Buf b = {0};
    char chunk[8192];
    ssize_t k;
    size_t sent = 0;
    while (sent < req.n && (k = send(fd, req.s + sent, req.n - sent, MSG_NOSIGNAL)) > 0) sent += k;
    while (sent == req.n && (k = recv(fd, chunk, sizeof chunk, 0)) > 0) bput(&b, chunk, k);
    close(fd);
    free(req.s);
    char *body = b.s && !strncmp(b.s, "HTTP/", 5) ? strstr(b.s, "\r\n\r\n") : NULL;
    if (!body) { free(b.s); return NULL; }
    *status = atoi(b.s + strcspn(b.s, " "));
    body += 4;
    *len = b.n - (body - b.s);
    memmove(b.s, body, *len + 1);
    return b.s;
}
/* the body of a 2xx answer, else NULL */
static char *fetch(const char *url, size_t *len) {
    size_t n;
    int st;
    char *body = http(url, len ? len : &n, &st);
    if (debug > 0) fprintf(stderr, "voclient: GET %s -> %d\n", url ? url : "(null)", st);
    if (st / 100 != 2) { free(body); return NULL; }
    return body;
}

/* ---- query URLs ---- */
static void qadd(Query *q, const char *k, const char *v) {
    q->pn = realloc(q->pn, (q->np + 1) * sizeof *q->pn);
    q->pv = realloc(q->pv, (q->np + 1) * sizeof *q->pv);
    q->pn[q->np] = strdup(k);
    q->pv[q->np++] = strdup(v ? v : "");
}
static void qnum(Query *q, const char *k, double d) {
    char s[40];
    snprintf(s, sizeof s, "%.10g", d);
    qadd(q, k, s);
}
/* the positional parameters of a cone (RA, DEC, SR), SIAP (POS, SIZE, FORMAT) or SSAP (and TIME) query */
static void qpos(Query *q, int type, double ra, double dec, double sz, double dsz,
                 const char *fmt, const char *tmin, const char *tmax) {
    Buf b = {0};
    if (type == DAL_CONE) { qnum(q, "RA", ra); qnum(q, "DEC", dec); qnum(q, "SR", sz); return; }
    bfmt(&b, "%.10g,%.10g", ra, dec);
    qadd(q, "POS", b.s);
    b.n = 0;
    if (dsz > 0 && dsz != sz) bfmt(&b, "%.10g,%.10g", sz, dsz);
    else bfmt(&b, "%.10g", sz);
    qadd(q, "SIZE", b.s);
    if (!empty(fmt)) qadd(q, "FORMAT", fmt);
    if (type == DAL_SSAP && (!empty(tmin) || !empty(tmax))) {
        b.n = 0;
        bstr(&b, tmin ? tmin : "");
        bstr(&b, "/");
        bstr(&b, tmax ? tmax : "");
        qadd(q, "TIME", b.s);
    }
    free(b.s);
}
/* base (with path appended) followed by the query's parameters, percent-encoded if enc */
static char *qurl(const char *url, const char *path, Query *q, int enc) {
    if (!url) return NULL;
    Buf b = {0};
    bstr(&b, url);
    if (path) {
        if (b.n && b.s[b.n - 1] == '/') b.s[--b.n] = 0;
        bstr(&b, path);
    }
    for (int i = 0; i < q->np; i++) {
        char last = b.s[b.n - 1];
        bstr(&b, !strchr(b.s, '?') ? "?" : last == '?' || last == '&' ? "" : "&");
        bstr(&b, q->pn[i]);
        bstr(&b, "=");
        for (const char *v = q->pv[i]; *v; v++)
            if (!enc || isalnum((unsigned char)*v) || strchr("-_.~,/:*", *v)) bput(&b, v, 1);
            else bfmt(&b, "%%%02X", (unsigned char)*v);
    }
    return b.s;
}
static const char *svcbase(void) {
    const char *b = getenv("VOC_SERVICE_URL");
    if (!base && b && !strncasecmp(b, "http://", 7)) base = strdup(b);
    return base;
}

/* ---- VOTable reading ---- */
static char *unesc(const char *s, size_t n) {
    static const char *ent[] = {"lt<", "gt>", "amp&", "quot\"", "apos'"};
    const char *end = s + n;
    Buf b = {0};
    bput(&b, "", 0);
    while (s < end) {
        const char *sc = *s == '&' ? memchr(s, ';', end - s) : NULL;
        if (sc) {
            size_t l = sc - s - 1;
            int i;
            for (i = 0; i < 5; i++)
                if (strlen(ent[i]) == l + 1 && !strncmp(s + 1, ent[i], l)) break;
            if (i < 5) { bput(&b, ent[i] + l, 1); s = sc + 1; continue; }
            if (s[1] == '#') {
                unsigned long c = s[2] == 'x' ? strtoul(s + 3, NULL, 16) : strtoul(s + 2, NULL, 10);
                char u[4];
                int k = c < 0x80 ? 1 : c < 0x800 ? 2 : c < 0x10000 ? 3 : 4;
                static const unsigned char lead[] = {0, 0, 0xC0, 0xE0, 0xF0};
                for (int j = k - 1; j > 0; j--, c >>= 6) u[j] = 0x80 | (c & 0x3F);
                u[0] = lead[k] | c;
                bput(&b, u, k);
                s = sc + 1;
                continue;
            }
        }
        bput(&b, s++, 1);
    }
    return b.s;
}
static const char *fattr(Field *f, const char *k) {
    for (int i = 0; k && i < f->n; i++)
        if (!strcasecmp(f->k[i], k)) return f->v[i];
    return NULL;
}
static const char *fname(Field *f) {
    const char *n = fattr(f, "name");
    return n ? n : fattr(f, "ID") ? fattr(f, "ID") : "";
}
/* the column named key: by field name, else UCD, else ID; -1 if none */
static int col(Table *t, const char *key) {
    static const char *by[] = {"name", "ucd", "ID"};
    for (int p = 0; key && p < 3; p++)
        for (int j = 0; j < t->nf; j++) {
            const char *v = fattr(&t->f[j], by[p]);
            if (v && !strcasecmp(v, key)) return j;
        }
    return -1;
}
static const char *cell(Table *t, int r, int c) {
    return r >= 0 && r < t->nr && c >= 0 && c < t->nf && t->rows[r][c] ? t->rows[r][c] : "";
}
static const char *tget(Table *t, const char *key, int row) {
    int c = t ? col(t, key) : -1;
    return c < 0 || row < 0 || row >= t->nr ? NULL : cell(t, row, c);
}
static double dbl(const char *s) { return s ? atof(s) : 0; }

/* the attributes of a tag, from s to end */
static void fparse(Field *f, const char *s, const char *end) {
    while (s < end) {
        while (s < end && isspace((unsigned char)*s)) s++;
        const char *k = s;
        while (s < end && *s != '=' && *s != '/' && !isspace((unsigned char)*s)) s++;
        size_t kl = s - k;
        if (!kl) { s++; continue; }
        while (s < end && isspace((unsigned char)*s)) s++;
        if (s >= end || *s != '=') continue;
        for (s++; s < end && isspace((unsigned char)*s); s++) {}
        char qc = s < end ? *s : 0;
        if (qc != '"' && qc != '\'') continue;
        const char *v = ++s;
        while (s < end && *s != qc) s++;
        f->k = realloc(f->k, (f->n + 1) * sizeof *f->k);
        f->v = realloc(f->v, (f->n + 1) * sizeof *f->v);
        f->k[f->n] = strndup(k, kl);
        f->v[f->n++] = unesc(v, s - v);
        s++;
    }
}
/* the columns of t for a document's fields: t takes them if it has none, else they are matched by name */
static int *adopt(Table *t, Field *df, int ndf) {
    int *map = malloc((ndf + 1) * sizeof *map);
    if (!t->nf) {
        t->f = df;
        t->nf = ndf;
        for (int j = 0; j < ndf; j++) map[j] = j;
        return map;
    }
    for (int j = 0; j < ndf; j++) map[j] = col(t, fname(&df[j]));
    ffree(df, ndf);
    return map;
}
/* reads a VOTable document's fields and rows into t (rows appended); ERR if x is no VOTable */
static int parse(Table *t, const char *x) {
    const char *p = x ? strstr(x, "<VOTABLE") : NULL;
    Field *df = NULL;
    int ndf = 0, ci = 0, *map = NULL;
    char **row = NULL;
    if (!p) return ERR;
    while ((p = strchr(p, '<'))) {
        if (!strncmp(p, "<!--", 4)) { if (!(p = strstr(p, "-->"))) break; continue; }
        const char *q = p + 1, *gt = strchr(p, '>');
        if (!gt) break;
        size_t nl = (*q == '/') + strcspn(q + (*q == '/'), " \t\r\n/>");
#define IS(s) (nl == strlen(s) && !strncmp(q, s, nl))
        if (IS("FIELD") && !map) {
            df = realloc(df, (ndf + 1) * sizeof *df);
            memset(&df[ndf], 0, sizeof *df);
            fparse(&df[ndf++], q + nl, gt);
        } else if (IS("TR")) {
            if (!map) map = adopt(t, df, ndf);
            free(row);
            row = calloc(t->nf + 1, sizeof *row);
            ci = 0;
        } else if (IS("/TR") && row) {
            t->rows = realloc(t->rows, (t->nr + 1) * sizeof *t->rows);
            t->rows[t->nr++] = row;
            row = NULL;
        } else if (IS("TD") && row) {
            char *v;
            if (gt[-1] == '/') v = strdup("");
            else {
                const char *end = strstr(gt + 1, "</TD>");
                if (!end) break;
                v = unesc(gt + 1, end - gt - 1);
                gt = end + 4;
            }
            if (ci < ndf && map[ci] >= 0 && !row[map[ci]]) row[map[ci]] = v;
            else free(v);
            ci++;
        }
        p = gt + 1;
    }
    if (!map) map = adopt(t, df, ndf);
    free(map);
    free(row);
    return OK;
}
/* the table of the VOTable at url, or NULL */
static Table *load(const char *url) {
    char *body = fetch(url, NULL);
    Table *t = calloc(1, sizeof *t);
    int st = parse(t, body);
    free(body);
    if (st != OK) { tfree(t); return NULL; }
    return t;
}
static jlong keep(Table *t, int type) { return t ? H(reg(t, type)) : 0; }

/* ---- output formats ---- */
static void bxml(Buf *b, const char *s) {
    for (; *s; s++)
        switch (*s) {
        case '<': bstr(b, "&lt;"); break;
        case '>': bstr(b, "&gt;"); break;
        case '&': bstr(b, "&amp;"); break;
        case '"': bstr(b, "&quot;"); break;
        default: bput(b, s, 1);
        }
}
static char *format(Table *t, int otype) {
    Buf b = {0};
    bput(&b, "", 0);
    if (otype == OUT_CSV || otype == OUT_TSV) {
        char sep = otype == OUT_CSV ? ',' : '\t';
        for (int r = -1; r < t->nr; r++) {
            for (int j = 0; j < t->nf; j++) {
                const char *v = r < 0 ? fname(&t->f[j]) : cell(t, r, j);
                if (j) bput(&b, &sep, 1);
                if (sep != ',' || !strpbrk(v, ",\"\n")) { bstr(&b, v); continue; }
                bstr(&b, "\"");
                for (; *v; v++) bput(&b, *v == '"' ? "\"\"" : v, *v == '"' ? 2 : 1);
                bstr(&b, "\"");
            }
            bstr(&b, "\n");
        }
        return b.s;
    }
    bstr(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VOTABLE version=\"1.1\">\n<RESOURCE>\n<TABLE>\n");
    for (int j = 0; j < t->nf; j++) {
        bstr(&b, "<FIELD");
        for (int i = 0; i < t->f[j].n; i++) {
            bfmt(&b, " %.40s=\"", t->f[j].k[i]);
            bxml(&b, t->f[j].v[i]);
            bstr(&b, "\"");
        }
        bstr(&b, "/>\n");
    }
    bstr(&b, "<DATA><TABLEDATA>\n");
    for (int r = 0; r < t->nr; r++) {
        bstr(&b, "<TR>");
        for (int j = 0; j < t->nf; j++) { bstr(&b, "<TD>"); bxml(&b, cell(t, r, j)); bstr(&b, "</TD>"); }
        bstr(&b, "</TR>\n");
    }
    bstr(&b, "</TABLEDATA></DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
    return b.s;
}
static int wfile(const char *fn, const char *s, size_t n) {
    FILE *f = s && fn ? fopen(fn, "wb") : NULL;
    if (!f) return ERR;
    int ok = fwrite(s, 1, n, f) == n;
    return fclose(f) == 0 && ok ? OK : ERR;
}
static jint tofile(JNIEnv *e, jstring fn, char *s) {
    char *f = cs(e, fn);
    int st = wfile(f, s, s ? strlen(s) : 0);
    free(f);
    free(s);
    return st;
}

/* ---- DAL queries ---- */
/* the query sent to each of the n service URLs, the answers read into one table; NULL if none answered */
static Table *run(Query *q, char **urls, int n) {
    Table *t = calloc(1, sizeof *t);
    int ok = 0;
    for (int i = 0; i < n; i++) {
        char *u = qurl(urls[i], NULL, q, 1), *body = fetch(u, NULL);
        ok += parse(t, body) == OK;
        free(body);
        free(u);
    }
    if (!ok) { tfree(t); return NULL; }
    return t;
}
static char *call(JNIEnv *e, jstring url, int type, double ra, double dec, double sz, double dsz,
                  jstring fmt, jstring tmin, jstring tmax, int otype) {
    char *u = cs(e, url), *f = cs(e, fmt), *t0 = cs(e, tmin), *t1 = cs(e, tmax), *r = NULL;
    Query q = {0};
    qpos(&q, type, ra, dec, sz, dsz, f, t0, t1);
    Table *t = u ? run(&q, &u, 1) : NULL;
    if (t) { r = format(t, otype); tfree(t); }
    qclear(&q);
    free(u); free(f); free(t0); free(t1);
    return r;
}

JF(jstring, coneCaller)(JA, jstring url, jdouble ra, jdouble dec, jdouble sr, jint otype) {
    return jsf(e, call(e, url, DAL_CONE, ra, dec, sr, 0, NULL, NULL, NULL, otype));
}
JF(jint, coneCallerToFile)(JA, jstring url, jdouble ra, jdouble dec, jdouble sr, jint otype, jstring fn) {
    return tofile(e, fn, call(e, url, DAL_CONE, ra, dec, sr, 0, NULL, NULL, NULL, otype));
}
JF(jstring, siapCaller)(JA, jstring url, jdouble ra, jdouble dec, jdouble rsz, jdouble dsz, jstring fmt, jint otype) {
    return jsf(e, call(e, url, DAL_SIAP, ra, dec, rsz, dsz, fmt, NULL, NULL, otype));
}
JF(jint, siapCallerToFile)(JA, jstring url, jdouble ra, jdouble dec, jdouble rsz, jdouble dsz, jstring fmt,
                           jint otype, jstring fn) {
    return tofile(e, fn, call(e, url, DAL_SIAP, ra, dec, rsz, dsz, fmt, NULL, NULL, otype));
}
JF(jstring, ssapCaller)(JA, jstring url, jdouble ra, jdouble dec, jdouble sz, jstring fmt, jstring tmin, jstring tmax) {
    return jsf(e, call(e, url, DAL_SSAP, ra, dec, sz, 0, fmt, tmin, tmax, OUT_VOTABLE));
}
JF(jint, ssapCallerToFile)(JA, jstring url, jdouble ra, jdouble dec, jdouble sz, jstring fmt, jstring tmin,
                           jstring tmax, jstring fn) {
    return tofile(e, fn, call(e, url, DAL_SSAP, ra, dec, sz, 0, fmt, tmin, tmax, OUT_VOTABLE));
}
JF(jstring, getRawURL)(JA, jstring url, jlong lenp) {
    char *u = cs(e, url);
    size_t n = 0;
    char *body = fetch(u, &n);
    if (body && lenp) *(int *)(intptr_t)lenp = (int)n;
    jstring r = jsn(e, body, n);
    free(body);
    free(u);
    return r;
}

/* ---- client state ---- */
JF(jint, validateObject)(JA, jint h) {
    for (int i = 0; i < nlive; i++)
        if ((jint)H(live[i]) == h) return 1;
    return 0;
}
JF(jint, initVOClient)(JA, jstring opts) {
    free(base);
    base = NULL;
    return svcbase() ? OK : ERR;
}
JF(void, closeVOClient)(JA, jint status) {
    while (nlive) unreg(nlive - 1);
    free(base);
    base = NULL;
}
JF(void, abortVOClient)(JA, jint status, jstring why) {
    char *w = cs(e, why);
    fprintf(stderr, "voclient: abort (%d): %s\n", (int)status, w ? w : "");
    free(w);
    Java_voclientJNI_voc_1closeVOClient(e, cls, status);
}
JF(jint, debugLevel)(JA, jint level) {
    int prev = debug;
    debug = level;
    return prev;
}

/* ---- DAL connections and queries ---- */
JF(void, addServiceURL)(JA, jlong h, jstring url) {
    Dal *d = get(h, T_DAL);
    char *u = cs(e, url);
    if (!d || empty(u)) { free(u); return; }
    d->url = realloc(d->url, (d->n + 1) * sizeof *d->url);
    d->url[d->n++] = u;
}
JF(jlong, openConnection)(JA, jstring url, jint type) {
    Dal *d = reg(calloc(1, sizeof *d), T_DAL);
    d->type = type;
    Java_voclientJNI_voc_1addServiceURL(e, cls, H(d), url);
    return H(d);
}
JF(jlong, openConeConnection)(JA, jstring url) { return Java_voclientJNI_voc_1openConnection(e, cls, url, DAL_CONE); }
JF(jlong, openSiapConnection)(JA, jstring url) { return Java_voclientJNI_voc_1openConnection(e, cls, url, DAL_SIAP); }
JF(jlong, openSsapConnection)(JA, jstring url) { return Java_voclientJNI_voc_1openConnection(e, cls, url, DAL_SSAP); }
JF(void, closeConnection)(JA, jlong h) {
    Dal *d = get(h, T_DAL);
    for (int i = nlive - 1; d && i >= 0; i--)
        if (live[i]->type == T_QUERY && ((Query *)live[i])->dal == d) unreg(i);
    for (int i = 0; d && i < nlive; i++)
        if (live[i] == &d->o) { unreg(i); break; }
}
JF(jint, getServiceCount)(JA, jlong h) {
    Dal *d = get(h, T_DAL);
    return d ? d->n : 0;
}
JF(jstring, getServiceURL)(JA, jlong h, jint i) {
    Dal *d = get(h, T_DAL);
    return d && i >= 0 && i < d->n ? js(e, d->url[i]) : NULL;
}
static Query *newq(jlong h, int type) {
    Dal *d = get(h, T_DAL);
    if (!d) return NULL;
    Query *q = reg(calloc(1, sizeof *q), T_QUERY);
    q->dal = d;
    q->type = type;
    return q;
}
JF(jlong, getQuery)(JA, jlong h, jint type) { return H(newq(h, type)); }
JF(jlong, getConeQuery)(JA, jlong h, jdouble ra, jdouble dec, jdouble sr) {
    Query *q = newq(h, DAL_CONE);
    if (q) qpos(q, DAL_CONE, ra, dec, sr, 0, NULL, NULL, NULL);
    return H(q);
}
JF(jlong, getSiapQuery)(JA, jlong h, jdouble ra, jdouble dec, jdouble rsz, jdouble dsz, jstring fmt) {
    Query *q = newq(h, DAL_SIAP);
    char *f = cs(e, fmt);
    if (q) qpos(q, DAL_SIAP, ra, dec, rsz, dsz, f, NULL, NULL);
    free(f);
    return H(q);
}
JF(jlong, getSsapQuery)(JA, jlong h, jdouble ra, jdouble dec, jdouble sz, jstring fmt, jstring tmin, jstring tmax) {
    Query *q = newq(h, DAL_SSAP);
    char *f = cs(e, fmt), *t0 = cs(e, tmin), *t1 = cs(e, tmax);
    if (q) qpos(q, DAL_SSAP, ra, dec, sz, 0, f, t0, t1);
    free(f); free(t0); free(t1);
    return H(q);
}
static jint addp(JNIEnv *e, jlong h, jstring name, const char *v) {
    Query *q = get(h, T_QUERY);
    char *k = cs(e, name);
    int st = q && !empty(k) && v ? OK : ERR;
    if (st == OK) qadd(q, k, v);
    free(k);
    return st;
}
JF(jint, addIntParam)(JA, jlong h, jstring name, jint v) {
    char s[16];
    snprintf(s, sizeof s, "%d", (int)v);
    return addp(e, h, name, s);
}
JF(jint, addFloatParam)(JA, jlong h, jstring name, jdouble v) {
    char s[40];
    snprintf(s, sizeof s, "%.10g", v);
    return addp(e, h, name, s);
}
JF(jint, addStringParam)(JA, jlong h, jstring name, jstring v) {
    char *s = cs(e, v);
    jint st = addp(e, h, name, s);
    free(s);
    return st;
}
JF(jstring, getQueryString)(JA, jlong h, jint i, jint enc) {
    Query *q = get(h, T_QUERY);
    return q && i >= 0 && i < q->dal->n ? jsf(e, qurl(q->dal->url[i], NULL, q, enc)) : NULL;
}
static Table *exec(jlong h) {
    Query *q = get(h, T_QUERY);
    return q ? run(q, q->dal->url, q->dal->n) : NULL;
}
JF(jlong, executeQuery)(JA, jlong h) { return keep(exec(h), T_RESP); }
static char *execfmt(jlong h, int otype) {
    Table *t = exec(h);
    char *s = t ? format(t, otype) : NULL;
    if (t) tfree(t);
    return s;
}
JF(jstring, executeCSV)(JA, jlong h) { return jsf(e, execfmt(h, OUT_CSV)); }
JF(jstring, executeVOTable)(JA, jlong h) { return jsf(e, execfmt(h, OUT_VOTABLE)); }
JF(jint, executeQueryAs)(JA, jlong h, jstring fn, jint otype) { return tofile(e, fn, execfmt(h, otype)); }

/* ---- responses, records, attributes ---- */
JF(jint, getRecordCount)(JA, jlong h) {
    Table *t = get(h, T_RESP);
    return t ? t->nr : 0;
}
JF(jlong, getRecord)(JA, jlong h, jint i) {
    Table *t = get(h, T_RESP);
    if (!t || i < 0 || i >= t->nr) return 0;
    if (!t->recs) t->recs = calloc(t->nr, sizeof *t->recs);
    if (!t->recs[i]) {
        Rec *r = t->recs[i] = reg(calloc(1, sizeof *r), T_REC);
        r->t = t;
        r->row = i;
        r->a = calloc(t->nf + 1, sizeof *r->a);
    }
    return H(t->recs[i]);
}
JF(jstring, getFieldAttr)(JA, jlong h, jint i, jstring attr) {
    Table *t = get(h, T_RESP);
    char *a = cs(e, attr);
    jstring r = t && i >= 0 && i < t->nf ? js(e, fattr(&t->f[i], a)) : NULL;
    free(a);
    return r;
}
/* the record's value of the attribute named key (field name, UCD or ID), or NULL */
static const char *rval(JNIEnv *e, jlong h, jstring key) {
    Rec *r = get(h, T_REC);
    char *k = cs(e, key);
    const char *v = r ? tget(r->t, k, r->row) : NULL;
    free(k);
    return v;
}
JF(jlong, getAttribute)(JA, jlong h, jstring key) {
    Rec *r = get(h, T_REC);
    char *k = cs(e, key);
    int c = r ? col(r->t, k) : -1;
    free(k);
    if (c < 0) return 0;
    if (!r->a[c]) {
        r->a[c] = reg(calloc(1, sizeof *r->a[c]), T_ATTR);
        r->a[c]->v = cell(r->t, r->row, c);
    }
    return H(r->a[c]);
}
static const char *aval(jlong h) {
    Attr *a = get(h, T_ATTR);
    return a ? a->v : NULL;
}
JF(jint, intValue)(JA, jlong h) { return (jint)dbl(aval(h)); }
JF(jdouble, floatValue)(JA, jlong h) { return dbl(aval(h)); }
JF(jstring, stringValue)(JA, jlong h) { return js(e, aval(h)); }
JF(jint, getIntAttr)(JA, jlong h, jstring key) { return (jint)dbl(rval(e, h, key)); }
JF(jdouble, getFloatAttr)(JA, jlong h, jstring key) { return dbl(rval(e, h, key)); }
JF(jstring, getStringAttr)(JA, jlong h, jstring key) { return js(e, rval(e, h, key)); }
JF(jstring, getAttrList)(JA, jlong h) {
    Rec *r = get(h, T_REC);
    Buf b = {0};
    if (!r) return NULL;
    bput(&b, "", 0);
    for (int j = 0; j < r->t->nf; j++) {
        if (j) bstr(&b, " ");
        bstr(&b, fname(&r->t->f[j]));
    }
    return jsf(e, b.s);
}
JF(jint, getAttrCount)(JA, jlong h) {
    Rec *r = get(h, T_REC);
    return r ? r->t->nf : 0;
}
JF(jint, getDataset)(JA, jlong h, jstring key, jstring fn) {
    const char *url = rval(e, h, key);
    size_t n = 0;
    char *body = url ? fetch(url, &n) : NULL, *f = cs(e, fn);
    int st = body ? wfile(f, body, n) : ERR;
    free(body);
    free(f);
    return st;
}

/* ---- registry ---- */
static jlong regsearch(JNIEnv *e, jstring kw, jstring type, int max, int any) {
    char *k = cs(e, kw), *t = cs(e, type);
    Query q = {0};
    qadd(&q, "keywords", k);
    if (!empty(t)) qadd(&q, "servicetype", t);
    if (any) qadd(&q, "orValues", "1");
    if (max > 0) qnum(&q, "max", max);
    char *url = qurl(svcbase(), "/registry", &q, 1);
    jlong r = keep(url ? load(url) : NULL, T_REGRES);
    free(url); free(k); free(t);
    qclear(&q);
    return r;
}
/* services of type srvtype (any if empty) whose name or title holds all the keywords kw */
JF(jlong, regSearch)(JA, jstring kw, jstring srvtype, jint max) { return regsearch(e, kw, srvtype, max, 0); }
/* services of the type srvkw whose name or title holds any of the keywords kw */
JF(jlong, regSearchByService)(JA, jstring kw, jstring srvkw, jint max) { return regsearch(e, kw, srvkw, max, 1); }
JF(jlong, regQuery)(JA, jstring url, jint verbose) {
    char *u = cs(e, url);
    if (empty(u)) { free(u); u = svcbase() ? strdup(svcbase()) : NULL; }
    if (!u) return 0;
    RegQ *r = reg(calloc(1, sizeof *r), T_REGQ);
    r->base = u;
    r->verbose = verbose;
    return H(r);
}
JF(void, regAddSearchTerm)(JA, jlong h, jstring term, jint logic) {
    RegQ *r = get(h, T_REGQ);
    char *t = cs(e, term);
    if (r && !empty(t)) qadd(&r->t, t, logic ? "1" : "0");
    free(t);
}
JF(void, regRemoveSearchTerm)(JA, jlong h, jstring term) {
    RegQ *r = get(h, T_REGQ);
    char *t = cs(e, term);
    for (int i = 0; r && t && i < r->t.np; i++)
        if (!strcasecmp(r->t.pn[i], t)) {
            free(r->t.pn[i]); free(r->t.pv[i]);
            r->t.np--;
            memmove(r->t.pn + i, r->t.pn + i + 1, (r->t.np - i) * sizeof *r->t.pn);
            memmove(r->t.pv + i, r->t.pv + i + 1, (r->t.np - i) * sizeof *r->t.pv);
            break;
        }
    free(t);
}
JF(jint, regGetSTCount)(JA, jlong h) {
    RegQ *r = get(h, T_REGQ);
    return r ? r->t.np : 0;
}
static char *regurl(jlong h) {
    RegQ *r = get(h, T_REGQ);
    Query q = {0};
    Buf kw = {0};
    int any = 0;
    if (!r) return NULL;
    bput(&kw, "", 0);
    for (int i = 0; i < r->t.np; i++) {
        if (i) bstr(&kw, " ");
        bstr(&kw, r->t.pn[i]);
        any |= r->t.pv[i][0] == '1';
    }
    qadd(&q, "keywords", kw.s);
    qadd(&q, "orValues", any ? "1" : "0");
    char *url = qurl(r->base, "/registry", &q, 1);
    if (r->verbose > 0) fprintf(stderr, "voclient: registry query %s\n", url);
    free(kw.s);
    qclear(&q);
    return url;
}
JF(jstring, regGetQueryString)(JA, jlong h) { return jsf(e, regurl(h)); }
JF(jlong, regExecute)(JA, jlong h) {
    char *url = regurl(h);
    jlong r = keep(url ? load(url) : NULL, T_REGRES);
    free(url);
    return r;
}
JF(jstring, regExecuteRaw)(JA, jlong h) {
    char *url = regurl(h), *body = url ? fetch(url, NULL) : NULL;
    free(url);
    return jsf(e, body);
}
static const char *tval(JNIEnv *e, jlong h, int type, jstring key, int row) {
    char *k = cs(e, key);
    const char *v = tget(get(h, type), k, row);
    free(k);
    return v;
}
JF(jint, resGetCount)(JA, jlong h) {
    Table *t = get(h, T_REGRES);
    return t ? t->nr : 0;
}
JF(jstring, resGetStr)(JA, jlong h, jstring key, jint i) { return js(e, tval(e, h, T_REGRES, key, i)); }
JF(jdouble, resGetFloat)(JA, jlong h, jstring key, jint i) { return dbl(tval(e, h, T_REGRES, key, i)); }
JF(jint, resGetInt)(JA, jlong h, jstring key, jint i) { return (jint)dbl(tval(e, h, T_REGRES, key, i)); }

/* ---- name resolver ---- */
JF(jlong, nameResolver)(JA, jstring name) {
    char *n = cs(e, name), *url;
    Query q = {0};
    qadd(&q, "name", n);
    url = qurl(svcbase(), "/sesame", &q, 1);
    Table *t = url ? load(url) : NULL;
    free(url); free(n);
    qclear(&q);
    return keep(t, T_SESAME);
}
static const char *sval(jlong h, const char *key) { return tget(get(h, T_SESAME), key, 0); }
JF(jstring, resolverPos)(JA, jlong h) {
    char s[64];
    if (!sval(h, "ra")) return NULL;
    snprintf(s, sizeof s, "%.6f %.6f", dbl(sval(h, "ra")), dbl(sval(h, "dec")));
    return js(e, s);
}
JF(jdouble, resolverRA)(JA, jlong h) { return dbl(sval(h, "ra")); }
JF(jdouble, resolverDEC)(JA, jlong h) { return dbl(sval(h, "dec")); }
JF(jdouble, resolverRAErr)(JA, jlong h) { return dbl(sval(h, "raErr")); }
JF(jdouble, resolverDECErr)(JA, jlong h) { return dbl(sval(h, "decErr")); }
JF(jstring, resolverOtype)(JA, jlong h) { return js(e, sval(h, "otype")); }

/* ---- Skybot ---- */
JF(jlong, skybot)(JA, jdouble ra, jdouble dec, jdouble sr, jdouble epoch, jdouble site) {
    Query q = {0};
    qnum(&q, "RA", ra);
    qnum(&q, "DEC", dec);
    qnum(&q, "SR", sr);
    qnum(&q, "EPOCH", epoch);
    qnum(&q, "SITE", site);
    char *url = qurl(svcbase(), "/skybot", &q, 1);
    jlong r = keep(url ? load(url) : NULL, T_SKYBOT);
    free(url);
    qclear(&q);
    return r;
}
JF(jint, skybotNObjs)(JA, jlong h) {
    Table *t = get(h, T_SKYBOT);
    return t ? t->nr : 0;
}
JF(jstring, skybotStrAttr)(JA, jlong h, jstring key, jint i) { return js(e, tval(e, h, T_SKYBOT, key, i)); }
JF(jdouble, skybotDblAttr)(JA, jlong h, jstring key, jint i) { return dbl(tval(e, h, T_SKYBOT, key, i)); }
