// Stand-in for ConstraintLayout's motion CurveFit (outside library, renamed spline.CurveFit): a cubic Hermite spline through points of several values each, straight beyond the ends.
package spline;

class CurveFit {
    private final double[] times;
    private final double[][] values;
    private final double[][] slopes;

    private CurveFit(double[] times, double[][] values) {
        this.times = times;
        this.values = values;
        int n = times.length;
        slopes = new double[n][values[0].length];
        for (int i = 0; i < n; i++) {
            for (int d = 0; d < values[0].length; d++) {
                double in = i > 0 ? secant(i - 1, d) : secant(i, d);
                double out = i < n - 1 ? secant(i, d) : in;
                // Each tangent is the plain mean of the neighbouring secants; ConstraintLayout's
                // monotone spline also zeroes or scales tangents to keep every segment monotonic,
                // which this stub does not, so it can overshoot.
                slopes[i][d] = (in + out) / 2;
            }
        }
    }

    /** type is the kind of fit; this stand-in always fits a spline. */
    static CurveFit fit(int type, double[] times, double[][] values) {
        return new CurveFit(times, values);
    }

    private double secant(int i, int d) {
        if (i + 1 >= times.length) return 0;
        double h = times[i + 1] - times[i];
        return h == 0 ? 0 : (values[i + 1][d] - values[i][d]) / h;
    }

    void position(double t, double[] out) {
        eval(t, out, false);
    }

    void velocity(double t, double[] out) {
        eval(t, out, true);
    }

    private void eval(double t, double[] out, boolean slope) {
        int last = times.length - 1;
        for (int d = 0; d < values[0].length; d++) {
            if (t <= times[0] || t >= times[last]) {
                int e = t <= times[0] ? 0 : last;
                out[d] = slope ? slopes[e][d] : values[e][d] + slopes[e][d] * (t - times[e]);
            }
        }
        if (t <= times[0] || t >= times[last]) return;
        int i = 0;
        while (t > times[i + 1]) i++;
        double h = times[i + 1] - times[i];
        double s = (t - times[i]) / h;
        double s2 = s * s, s3 = s2 * s;
        for (int d = 0; d < values[0].length; d++) {
            double y0 = values[i][d], y1 = values[i + 1][d], m0 = slopes[i][d] * h, m1 = slopes[i + 1][d] * h;
            out[d] = slope
                    ? ((6 * s2 - 6 * s) * y0 + (3 * s2 - 4 * s + 1) * m0 + (6 * s - 6 * s2) * y1 + (3 * s2 - 2 * s) * m1) / h
                    : (2 * s3 - 3 * s2 + 1) * y0 + (s3 - 2 * s2 + s) * m0 + (3 * s2 - 2 * s3) * y1 + (s3 - s2) * m1;
        }
    }
}
