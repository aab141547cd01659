package spline;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Builds a wave curve from a list of points sorted by time.
 */
public abstract class CurveBuilder {

    public int waveType = 0;
    /**
     * The parts required to define one point
     *
     */
    static class CurvePoint {
        int time;
        float value;
        float tangentIn;

        float amount;

        float tangentOut;

        /**
         *
         * @param time       time in percent
         * @param amount     scale of the point
         * @param tangentIn  the in tangent of the value
         * @param tangentOut the out tangent of the value
         * @param value      the data at this time
         */
        public CurvePoint(int time, float amount, float tangentIn, float tangentOut, float value) {
            this.time = time;
            this.value = value;
            this.tangentIn = tangentIn;
            this.amount = amount;
            this.tangentOut = tangentOut;
        }
    }

    /**
     * Evaluates the curve: a fitted curve over the points gives the offset, the spline engine's basis is
     * weighted by it.
     */
    static class CurveEvaluator {
        double[] tmpPos;
        /**
         * used to evaluate velocity
         */
        double[] tmpVel;

        float[] values;
        double[] times;
        float[] scales;

        /**
         * null when there is only a single point
         */
        CurveFit positionCurve;
        float[] tangentsIn;
        float[] tangentsOut;
        float[] reserved;
        SplineEngine splineEngine = new SplineEngine();
        float totalTime;

        int curveType;
        private final int waveType;

        /**
         * setPoint indices must be below pointCount.
         */
        CurveEvaluator(int type, String variation, int waveType, int pointCount) {
            curveType = type;
            this.waveType = waveType;
            splineEngine.setup(type, variation);
            values = new float[pointCount];
            times = new double[pointCount];
            scales = new float[pointCount];
            tangentsIn = new float[pointCount];
            tangentsOut = new float[pointCount];
            reserved = new float[pointCount];
        }

        private final int idxValue = 0;
        private final int idxSlope = 1;
        private final int idxAux = 2;

        /**
         * get the velocity at time t
         *
         * @param t time
         */

        public double velocityAt(float t) {

            if (positionCurve != null) {
                positionCurve.velocity(t, tmpVel);
                positionCurve.position(t, tmpPos);
            } else {
                tmpVel[idxValue] = 0;
                tmpVel[idxSlope] = 0;
                tmpVel[idxAux] = 0;
            }
            // Without positionCurve, tmpPos is not refreshed here and holds what positionAt last
            // wrote, or zeros after prepare.
            double vc = splineEngine.basis(t, tmpPos[idxSlope]);
            double vcVel = splineEngine.basisSlope(t, tmpPos[idxSlope], tmpVel[idxSlope]);
            // Product rule on positionAt's value + basis * aux: value' + basis * aux' + basis' *
            // aux.
            return tmpVel[idxValue] + vc * tmpVel[idxAux] + vcVel * (tmpPos[idxAux]);

        }

        /**
         * get the spline position at time t
         *
         * @param t time
         */
        public double positionAt(float t) {
            if (positionCurve != null) {
                positionCurve.position(t, tmpPos);
            } else {
                // Single point: components follow the row order built in prepare, tangentIn,
                // tangentOut, value.
                tmpPos[idxValue] = tangentsIn[0];
                tmpPos[idxSlope] = tangentsOut[0];
                tmpPos[idxAux] = values[0];
            }
            double vc = splineEngine.basis(t, tmpPos[idxSlope]);
            // Component 0 plus the basis weighted by component 2; component 1 only feeds the
            // basis.
            return tmpPos[idxValue] + vc * tmpPos[idxAux];
        }


        /**
         * sets a point
         *
         * @param i      index of the point
         * @param time   time in percent
         */
        public void setPoint(int i, int time, float scale, float tangIn, float tangOut, float value) {

            // Percent becomes a fraction: 25 gives 0.25.
            times[i] = (time) / 100.0;
            scales[i] = (float) scale;
            tangentsIn[i] = tangIn;
            tangentsOut[i] = tangOut;
            values[i] = value;
        }


        /**
         * call this once all the points are put in
         *
         * @param totalTime the total time
         */
        public void prepare(float totalTime) {
            this.totalTime = totalTime;
            // One row of three doubles per point: tangentIn, tangentOut, value.
            double[][] pointValues = (double[][]) Array.newInstance(double.class, times.length, 3);

            // At least 3 long, covering indices 0 to 2 even for a single point.
            tmpPos = new double[values.length + 2];
            tmpVel = new double[values.length + 2];

            // knots at 0 and 1 are added when the points do not reach them
            if (times[0] > 0) {
                splineEngine.addKnot(0, scales[0]);
            }
            if (times[times.length - 1] < 1) {
                splineEngine.addKnot(1, scales[times.length - 1]);
            }
            for (int i = 0; i < pointValues.length; i++) {
                pointValues[i][0] = tangentsIn[i];
                pointValues[i][1] = tangentsOut[i];
                pointValues[i][2] = values[i];
                splineEngine.addKnot(times[i], scales[i]);

            }

            splineEngine.finish();

            // CurveFit is only built for two or more points; one point is evaluated from its
            // stored values.
            if (times.length > 1) {
                positionCurve = CurveFit.fit(0, times, pointValues);
            } else {
                positionCurve = null;
            }

        }

    }


    private CurveEvaluator evaluator;

    public float getValue(float ints) {
        return (float) evaluator.positionAt(ints);
    }

    public float getSlope(float ints) {
        return (float) evaluator.velocityAt(ints);
    }

    /**
     * add point with inline values
     */
    public void addPoint(int sz, int ip, String string, int rcyc, float scal, float va, float vin, float vout) {
        // Arguments go in by position: sz is time, scal amount, va tangentIn, vin tangentOut, vout
        // value.
        points.add(new CurvePoint(sz, scal, va, vin, vout));
        if (rcyc != -1) {
            // -1 keeps the current waveType. curveType and variation always take the latest call's
            // values, so the last point added decides them for the whole curve.
            waveType = rcyc;
        }
        curveType = ip;
        variation = string;

    }

    /**
     * add point with custom data
     */
    public void addPointWithData(int sz, int ip, String string, int rcyc, float scal, float va, float vin, float vout, Object obj) {
        points.add(new CurvePoint(sz, scal, va, vin, vout));
        if (rcyc != -1) {
            waveType = rcyc;
        }
        curveType = ip;
        // Runs before variation is assigned, so an override still sees the previous variation.
        onDataSet(obj);
        variation = string;
    }

    /**
     * pass in custom data - override to do something with the data
     *
     * @param data
     */
    protected void onDataSet(Object data) {
        // to be overridden
    }

    private CurveFit curve;
    private String label;

    /**
     * name of the curve, used by toString
     *
     * @param string
     */
    public void setLabel(String string) {
        this.label = string;
    }

    private String variation = null;

    ArrayList<CurvePoint> points = new ArrayList<>();

    private int curveType = 0;

    /**
     * Builds the curve from the points added so far
     *
     * @param totalTime
     */
    public void buildCurve(float totalTime) {

        int size = points.size();
        // With no points no evaluator is made; getValue and getSlope need a build with at least
        // one point.
        if (size == 0) {
            return;
        }
        // Sorted by time first so array indices follow time order; Collections.sort is stable, so
        // equal times keep insertion order.
        Collections.sort(points, new Comparator<CurvePoint>() {
            public int compare(CurvePoint p1, CurvePoint p2) {
                return Integer.compare(p1.time, p2.time);
            }
        });
        double[] t = new double[size];
        double[][] pointValues = (double[][]) Array.newInstance(double.class, size, 3);
        evaluator = new CurveEvaluator(curveType, variation, waveType, size);
        int n = -1;

        for (CurvePoint cp2 : points) {
            n += 1;
            // This curve uses amount / 100 as its time (50 gives 0.5) and rows of value,
            // tangentIn, tangentOut, unlike the evaluator's rows.
            t[n] = cp2.amount * 0.01;
            pointValues[n][1] = cp2.tangentIn;
            pointValues[n][2] = cp2.tangentOut;
            pointValues[n][0] = cp2.value;
            evaluator.setPoint(n, cp2.time, cp2.amount, cp2.tangentIn, cp2.tangentOut, cp2.value);

        }

        evaluator.prepare(totalTime);
        curve = CurveFit.fit(0, t, pointValues);
    }


    /**
     * find if cyclic or a one off
     *
     * @return
     */
    public boolean isCyclic() {
        // Only waveType 1 counts as cyclic.
        return waveType == 1;
    }

    public String toString() {
        // If setLabel was never called the text starts with "null".
        String s = label;
        // At most two decimals: 3.14159 prints as "3.14".
        DecimalFormat df = new DecimalFormat("##.##");
        for (CurvePoint point : points) {
            s += "[" + point.time + " , " + df.format(point.value) + "] ";
        }
        return s;
    }
}
