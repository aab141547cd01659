// Stand-in for ConstraintLayout's motion Oscillator (outside library, renamed spline.SplineEngine): a sine wave whose rate (cycles per unit of time) runs through the knots; the wave type is not told apart.
package spline;

import java.util.ArrayList;
import java.util.List;

class SplineEngine {
    private final List<double[]> knots = new ArrayList<>();
    private double[] phases;

    void setup(int type, String variation) {
    }

    void addKnot(double time, float rate) {
        int i = 0;
        while (i < knots.size() && knots.get(i)[0] <= time) i++;
        knots.add(i, new double[]{time, rate});
    }

    /** Integrates the rate, so each knot knows the phase reached there. */
    void finish() {
        phases = new double[knots.size()];
        for (int i = 1; i < phases.length; i++) {
            double[] a = knots.get(i - 1), b = knots.get(i);
            phases[i] = phases[i - 1] + (b[0] - a[0]) * (a[1] + b[1]) / 2;
        }
    }

    private int segment(double t) {
        int i = 0;
        while (i < knots.size() - 2 && t > knots.get(i + 1)[0]) i++;
        return i;
    }

    private double rate(double t) {
        if (knots.size() < 2) return knots.isEmpty() ? 0 : knots.get(0)[1];
        double[] a = knots.get(segment(t)), b = knots.get(segment(t) + 1);
        return b[0] == a[0] ? b[1] : a[1] + (b[1] - a[1]) * (t - a[0]) / (b[0] - a[0]);
    }

    private double phase(double t) {
        if (knots.isEmpty()) return 0;
        int i = knots.size() < 2 ? 0 : segment(t);
        double[] a = knots.get(i);
        return phases[i] + (t - a[0]) * (a[1] + rate(t)) / 2;
    }

    /** The wave at time t, shifted by offset cycles. */
    double basis(double t, double offset) {
        return Math.sin(2 * Math.PI * (phase(t) + offset));
    }

    /** d/dt of basis, where offset changes at offsetSlope. */
    double basisSlope(double t, double offset, double offsetSlope) {
        return 2 * Math.PI * (rate(t) + offsetSlope) * Math.cos(2 * Math.PI * (phase(t) + offset));
    }
}
