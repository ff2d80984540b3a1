package template;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;

/**
 * Loads control points and rotation angles from a resource and samples a cubic-order B-spline
 * through each.
 */
public final class BSplineCurve
{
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
    
    public final void load(final String s) {
        int index = 0;
        this.controlCount = 0;
        int controlCount = 0;
        float n = 0.0f;
        try {
            try {
                this.reader = new DataInputStream(this.getClass().getResourceAsStream(s));
            }
            catch (Exception ex) {
                System.out.println("Exception in IFileReader" + ex.toString());
            }
            // File layout: two shorts for control and sample counts, then six shorts per control
            // point.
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
        // The last index is controlCount - 1 and order 3 (degree 2); a failed load still reaches
        // here with a count of 0.
        this.computeCurves(this.controlCount - 1, 3);
    }
    
    final void computeCurves(final int n, final int n2) {
        final int n3 = n;
        final int n4 = n2;
        this.curveX = new float[this.sampleCount];
        this.curveY = new float[this.sampleCount];
        this.curveZ = new float[this.sampleCount];
        for (int i = 0; i < this.sampleCount; ++i) {
            this.curveX[i] = 0.0f;
            this.curveY[i] = 0.0f;
            this.curveZ[i] = 0.0f;
        }
        this.sampleCurve(n3, n4, this.points, this.curveX, this.curveY, this.curveZ, this.sampleCount);
        this.angleX = new float[this.sampleCount];
        this.angleY = new float[this.sampleCount];
        this.angleZ = new float[this.sampleCount];
        for (int j = 0; j < this.sampleCount; ++j) {
            this.angleX[j] = 0.0f;
            this.angleY[j] = 0.0f;
            this.angleZ[j] = 0.0f;
        }
        this.sampleCurve(n3, n4, this.angles, this.angleX, this.angleY, this.angleZ, this.sampleCount);
    }
    
    /**
     * Builds a clamped integer knot vector: n2 zeros, then rising values, then n - n2 + 2
     * repeated; for n = 4, n2 = 3 it is 0,0,0,1,2,3,3,3.
     */
    final void buildKnotVector(final int[] array, final int n, final int n2) {
        for (int i = 0; i <= n + n2; ++i) {
            if (i < n2) {
                array[i] = 0;
            }
            else if (n2 <= i && i <= n) {
                array[i] = i - n2 + 1;
            }
            else if (i > n) {
                array[i] = n - n2 + 2;
            }
        }
    }
    
    /**
     * Cox-de Boor recursion for basis function n of order n2; repeated knots drop the term that
     * would divide by zero.
     */
    final double basis(final int n, final int n2, final int[] array, final double n3) {
        double n5;
        if (n2 == 1) {
            double n4;
            // Half-open interval, so at the last knot value every order-1 basis is 0; this is why
            // sampleCurve sets the last sample directly.
            if (array[n] <= n3 && n3 < array[n + 1]) {
                n4 = 1.0;
            }
            else {
                n4 = 0.0;
            }
            n5 = n4;
        }
        else if (array[n + n2 - 1] == array[n] && array[n + n2] == array[n + 1]) {
            n5 = 0.0;
        }
        else if (array[n + n2 - 1] == array[n]) {
            n5 = (array[n + n2] - n3) / (array[n + n2] - array[n + 1]) * this.basis(n + 1, n2 - 1, array, n3);
        }
        else if (array[n + n2] == array[n + 1]) {
            n5 = (n3 - array[n]) / (array[n + n2 - 1] - array[n]) * this.basis(n, n2 - 1, array, n3);
        }
        else {
            n5 = (n3 - array[n]) / (array[n + n2 - 1] - array[n]) * this.basis(n, n2 - 1, array, n3) + (array[n + n2] - n3) / (array[n + n2] - array[n + 1]) * this.basis(n + 1, n2 - 1, array, n3);
        }
        return n5;
    }
    
    final void evaluatePoint(final int[] array, final int n, final int n2, final double n3, final Vector3D[] array2, final float[] array3) {
        final float[] array4 = new float[3];
        array4[0] = 0.0f;
        array4[1] = 0.0f;
        array4[2] = 0.0f;
        for (int i = 0; i <= n; ++i) {
            final double basis = this.basis(i, n2, array, n3);
            final float[] array5 = array4;
            final int n4 = 0;
            array5[n4] += array2[i].x * (float)basis;
            final float[] array6 = array4;
            final int n5 = 1;
            array6[n5] += array2[i].y * (float)basis;
            final float[] array7 = array4;
            final int n6 = 2;
            array7[n6] += array2[i].z * (float)basis;
        }
        array3[0] = array4[0];
        array3[1] = array4[1];
        array3[2] = array4[2];
    }
    
    public final void sampleCurve(final int n, final int n2, final Vector3D[] array, final float[] array2, final float[] array3, final float[] array4, final int n3) {
        final float[] array5 = new float[3];
        array5[0] = 0.0f;
        array5[1] = 0.0f;
        array5[2] = 0.0f;
        final int[] array6 = new int[n + n2 + 1];
        this.buildKnotVector(array6, n, n2);
        // Step across the knot range: with n = 4, n2 = 3 and 11 samples it is 3 / 10 = 0.3.
        final double n4 = (n - n2 + 2) / (double)(n3 - 1);
        double n5 = 0.0;
        // Samples all but the last point; needs at least 2 samples or the final index is out of
        // range.
        for (int i = 0; i < n3 - 1; ++i) {
            this.evaluatePoint(array6, n, n2, n5, array, array5);
            array2[i] = array5[0];
            array3[i] = array5[1];
            array4[i] = array5[2];
            n5 += n4;
        }
        // the last sample lands exactly on the final control point
        array2[n3 - 1] = array[n].x;
        array3[n3 - 1] = array[n].y;
        array4[n3 - 1] = array[n].z;
    }
    
    public final void dispose() {
        this.curveX = null;
        this.curveY = null;
        this.curveZ = null;
        this.angleX = null;
        this.angleY = null;
        this.angleZ = null;
        for (int i = 0; i < this.controlCount; ++i) {
            this.points[i] = null;
            this.angles[i] = null;
        }
        this.points = null;
        this.angles = null;
    }
}
