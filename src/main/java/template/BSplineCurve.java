/*
 * Reads a resource of big-endian shorts (control count, sample count, then per control point a
 * position x, y, z and an angle x, y, z) and samples two order-3 B-splines of sampleCount points
 * each, one through the positions into curveX/Y/Z and one through the angles into angleX/Y/Z. load
 * fills the control arrays and calls computeCurves, which runs sampleCurve twice; sampleCurve
 * builds the clamped knot vector and evaluates each sample with evaluatePoint and the recursive
 * basis. dispose drops every array.
 */
package template;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;

/**
 * Loads control points and rotation angles from a resource and samples a cubic-order B-spline
 * through each.
 */
public final class BSplineCurve
{
    /**
     * Sized controlCount + 1; the last slot stays null because sampling reads only indices 0 to
     * controlCount - 1.
     */
    Vector3D[] points;
    Vector3D[] angles;
    public float[] curveX;
    public float[] curveY;
    public float[] curveZ;
    public float[] angleX;
    public float[] angleY;
    public float[] angleZ;
    public int sampleCount;
    int controlCount;
    private DataInputStream reader;
    
    public final void load(final String path) {
        this.controlCount = 0;
        try {
            try {
                this.reader = new DataInputStream(this.getClass().getResourceAsStream(path));
            }
            catch (Exception ex) {
                System.out.println("Exception in IFileReader" + ex.toString());
            }
            // A missing resource makes this first read throw, so the outer catch prints its
            // message with controlCount still 0.
            this.controlCount = this.reader.readShort();
            this.sampleCount = this.reader.readShort();
            this.points = new Vector3D[this.controlCount + 1];
            this.angles = new Vector3D[this.controlCount + 1];
            for (int i = 0; i < this.controlCount; ++i) {
                this.points[i] = new Vector3D();
                this.angles[i] = new Vector3D();
                // Positions are scaled by 8 on load; the angle values are kept as read.
                this.points[i].x = this.reader.readShort() * 8;
                this.points[i].y = this.reader.readShort() * 8;
                this.points[i].z = this.reader.readShort() * 8;
                this.angles[i].x = this.reader.readShort();
                this.angles[i].y = this.reader.readShort();
                this.angles[i].z = this.reader.readShort();
            }
            this.reader.close();
            this.reader = null;
        }
        catch (Exception ex2) {
            System.out.println("Exception in BSpline file Not found");
        }
        this.computeCurves(this.controlCount - 1, 3);
    }
    
    /**
     * Allocates fresh result arrays on every call and samples both curves with the same lastIndex,
     * order and sampleCount, so curveX[i] and angleX[i] share one parameter t.
     */
    final void computeCurves(final int lastIndex, final int order) {
        this.curveX = new float[this.sampleCount];
        this.curveY = new float[this.sampleCount];
        this.curveZ = new float[this.sampleCount];
        for (int i = 0; i < this.sampleCount; ++i) {
            this.curveX[i] = 0.0f;
            this.curveY[i] = 0.0f;
            this.curveZ[i] = 0.0f;
        }
        this.sampleCurve(lastIndex, order, this.points, this.curveX, this.curveY, this.curveZ, this.sampleCount);
        this.angleX = new float[this.sampleCount];
        this.angleY = new float[this.sampleCount];
        this.angleZ = new float[this.sampleCount];
        for (int j = 0; j < this.sampleCount; ++j) {
            this.angleX[j] = 0.0f;
            this.angleY[j] = 0.0f;
            this.angleZ[j] = 0.0f;
        }
        this.sampleCurve(lastIndex, order, this.angles, this.angleX, this.angleY, this.angleZ, this.sampleCount);
    }
    
    /**
     * Builds a clamped integer knot vector: order zeros, then rising values, then
     * lastIndex - order + 2 repeated; for lastIndex = 4, order = 3 it is 0,0,0,1,2,3,3,3.
     */
    final void buildKnotVector(final int[] knots, final int lastIndex, final int order) {
        // The middle branch covers i from order to lastIndex; for lastIndex = 2 and order = 3 it
        // never runs, giving 0,0,0,1,1,1.
        for (int i = 0; i <= lastIndex + order; ++i) {
            if (i < order) {
                knots[i] = 0;
            }
            else if (order <= i && i <= lastIndex) {
                knots[i] = i - order + 1;
            }
            else if (i > lastIndex) {
                knots[i] = lastIndex - order + 2;
            }
        }
    }
    
    /**
     * Cox-de Boor recursion for basis function index of the given order; repeated knots drop the
     * term that would divide by zero.
     */
    final double basis(final int index, final int order, final int[] knots, final double t) {
        double value;
        if (order == 1) {
            double indicator;
            // The half-open test gives 0 for every basis at t equal to the last knot, which is why
            // sampleCurve copies its final sample from the last control point instead of
            // evaluating it.
            if (knots[index] <= t && t < knots[index + 1]) {
                indicator = 1.0;
            }
            else {
                indicator = 0.0;
            }
            value = indicator;
        }
        else if (knots[index + order - 1] == knots[index] && knots[index + order] == knots[index + 1]) {
            value = 0.0;
        }
        else if (knots[index + order - 1] == knots[index]) {
            // Example at the clamped start, knots 0,0,0,1: basis(0, 3) = (1 - t) * basis(1, 2) and
            // basis(1, 2) = (1 - t) * basis(2, 1), so it is (1 - t)^2, equal to 1 at t = 0 and
            // putting the first sample on the first control point.
            value = (knots[index + order] - t) / (knots[index + order] - knots[index + 1]) * this.basis(index + 1, order - 1, knots, t);
        }
        else if (knots[index + order] == knots[index + 1]) {
            value = (t - knots[index]) / (knots[index + order - 1] - knots[index]) * this.basis(index, order - 1, knots, t);
        }
        else {
            // t in the numerator makes each quotient a double division even though the knots and
            // their differences are ints.
            value = (t - knots[index]) / (knots[index + order - 1] - knots[index]) * this.basis(index, order - 1, knots, t) + (knots[index + order] - t) / (knots[index + order] - knots[index + 1]) * this.basis(index + 1, order - 1, knots, t);
        }
        return value;
    }
    
    /**
     * Fills the caller's point buffer instead of returning a new array; each coordinate sums every
     * control value times its basis weight, and only the bases whose span covers t add anything.
     */
    final void evaluatePoint(final int[] knots, final int lastIndex, final int order, final double t, final Vector3D[] controls, final float[] point) {
        final float[] sum = new float[3];
        sum[0] = 0.0f;
        sum[1] = 0.0f;
        sum[2] = 0.0f;
        for (int i = 0; i <= lastIndex; ++i) {
            final double weight = this.basis(i, order, knots, t);
            sum[0] += controls[i].x * (float)weight;
            sum[1] += controls[i].y * (float)weight;
            sum[2] += controls[i].z * (float)weight;
        }
        point[0] = sum[0];
        point[1] = sum[1];
        point[2] = sum[2];
    }
    
    /**
     * The out arrays need at least samples entries; samples - 1 points are evaluated, from t = 0
     * up to one step short of the last knot.
     */
    public final void sampleCurve(final int lastIndex, final int order, final Vector3D[] controls, final float[] outX, final float[] outY, final float[] outZ, final int samples) {
        final float[] point = new float[3];
        point[0] = 0.0f;
        point[1] = 0.0f;
        point[2] = 0.0f;
        final int[] knots = new int[lastIndex + order + 1];
        this.buildKnotVector(knots, lastIndex, order);
        // Step across the knot range: with lastIndex = 4, order = 3 and 11 samples it is
        // 3 / 10 = 0.3.
        final double step = (lastIndex - order + 2) / (double)(samples - 1);
        double t = 0.0;
        for (int i = 0; i < samples - 1; ++i) {
            this.evaluatePoint(knots, lastIndex, order, t, controls, point);
            outX[i] = point[0];
            outY[i] = point[1];
            outZ[i] = point[2];
            t += step;
        }
        // the last sample lands exactly on the final control point
        outX[samples - 1] = controls[lastIndex].x;
        outY[samples - 1] = controls[lastIndex].y;
        outZ[samples - 1] = controls[lastIndex].z;
    }
    
    public final void dispose() {
        this.curveX = null;
        this.curveY = null;
        this.curveZ = null;
        this.angleX = null;
        this.angleY = null;
        this.angleZ = null;
        // Dereferences points and angles, so it needs a completed load first.
        for (int i = 0; i < this.controlCount; ++i) {
            this.points[i] = null;
            this.angles[i] = null;
        }
        this.points = null;
        this.angles = null;
    }
}
