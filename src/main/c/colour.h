/* Colour maths behind utils/JNIUtils.kt (native-lib). Codes as the app uses them:
 * observer 0 = CIE 1964 10 deg, 1 = CIE 1931 2 deg; illuminant = index into SystemData.lightSourceList
 * (0 A, 1 C, 2 D50, 3 D55, 4 D65, 5 D75, 6..17 F1..F12); colour space = ColorSpaceUtils code;
 * difference formula = index into SystemData.colorDifferenceList; data type 240 = spectrum of
 * reflectance factors (0..1) at 400..700 nm / 10 nm, any other type = decoded values with L*a*b* first. */
#ifndef COLOUR_H
#define COLOUR_H

#define NW 31          /* 400..700 nm at 10 nm */
#define TYPE_SPECTRUM 240

extern const double cmf2[NW][3], cmf10[NW][3];
extern const double day_s0[NW], day_s1[NW], day_s2[NW], ill_d65[NW], ill_c[NW], ill_f[12][63];

void spectrum_of(const double *d, int n, double norm, double r[NW]);
void spectrum_xyz(const double r[NW], int obs, int ill, double xyz[3]);
void white_xyz(int obs, int ill, double w[3]);
void sample_xyz(const double *d, int n, int type, int obs, int ill, double xyz[3]);
void xyz_lab(const double xyz[3], const double w[3], double lab[3]);
void lab_xyz(const double lab[3], const double w[3], double xyz[3]);
void xyz_srgb(const double xyz[3], const double w[3], double rgb[3]);
void lab_srgb(const double lab[3], double rgb[3]);
void others_srgb(const double *v, int n, int cs, double rgb[3]);
void colour_space(const double r[NW], int obs, int ill, int cs, double out[8]);
int munsell(const double xyz[3], const double w[3], double hvc[3]);
void munsell_text(const double r[NW], int obs, int ill, char *buf, int len);
double colour_difference(int formula, const double xyz1[3], const double xyz2[3], const double w[3],
                         double k1, double k2, double k3);
void fastness_grades(const double lab1[3], const double lab2[3], char out[6]);
void strength(const double *d1, int n1, int t1, const double *d2, int n2, int t2, int obs, int ill,
              double out[3]);
void metamerism(const double *d1, int n1, int t1, const double *d2, int n2, int t2,
                int obs1, int obs2, int ill1, int ill2, double out[3]);
void shade_555(const double lab1[3], const double lab2[3], const double *tol, int ntol, double out[4]);
void collocation(int index, double a, double b, double out[6]);
double opacity(const double *d1, int n1, const double *d2, int n2, int type);

#endif
