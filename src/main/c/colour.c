/* Colour maths for native-lib: spectrum -> XYZ under the app's illuminants and observers (10 nm
 * weighted sums, normalised so a perfect white has Y = 100), XYZ -> the colour spaces and indices the
 * app lists, the colour-difference formulas, and the textile results (strength, metamerism,
 * fastness grades, 555 sorting), colour harmony and opacity.
 * Stand-ins, because no served package holds the data they need:
 *  - Munsell: hue from the CIELAB hue angle between fixed anchor angles of the ten 5-hues, value
 *    from the ASTM D1535 Y(V) polynomial, chroma = C*ab / 5; not the Munsell renotation table.
 *  - Densities status A/T/E/M/I: all five are plain band densities (blue 400-500, green 500-600,
 *    red 600-700 nm, visual from Y), not the ISO 5-3 status weightings.
 *  - R457 (ISO 2470): a triangular weighting peaking at 457 nm (half-width 44 nm), not the ISO table.
 *  - Croes whiteness: the CIE whiteness is returned.
 * Values that are not a spectrum are taken as CIELAB (their first three numbers). */
#include <math.h>
#include <stdio.h>
#include <string.h>
#include "colour.h"

#define PI 3.14159265358979323846
#define RAD(d) ((d) * PI / 180.0)
#define DEG(r) ((r) * 180.0 / PI)

static const double D65_SRGB[3] = {95.047, 100.0, 108.883};
static const double BRADFORD[3][3] = {{0.8951, 0.2664, -0.1614}, {-0.7502, 1.7135, 0.0367}, {0.0389, -0.0685, 1.0296}};
static const double BRADFORD_INV[3][3] = {{0.9869929, -0.1470543, 0.1599627}, {0.4323053, 0.5183603, 0.0492912},
                                          {-0.0085287, 0.0400428, 0.9684867}};
static const double SRGB[3][3] = {{3.2406, -1.5372, -0.4986}, {-0.9689, 1.8758, 0.0415}, {0.0557, -0.2040, 1.0570}};

static double sq(double x) { return x * x; }
static double hue(double b, double a) { double h = DEG(atan2(b, a)); return h < 0 ? h + 360 : h; }
static double clamp(double x, double lo, double hi) { return x < lo ? lo : x > hi ? hi : x; }
static double positive(double k) { return k > 0 ? k : 1.0; }

static void mul(const double m[3][3], const double v[3], double o[3])
{
    int i;
    for (i = 0; i < 3; i++) o[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
}

/* ---- illuminants and observers ---- */

static const double (*observer(int obs))[3] { return obs == 1 ? cmf2 : cmf10; }

/* CIE daylight of correlated colour temperature t, with M1 and M2 rounded to 3 decimals as CIE does */
static void daylight(double t, double s[NW])
{
    double x = t <= 7000 ? -4.6070e9 / (t * t * t) + 2.9678e6 / (t * t) + 0.09911e3 / t + 0.244063
                         : -2.0064e9 / (t * t * t) + 1.9018e6 / (t * t) + 0.24748e3 / t + 0.237040;
    double y = -3.0 * x * x + 2.870 * x - 0.275, m = 0.0241 + 0.2562 * x - 0.7341 * y;
    double m1 = round(1000 * (-1.3515 - 1.7703 * x + 5.9114 * y) / m) / 1000;
    double m2 = round(1000 * (0.0300 - 31.4424 * x + 30.0717 * y) / m) / 1000;
    int i;
    for (i = 0; i < NW; i++) s[i] = day_s0[i] + m1 * day_s1[i] + m2 * day_s2[i];
}

/* relative spectral power at 400..700 nm / 10 nm; unknown codes give D65 */
static void illuminant(int ill, double s[NW])
{
    int i;
    if (ill == 2 || ill == 3 || ill == 5) {
        daylight(ill == 2 ? 5003 : ill == 3 ? 5503 : 7504, s);
        return;
    }
    for (i = 0; i < NW; i++) {
        double wl = 400 + 10 * i;
        if (ill == 0)   /* A: Planckian radiator, 2856 K */
            s[i] = 100 * pow(560 / wl, 5) * (exp(1.435e7 / (2848 * 560.0)) - 1) / (exp(1.435e7 / (2848 * wl)) - 1);
        else if (ill == 1)
            s[i] = ill_c[i];
        else if (ill >= 6 && ill <= 17) {   /* F: 5 nm table, triangular 10 nm bandpass keeps the line energy */
            const double *f = ill_f[ill - 6];
            s[i] = (f[2 * i] + 2 * f[2 * i + 1] + f[2 * i + 2]) / 4;
        } else
            s[i] = ill_d65[i];
    }
}

/* ---- spectrum -> XYZ ---- */

/* 31 points (one or more blocks, e.g. SCI+SCE) are used as they are; 16 points (20 nm) and other
 * counts are taken as spanning 400..700 nm and interpolated. */
void spectrum_of(const double *d, int n, double norm, double r[NW])
{
    int m = n > 0 && n % NW == 0 ? NW : n > 0 && n % 16 == 0 ? 16 : n, i;
    for (i = 0; i < NW; i++) {
        double pos = m > 1 ? i * (m - 1) / (NW - 1.0) : 0;
        int j = (int) pos, k = j + 1 < m ? j + 1 : j;
        r[i] = m > 0 ? (d[j] * (1 - (pos - j)) + d[k] * (pos - j)) * norm : 0;
    }
}

void spectrum_xyz(const double r[NW], int obs, int ill, double xyz[3])
{
    const double (*c)[3] = observer(obs);
    double s[NW], k = 0;
    int i, j;
    illuminant(ill, s);
    xyz[0] = xyz[1] = xyz[2] = 0;
    for (i = 0; i < NW; i++) {
        k += s[i] * c[i][1];
        for (j = 0; j < 3; j++) xyz[j] += s[i] * c[i][j] * r[i];
    }
    for (j = 0; j < 3; j++) xyz[j] *= 100 / k;
}

void white_xyz(int obs, int ill, double w[3])
{
    double r[NW];
    int i;
    for (i = 0; i < NW; i++) r[i] = 1;
    spectrum_xyz(r, obs, ill, w);
}

void sample_xyz(const double *d, int n, int type, int obs, int ill, double xyz[3])
{
    if (type == TYPE_SPECTRUM) {
        double r[NW];
        spectrum_of(d, n, 1.0, r);
        spectrum_xyz(r, obs, ill, xyz);
    } else {
        double w[3], lab[3] = {n > 0 ? d[0] : 0, n > 1 ? d[1] : 0, n > 2 ? d[2] : 0};
        white_xyz(obs, ill, w);
        lab_xyz(lab, w, xyz);
    }
}

/* ---- colour spaces ---- */

static double lab_f(double t) { return t > 216.0 / 24389 ? cbrt(t) : (24389.0 / 27 * t + 16) / 116; }
static double lab_finv(double f) { return f > 6.0 / 29 ? f * f * f : (116 * f - 16) * 27 / 24389; }

void xyz_lab(const double xyz[3], const double w[3], double lab[3])
{
    double fx = lab_f(xyz[0] / w[0]), fy = lab_f(xyz[1] / w[1]), fz = lab_f(xyz[2] / w[2]);
    lab[0] = 116 * fy - 16;
    lab[1] = 500 * (fx - fy);
    lab[2] = 200 * (fy - fz);
}

void lab_xyz(const double lab[3], const double w[3], double xyz[3])
{
    double fy = (lab[0] + 16) / 116;
    xyz[0] = w[0] * lab_finv(fy + lab[1] / 500);
    xyz[1] = w[1] * lab_finv(fy);
    xyz[2] = w[2] * lab_finv(fy - lab[2] / 200);
}

static void xyz_luv(const double xyz[3], const double w[3], double luv[3])
{
    double d = xyz[0] + 15 * xyz[1] + 3 * xyz[2], dn = w[0] + 15 * w[1] + 3 * w[2];
    double u = d > 0 ? 4 * xyz[0] / d : 0, v = d > 0 ? 9 * xyz[1] / d : 0;
    luv[0] = 116 * lab_f(xyz[1] / w[1]) - 16;
    luv[1] = 13 * luv[0] * (u - 4 * w[0] / dn);
    luv[2] = 13 * luv[0] * (v - 9 * w[1] / dn);
}

static void hunter_k(const double w[3], double *ka, double *kb)
{
    *ka = 175.0 / 198.04 * (w[0] + w[1]);
    *kb = 70.0 / 218.11 * (w[1] + w[2]);
}

static void xyz_hunter(const double xyz[3], const double w[3], double o[3])
{
    double ka, kb, y = sqrt(fmax(xyz[1] / w[1], 0));
    hunter_k(w, &ka, &kb);
    o[0] = 100 * y;
    o[1] = y > 0 ? ka * (xyz[0] / w[0] - xyz[1] / w[1]) / y : 0;
    o[2] = y > 0 ? kb * (xyz[1] / w[1] - xyz[2] / w[2]) / y : 0;
}

/* DIN 6176 DIN99: L99, a99, b99, C99, h99 */
static void lab_din99(const double lab[3], double ke, double kch, double o[5])
{
    double e = lab[1] * cos(RAD(16)) + lab[2] * sin(RAD(16));
    double f = 0.7 * (lab[2] * cos(RAD(16)) - lab[1] * sin(RAD(16)));
    double g = hypot(e, f), h = atan2(f, e);
    o[0] = 105.51 * log(1 + 0.0158 * lab[0]) / ke;
    o[3] = log(1 + 0.045 * g) / (0.045 * kch * ke);
    o[1] = o[3] * cos(h);
    o[2] = o[3] * sin(h);
    o[4] = hue(f, e);
}

static double srgb_gamma(double v)
{
    v = clamp(v, 0, 1);
    return v <= 0.0031308 ? 12.92 * v : 1.055 * pow(v, 1 / 2.4) - 0.055;
}

/* XYZ seen under white w -> sRGB 0..255 (Bradford adaptation to D65, clamped) */
void xyz_srgb(const double xyz[3], const double w[3], double rgb[3])
{
    double c[3], cw[3], cd[3], a[3], d[3], lin[3];
    int i;
    mul(BRADFORD, xyz, c);
    mul(BRADFORD, w, cw);
    mul(BRADFORD, D65_SRGB, cd);
    for (i = 0; i < 3; i++) a[i] = c[i] * cd[i] / cw[i] / 100;
    mul(BRADFORD_INV, a, d);
    mul(SRGB, d, lin);
    for (i = 0; i < 3; i++) rgb[i] = 255 * srgb_gamma(lin[i]);
}

void lab_srgb(const double lab[3], double rgb[3])
{
    double xyz[3];
    lab_xyz(lab, D65_SRGB, xyz);
    xyz_srgb(xyz, D65_SRGB, rgb);
}

/* ---- Munsell (stand-in, see the top of this file) ---- */

static const double MUNSELL_H[10] = {24, 58, 88, 115, 160, 195, 235, 275, 315, 350};   /* h_ab of 5R, 5YR .. 5RP */
static const char *MUNSELL_FAMILY[10] = {"R", "YR", "Y", "GY", "G", "BG", "B", "PB", "P", "RP"};

static double munsell_y(double v)
{
    return v * (1.1914 + v * (-0.22533 + v * (0.23352 + v * (-0.020484 + v * 0.00081939))));
}

/* hvc = hue number (5R = 5 .. 10RP = 100), value, chroma; returns 0 outside value 1..10 */
int munsell(const double xyz[3], const double w[3], double hvc[3])
{
    double lab[3], y = 100 * xyz[1] / w[1], lo = 0, hi = 10, h;
    int k;
    while (hi - lo > 1e-6) {
        double mid = (lo + hi) / 2;
        if (munsell_y(mid) < y) lo = mid; else hi = mid;
    }
    xyz_lab(xyz, w, lab);
    h = hue(lab[2], lab[1]);
    if (h < MUNSELL_H[0]) h += 360;
    for (k = 0; k < 9 && h >= MUNSELL_H[k + 1]; k++) ;
    hvc[0] = 5 + 10 * k + 10 * (h - MUNSELL_H[k]) / ((k < 9 ? MUNSELL_H[k + 1] : MUNSELL_H[0] + 360) - MUNSELL_H[k]);
    if (hvc[0] > 100) hvc[0] -= 100;
    hvc[1] = lo;
    hvc[2] = hypot(lab[1], lab[2]) / 5;
    return y > 0 && lo >= 1 && lo < 10;
}

void munsell_text(const double r[NW], int obs, int ill, char *buf, int len)
{
    double xyz[3], w[3], hvc[3];
    int fam;
    spectrum_xyz(r, obs, ill, xyz);
    white_xyz(obs, ill, w);
    if (!munsell(xyz, w, hvc)) {
        snprintf(buf, len, "void");
        return;
    }
    if (hvc[2] < 0.5) {
        snprintf(buf, len, "N %.1f/", hvc[1]);
        return;
    }
    fam = (int) clamp(ceil(hvc[0] / 10) - 1, 0, 9);   /* hue number 0..100 -> step 0..10 of a family */
    snprintf(buf, len, "%.1f%s %.1f/%.1f", hvc[0] - 10 * fam, MUNSELL_FAMILY[fam], hvc[1], hvc[2]);
}

static void munsell_lab(const double v[3], double lab[3])
{
    double hn = fmod(v[0] + 100, 100), pos = (hn - 5) / 10, h;
    int k = (int) floor(pos);
    double t = pos - k;
    k = (k + 10) % 10;
    h = MUNSELL_H[k] + t * ((k < 9 ? MUNSELL_H[k + 1] : MUNSELL_H[0] + 360) - MUNSELL_H[k]);
    lab[0] = 116 * lab_f(munsell_y(v[1]) / 100) - 16;
    lab[1] = 5 * v[2] * cos(RAD(h));
    lab[2] = 5 * v[2] * sin(RAD(h));
}

/* ---- values of the colour space cs (ColorSpaceUtils codes) from a spectrum ---- */

static double band_density(const double r[NW], int from, int to)
{
    double s = 0;
    int i;
    for (i = from; i <= to; i++) s += r[i];
    return -log10(fmax(s / (to - from + 1), 1e-5));
}

static void cie_whiteness(const double xyz[3], const double w[3], int obs, double o[2])
{
    double s = xyz[0] + xyz[1] + xyz[2], sw = w[0] + w[1] + w[2];
    double dx = w[0] / sw - (s > 0 ? xyz[0] / s : 0), dy = w[1] / sw - (s > 0 ? xyz[1] / s : 0);
    o[0] = xyz[1] + 800 * dx + 1700 * dy;
    o[1] = (obs == 1 ? 1000 : 900) * dx - 650 * dy;
}

void colour_space(const double r[NW], int obs, int ill, int cs, double out[8])
{
    double w[3], xyz[3], lab[3], sum, x, y;
    int i;
    memset(out, 0, 8 * sizeof(double));
    white_xyz(obs, ill, w);
    spectrum_xyz(r, obs, ill, xyz);
    xyz_lab(xyz, w, lab);
    sum = xyz[0] + xyz[1] + xyz[2];
    x = sum > 0 ? xyz[0] / sum : 0;
    y = sum > 0 ? xyz[1] / sum : 0;
    switch (cs) {
    case 1: out[0] = lab[0]; out[1] = hypot(lab[1], lab[2]); out[2] = hue(lab[2], lab[1]); break;
    case 2: xyz_luv(xyz, w, out); break;
    case 3: xyz_hunter(xyz, w, out); break;
    case 4: memcpy(out, xyz, sizeof xyz); break;
    case 5: out[0] = xyz[1]; out[1] = x; out[2] = y; break;
    case 6: xyz_srgb(xyz, w, out); break;
    case 7: lab_din99(lab, 1, 1, out); break;
    case 8: case 9: case 10: case 11: case 12:     /* C, M, Y, K densities (stand-in) */
        out[0] = band_density(r, 20, 30);
        out[1] = band_density(r, 10, 20);
        out[2] = band_density(r, 0, 10);
        out[3] = -log10(fmax(xyz[1] / 100, 1e-5));
        break;
    case 13: munsell(xyz, w, out); break;
    case 14: case 15: out[0] = xyz[1]; break;      /* luminous reflectance / transmittance, % */
    case 16: {                                     /* DIN 55979 blackness My, dM, Mc */
        double my = 100 * log10(w[1] / fmax(xyz[1], 1e-5));
        double mc = 100 * (log10(w[0] / fmax(xyz[0], 1e-5)) - log10(w[2] / fmax(xyz[2], 1e-5))) + my;
        out[0] = my; out[1] = mc - my; out[2] = mc;
        break;
    }
    case 17: {                                     /* yellowness ASTM E313-10 and D1925 */
        double cx = ill == 1 ? (obs == 1 ? 1.2769 : 1.2871) : (obs == 1 ? 1.2985 : 1.3013);
        double cz = ill == 1 ? (obs == 1 ? 1.0592 : 1.0781) : (obs == 1 ? 1.1335 : 1.1498);
        out[0] = xyz[1] > 0 ? 100 * (cx * xyz[0] - cz * xyz[2]) / xyz[1] : 0;
        out[1] = xyz[1] > 0 ? 100 * (1.28 * xyz[0] - 1.06 * xyz[2]) / xyz[1] : 0;
        break;
    }
    case 22: out[0] = 4 * 100 * xyz[2] / w[2] - 3 * xyz[1]; break;              /* Taube 4B - 3G */
    case 23: out[0] = xyz[1] + 3.448 * xyz[2] - 3.904 * xyz[0]; break;         /* Berger */
    case 26: out[0] = 2 * 100 * xyz[2] / w[2] - 100 * xyz[0] / w[0]; break;    /* Stephansen 2B - R */
    case 24: case 25: case 29: case 30: case 31: case 33:   /* TAPPI T560, Croes (stand-in), ASTM E313, CIE, AATCC, GB/T 17644 */
        cie_whiteness(xyz, w, obs, out);
        break;
    case 27:                                       /* Ganz-Griesser whiteness and tint */
        out[0] = xyz[1] - 1868.322 * x - 3695.690 * y + 1809.441;
        out[1] = -1001.223 * x + 748.366 * y + 68.261;
        break;
    case 28: { double h[3]; xyz_hunter(xyz, w, h); out[0] = h[0] - 3 * h[2]; break; }   /* Hunter L - 3b */
    case 32: {                                     /* R457 (stand-in weighting) */
        double sw = 0, s = 0;
        for (i = 0; i < NW; i++) {
            double k = fmax(0, 1 - fabs(400 + 10 * i - 457.0) / 44);
            sw += k;
            s += k * r[i];
        }
        out[0] = 100 * s / sw;
        break;
    }
    default: memcpy(out, lab, sizeof lab); break;  /* 0 Lab; 18-21, 34 show Lab */
    }
}

/* values v (n of them) of colour space cs -> sRGB 0..255, values taken as seen under D65 */
void others_srgb(const double *v, int n, int cs, double rgb[3])
{
    double x[8] = {0}, lab[3], xyz[3];
    const double *w = D65_SRGB;
    int i;
    for (i = 0; i < n && i < 8; i++) x[i] = v[i];
    memcpy(lab, x, sizeof lab);
    switch (cs) {
    case 1: lab[1] = x[1] * cos(RAD(x[2])); lab[2] = x[1] * sin(RAD(x[2])); break;
    case 2: {
        double dn = w[0] + 15 * w[1] + 3 * w[2], u, vv;
        if (x[0] <= 0) { rgb[0] = rgb[1] = rgb[2] = 0; return; }
        u = x[1] / (13 * x[0]) + 4 * w[0] / dn;
        vv = x[2] / (13 * x[0]) + 9 * w[1] / dn;
        xyz[1] = w[1] * lab_finv((x[0] + 16) / 116);
        xyz[0] = vv > 0 ? xyz[1] * 9 * u / (4 * vv) : 0;
        xyz[2] = vv > 0 ? xyz[1] * (12 - 3 * u - 20 * vv) / (4 * vv) : 0;
        xyz_srgb(xyz, w, rgb);
        return;
    }
    case 3: {
        double ka, kb, y = x[0] / 100;
        hunter_k(w, &ka, &kb);
        xyz[1] = w[1] * y * y;
        xyz[0] = w[0] * (x[1] * y / ka + y * y);
        xyz[2] = w[2] * (y * y - x[2] * y / kb);
        xyz_srgb(xyz, w, rgb);
        return;
    }
    case 4: xyz_srgb(x, w, rgb); return;
    case 5:
        xyz[1] = x[0];
        xyz[0] = x[2] > 0 ? x[1] * x[0] / x[2] : 0;
        xyz[2] = x[2] > 0 ? (1 - x[1] - x[2]) * x[0] / x[2] : 0;
        xyz_srgb(xyz, w, rgb);
        return;
    case 6: for (i = 0; i < 3; i++) rgb[i] = clamp(x[i], 0, 255); return;
    case 7: {
        double c = hypot(x[1], x[2]), h = atan2(x[2], x[1]), g = (exp(0.045 * c) - 1) / 0.045;
        double e = g * cos(h), f = g * sin(h) / 0.7;
        lab[0] = (exp(x[0] / 105.51) - 1) / 0.0158;
        lab[1] = e * cos(RAD(16)) - f * sin(RAD(16));
        lab[2] = e * sin(RAD(16)) + f * cos(RAD(16));
        break;
    }
    case 8: case 9: case 10: case 11: case 12:
        for (i = 0; i < 3; i++) rgb[i] = 255 * srgb_gamma(pow(10, -x[i]));
        return;
    case 13: munsell_lab(x, lab); break;
    case 14: case 15: case 16: {
        double yy = cs == 16 ? 100 * pow(10, -x[0] / 100) : x[0];
        for (i = 0; i < 3; i++) xyz[i] = w[i] * yy / 100;
        xyz_srgb(xyz, w, rgb);
        return;
    }
    case 0: case 18: case 19: case 20: case 21: case 34: break;
    default: lab[0] = 50; lab[1] = lab[2] = 0; break;   /* an index that names no colour: mid grey */
    }
    lab_srgb(lab, rgb);
}

/* ---- colour differences (codes of SystemData.colorDifferenceList), sample 2 against standard 1 ---- */

static double ciede2000(const double l1[3], const double l2[3], double kl, double kc, double kh)
{
    double c1 = hypot(l1[1], l1[2]), c2 = hypot(l2[1], l2[2]), cb = (c1 + c2) / 2;
    double g = 0.5 * (1 - sqrt(pow(cb, 7) / (pow(cb, 7) + pow(25, 7))));
    double a1 = (1 + g) * l1[1], a2 = (1 + g) * l2[1];
    double cp1 = hypot(a1, l1[2]), cp2 = hypot(a2, l2[2]);
    double h1 = cp1 > 0 ? hue(l1[2], a1) : 0, h2 = cp2 > 0 ? hue(l2[2], a2) : 0;
    double dl = l2[0] - l1[0], dc = cp2 - cp1, dh = 0, hb, lb, cbp, t, sl, sc, sh, rt, dH;
    if (cp1 * cp2 != 0) {
        dh = h2 - h1;
        if (dh > 180) dh -= 360; else if (dh < -180) dh += 360;
    }
    dH = 2 * sqrt(cp1 * cp2) * sin(RAD(dh / 2));
    lb = (l1[0] + l2[0]) / 2;
    cbp = (cp1 + cp2) / 2;
    if (cp1 * cp2 == 0) hb = h1 + h2;
    else if (fabs(h1 - h2) <= 180) hb = (h1 + h2) / 2;
    else hb = h1 + h2 < 360 ? (h1 + h2 + 360) / 2 : (h1 + h2 - 360) / 2;
    t = 1 - 0.17 * cos(RAD(hb - 30)) + 0.24 * cos(RAD(2 * hb)) + 0.32 * cos(RAD(3 * hb + 6)) - 0.20 * cos(RAD(4 * hb - 63));
    sl = 1 + 0.015 * sq(lb - 50) / sqrt(20 + sq(lb - 50));
    sc = 1 + 0.045 * cbp;
    sh = 1 + 0.015 * cbp * t;
    rt = -sin(RAD(2 * 30 * exp(-sq((hb - 275) / 25)))) * 2 * sqrt(pow(cbp, 7) / (pow(cbp, 7) + pow(25, 7)));
    return sqrt(sq(dl / (kl * sl)) + sq(dc / (kc * sc)) + sq(dH / (kh * sh)) + rt * (dc / (kc * sc)) * (dH / (kh * sh)));
}

/* BFD(l:c), Luo and Rigg 1987 */
static double bfd(const double y1, const double y2, const double l1[3], const double l2[3], double l, double c)
{
    double c1 = hypot(l1[1], l1[2]), c2 = hypot(l2[1], l2[2]), h1 = hue(l1[2], l1[1]), h2 = hue(l2[2], l2[1]);
    double dl = 54.6 * (log10(y2 + 1.5) - log10(y1 + 1.5)), dc = c2 - c1, dh = h2 - h1, hm, cm = (c1 + c2) / 2;
    double dH, g, t, dcc, dhh, rh, rc;
    if (dh > 180) dh -= 360; else if (dh < -180) dh += 360;
    dH = 2 * sqrt(c1 * c2) * sin(RAD(dh / 2));
    hm = fabs(h1 - h2) <= 180 ? (h1 + h2) / 2 : fmod((h1 + h2 + 360) / 2, 360);
    g = sqrt(pow(cm, 4) / (pow(cm, 4) + 14000));
    t = 0.627 + 0.055 * cos(RAD(hm - 254)) - 0.040 * cos(RAD(2 * hm - 136)) + 0.070 * cos(RAD(3 * hm - 32))
        + 0.049 * cos(RAD(4 * hm + 114)) - 0.015 * cos(RAD(5 * hm - 103));
    dcc = 0.035 * cm / (1 + 0.00365 * cm) + 0.521;
    dhh = dcc * (g * t + 1 - g);
    rh = -0.260 * cos(RAD(hm - 308)) - 0.379 * cos(RAD(2 * hm - 160)) - 0.636 * cos(RAD(3 * hm + 254))
         + 0.226 * cos(RAD(4 * hm + 140)) - 0.194 * cos(RAD(5 * hm + 280));
    rc = sqrt(pow(cm, 6) / (pow(cm, 6) + 7e7));
    return sqrt(fmax(0, sq(dl / l) + sq(dc / (c * dcc)) + sq(dH / dhh) + rh * rc * dc * dH / (dcc * dhh)));
}

/* FMC-II (Friele-MacAdam-Chickering), constants at the standard */
static double fmc2(const double s[3], const double t[3])
{
    double p = 0.724 * s[0] + 0.382 * s[1] - 0.098 * s[2], q = -0.48 * s[0] + 1.37 * s[1] + 0.1276 * s[2], z = 0.686 * s[2];
    double dp = 0.724 * t[0] + 0.382 * t[1] - 0.098 * t[2] - p, dq = -0.48 * t[0] + 1.37 * t[1] + 0.1276 * t[2] - q;
    double dz = 0.686 * t[2] - z, y = s[1], g = hypot(p, q);
    double a, b, k1, k2, dc1, dc2, dl;
    if (g <= 0) return 0;
    a = sqrt(17.3e-6 * g * g / (1 + 2.73 * p * p * q * q / (pow(p, 4) + pow(q, 4))));
    b = sqrt(3.098e-4 * (z * z + 0.2015 * y * y));
    k1 = 0.55669 + y * (0.049434 + y * (-0.82575e-3 + y * (0.79172e-5 - y * 0.30087e-7)));
    k2 = 0.17548 + y * (0.027556 + y * (-0.57262e-3 + y * (0.63893e-5 - y * 0.26731e-7)));
    dc1 = (q * dp - p * dq) / (g * a);
    dc2 = (z * (p * dp + q * dq) / g - g * dz) / (b * sqrt(g * g + z * z));
    dl = 0.279 * ((p * dp + q * dq) / g) / a;
    return sqrt(sq(k1) * (sq(dc1) + sq(dc2)) + sq(k2 * dl));
}

static double distance(const double *a, const double *b, int n)
{
    double s = 0;
    int i;
    for (i = 0; i < n; i++) s += sq(a[i] - b[i]);
    return sqrt(s);
}

double colour_difference(int formula, const double xyz1[3], const double xyz2[3], const double w[3],
                         double k1, double k2, double k3)
{
    double l1[3], l2[3], u1[5], u2[5], c1, dc, dh2;
    xyz_lab(xyz1, w, l1);
    xyz_lab(xyz2, w, l2);
    k1 = positive(k1); k2 = positive(k2); k3 = positive(k3);
    c1 = hypot(l1[1], l1[2]);
    dc = hypot(l2[1], l2[2]) - c1;
    dh2 = fmax(0, sq(l2[1] - l1[1]) + sq(l2[2] - l1[2]) - dc * dc);
    switch (formula) {
    case 2: xyz_luv(xyz1, w, u1); xyz_luv(xyz2, w, u2); return distance(u1, u2, 3);
    case 3: xyz_hunter(xyz1, w, u1); xyz_hunter(xyz2, w, u2); return distance(u1, u2, 3);
    case 4: {   /* CMC(l:c), l = k1, c = k2 */
        double h1 = hue(l1[2], l1[1]), f = sqrt(pow(c1, 4) / (pow(c1, 4) + 1900));
        double t = h1 >= 164 && h1 <= 345 ? 0.56 + fabs(0.2 * cos(RAD(h1 + 168))) : 0.36 + fabs(0.4 * cos(RAD(h1 + 35)));
        double sl = l1[0] < 16 ? 0.511 : 0.040975 * l1[0] / (1 + 0.01765 * l1[0]);
        double sc = 0.0638 * c1 / (1 + 0.0131 * c1) + 0.638, sh = sc * (f * t + 1 - f);
        return sqrt(sq((l2[0] - l1[0]) / (k1 * sl)) + sq(dc / (k2 * sc)) + dh2 / sq(sh));
    }
    case 5:     /* CIE94 */
        return sqrt(sq((l2[0] - l1[0]) / k1) + sq(dc / (k2 * (1 + 0.045 * c1))) + dh2 / sq(k3 * (1 + 0.015 * c1)));
    case 6: return ciede2000(l1, l2, k1, k2, k3);
    case 7: xyz_srgb(xyz1, w, u1); xyz_srgb(xyz2, w, u2); return distance(u1, u2, 3);
    case 8: return bfd(xyz1[1], xyz2[1], l1, l2, k1, k2);
    case 9: return fmc2(xyz1, xyz2);
    case 10: lab_din99(l1, 1, k1, u1); lab_din99(l2, 1, k1, u2); return distance(u1, u2, 3);   /* k1 = kCH */
    default: return distance(l1, l2, 3);   /* 0 dE*ab; 1 dE*ch = sqrt(dL2 + dC2 + dH2), the same value */
    }
}

/* ---- textile results ---- */

/* grey-scale grade rounded to half grades, as 3 ASCII characters: "4-5" or "4  " */
static void grade_text(double g, char *o)
{
    int n;
    g = isnan(g) ? 1 : clamp(floor(g * 2 + 0.5) / 2, 1, 5);
    n = (int) g;
    o[0] = (char) ('0' + n);
    o[1] = g > n ? '-' : ' ';
    o[2] = g > n ? (char) ('1' + n) : ' ';
}

/* out[0..2] staining grade (ISO 105-A04 style), out[3..5] change-in-colour grade (ISO 105-A05
 * style, from dE*ab) */
void fastness_grades(const double lab1[3], const double lab2[3], char out[6])
{
    double de = distance(lab1, lab2, 3), dl = lab2[0] - lab1[0];
    double dgs = de - 0.4 * sqrt(fmax(0, de * de - dl * dl));
    grade_text(dgs <= 4.3 ? 5 - 0.23 * dgs : 6.1 - 1.45 * log(dgs), out);
    grade_text(de <= 3.4 ? 5 - de / 1.7 : 5 - log(de / 0.85) / log(2), out + 3);
}

static double ks(double r)
{
    r = clamp(r, 0.001, 1);
    return sq(1 - r) / (2 * r);
}

static double ratio(double a, double b) { return b > 0 ? 100 * a / b : 0; }

/* colour strength of sample 2 against standard 1, %: [SWL, SUM, WSUM] from Kubelka-Munk K/S */
void strength(const double *d1, int n1, int t1, const double *d2, int n2, int t2, int obs, int ill, double out[3])
{
    if (t1 == TYPE_SPECTRUM && t2 == TYPE_SPECTRUM) {
        const double (*c)[3] = observer(obs);
        double r1[NW], r2[NW], s[NW], k1 = 0, k2 = 0, w1 = 0, w2 = 0;
        int i, m = 0;
        spectrum_of(d1, n1, 1.0, r1);
        spectrum_of(d2, n2, 1.0, r2);
        illuminant(ill, s);
        for (i = 0; i < NW; i++) {
            double wt = s[i] * (c[i][0] + c[i][1] + c[i][2]);
            if (r1[i] < r1[m]) m = i;
            k1 += ks(r1[i]); k2 += ks(r2[i]);
            w1 += wt * ks(r1[i]); w2 += wt * ks(r2[i]);
        }
        out[0] = ratio(ks(r2[m]), ks(r1[m]));
        out[1] = ratio(k2, k1);
        out[2] = ratio(w2, w1);
    } else {   /* no spectrum: K/S of the luminous reflectance Y */
        double x1[3], x2[3];
        sample_xyz(d1, n1, t1, obs, ill, x1);
        sample_xyz(d2, n2, t2, obs, ill, x2);
        out[0] = out[1] = out[2] = ratio(ks(x2[1] / 100), ks(x1[1] / 100));
    }
}

/* [dE*ab at condition 1, dE*ab at condition 2, CIE metamerism index]: the sample is corrected
 * multiplicatively to match the standard at condition 1 (reference), then compared at condition 2 */
void metamerism(const double *d1, int n1, int t1, const double *d2, int n2, int t2,
                int obs1, int obs2, int ill1, int ill2, double out[3])
{
    double w1[3], w2[3], s1[3], s2[3], p1[3], p2[3], c[3], a[3], b[3];
    int i;
    white_xyz(obs1, ill1, w1);
    white_xyz(obs2, ill2, w2);
    sample_xyz(d1, n1, t1, obs1, ill1, s1);
    sample_xyz(d2, n2, t2, obs1, ill1, p1);
    sample_xyz(d1, n1, t1, obs2, ill2, s2);
    sample_xyz(d2, n2, t2, obs2, ill2, p2);
    out[0] = colour_difference(0, s1, p1, w1, 1, 1, 1);
    out[1] = colour_difference(0, s2, p2, w2, 1, 1, 1);
    if (t1 != TYPE_SPECTRUM || t2 != TYPE_SPECTRUM) {   /* fixed values do not change with the light */
        out[2] = 0;
        return;
    }
    for (i = 0; i < 3; i++) c[i] = p1[i] > 0 ? p2[i] * s1[i] / p1[i] : p2[i];
    xyz_lab(s2, w2, a);
    xyz_lab(c, w2, b);
    out[2] = distance(a, b, 3);
}

/* 555 shade sorting: [dL*, dC*, dH*, code]; each digit is 5 inside +-t, one more or less per block of
 * 2t beyond it (1..9), t = the largest tolerance magnitude given */
void shade_555(const double lab1[3], const double lab2[3], const double *tol, int ntol, double out[4])
{
    double t = 0, c1 = hypot(lab1[1], lab1[2]), c2 = hypot(lab2[1], lab2[2]), dh = hue(lab2[2], lab2[1]) - hue(lab1[2], lab1[1]);
    int i, code = 0;
    for (i = 0; i < ntol; i++) t = fmax(t, fabs(tol[i]));
    t = positive(t);
    if (dh > 180) dh -= 360; else if (dh < -180) dh += 360;
    out[0] = lab2[0] - lab1[0];
    out[1] = c2 - c1;
    out[2] = 2 * sqrt(c1 * c2) * sin(RAD(dh / 2));
    for (i = 0; i < 3; i++) code = code * 10 + (int) clamp(5 + floor((out[i] + t) / (2 * t)), 1, 9);
    out[3] = code;
}

/* colour harmony: (a*, b*) pairs at the same chroma, hue turned; 1 complementary, 2 split
 * complementary, 3 triadic, 4 analogous, 5 rectangle (square) */
void collocation(int index, double a, double b, double out[6])
{
    static const double turn[6][3] = {{0}, {180}, {150, -150}, {120, -120}, {30, -30}, {90, 180, 270}};
    static const int count[6] = {0, 1, 2, 2, 2, 3};
    double c = hypot(a, b), h = atan2(b, a);
    int i;
    memset(out, 0, 6 * sizeof(double));
    if (index < 1 || index > 5) return;
    for (i = 0; i < count[index]; i++) {
        out[2 * i] = c * cos(h + RAD(turn[index][i]));
        out[2 * i + 1] = c * sin(h + RAD(turn[index][i]));
    }
}

/* opacity (contrast ratio), %: 100 * Y over black / Y over white, D65 / 10 deg */
double opacity(const double *d1, int n1, const double *d2, int n2, int type)
{
    double x1[3], x2[3];
    sample_xyz(d1, n1, type, 0, 4, x1);
    sample_xyz(d2, n2, type, 0, 4, x2);
    return ratio(fmin(x1[1], x2[1]), fmax(x1[1], x2[1]));
}
