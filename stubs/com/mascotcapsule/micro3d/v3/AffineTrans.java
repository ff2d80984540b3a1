/* Replacement for MascotCapsule Micro3D v3 AffineTrans (no registry serves the API): 3x4 affine matrix in 4096 fixed point, written from the game's calls. */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00;
    public int m01;
    public int m02;
    public int m03;
    public int m10;
    public int m11;
    public int m12;
    public int m13;
    public int m20;
    public int m21;
    public int m22;
    public int m23;

    public AffineTrans() {
    }

    public void setIdentity() {
        m00 = 4096; m01 = 0;    m02 = 0;    m03 = 0;
        m10 = 0;    m11 = 4096; m12 = 0;    m13 = 0;
        m20 = 0;    m21 = 0;    m22 = 4096; m23 = 0;
    }

    /** Copies a 3x4 array: a[row][col], column 3 is the translation. */
    public void set(int[][] a) {
        m00 = a[0][0]; m01 = a[0][1]; m02 = a[0][2]; m03 = a[0][3];
        m10 = a[1][0]; m11 = a[1][1]; m12 = a[1][2]; m13 = a[1][3];
        m20 = a[2][0]; m21 = a[2][1]; m22 = a[2][2]; m23 = a[2][3];
    }

    public void set(AffineTrans a) {
        m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
        m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
        m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
    }

    /**
     * Sets the 3x3 rotation part to a right-handed rotation about axis (any length, not zero) by
     * angle (4096 per turn). The translation column is left as it is.
     */
    public void setRotation(Vector3D axis, int angle) {
        double ax = axis.x;
        double ay = axis.y;
        double az = axis.z;
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0) {
            m00 = 4096; m01 = 0;    m02 = 0;
            m10 = 0;    m11 = 4096; m12 = 0;
            m20 = 0;    m21 = 0;    m22 = 4096;
            return;
        }
        ax /= len;
        ay /= len;
        az /= len;
        double t = angle * (2.0 * Math.PI / 4096.0);
        double c = Math.cos(t);
        double s = Math.sin(t);
        double k = 1.0 - c;
        m00 = fix(c + ax * ax * k);
        m01 = fix(ax * ay * k - az * s);
        m02 = fix(ax * az * k + ay * s);
        m10 = fix(ay * ax * k + az * s);
        m11 = fix(c + ay * ay * k);
        m12 = fix(ay * az * k - ax * s);
        m20 = fix(az * ax * k - ay * s);
        m21 = fix(az * ay * k + ax * s);
        m22 = fix(c + az * az * k);
    }

    /** this = a1 * a2 (apply a2 first, then a1); either argument may be this. */
    public void mul(AffineTrans a1, AffineTrans a2) {
        int r00 = dot(a1.m00, a1.m01, a1.m02, a2.m00, a2.m10, a2.m20);
        int r01 = dot(a1.m00, a1.m01, a1.m02, a2.m01, a2.m11, a2.m21);
        int r02 = dot(a1.m00, a1.m01, a1.m02, a2.m02, a2.m12, a2.m22);
        int r03 = dot(a1.m00, a1.m01, a1.m02, a2.m03, a2.m13, a2.m23) + a1.m03;
        int r10 = dot(a1.m10, a1.m11, a1.m12, a2.m00, a2.m10, a2.m20);
        int r11 = dot(a1.m10, a1.m11, a1.m12, a2.m01, a2.m11, a2.m21);
        int r12 = dot(a1.m10, a1.m11, a1.m12, a2.m02, a2.m12, a2.m22);
        int r13 = dot(a1.m10, a1.m11, a1.m12, a2.m03, a2.m13, a2.m23) + a1.m13;
        int r20 = dot(a1.m20, a1.m21, a1.m22, a2.m00, a2.m10, a2.m20);
        int r21 = dot(a1.m20, a1.m21, a1.m22, a2.m01, a2.m11, a2.m21);
        int r22 = dot(a1.m20, a1.m21, a1.m22, a2.m02, a2.m12, a2.m22);
        int r23 = dot(a1.m20, a1.m21, a1.m22, a2.m03, a2.m13, a2.m23) + a1.m23;
        m00 = r00; m01 = r01; m02 = r02; m03 = r03;
        m10 = r10; m11 = r11; m12 = r12; m13 = r13;
        m20 = r20; m21 = r21; m22 = r22; m23 = r23;
    }

    /** Returns a new vector: rotation part times v divided by 4096, plus the translation. */
    public Vector3D transform(Vector3D v) {
        int nx = dot(m00, m01, m02, v.x, v.y, v.z) + m03;
        int ny = dot(m10, m11, m12, v.x, v.y, v.z) + m13;
        int nz = dot(m20, m21, m22, v.x, v.y, v.z) + m23;
        return new Vector3D(nx, ny, nz);
    }

    /**
     * Sets this to a view matrix for an eye at pos looking along the direction look with up as
     * the up hint. View space: x right, y down, z forward along look (right-handed); the eye maps
     * to the origin.
     */
    public void lookAt(Vector3D pos, Vector3D look, Vector3D up) {
        double fx = look.x;
        double fy = look.y;
        double fz = look.z;
        double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (fl == 0.0) {
            fx = 0.0; fy = 0.0; fz = -1.0;
        } else {
            fx /= fl; fy /= fl; fz /= fl;
        }
        // right = look x up
        double rx = fy * up.z - fz * up.y;
        double ry = fz * up.x - fx * up.z;
        double rz = fx * up.y - fy * up.x;
        double rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rl == 0.0) {
            // up parallel to look: pick any perpendicular axis
            if (Math.abs(fx) < 0.9) {
                rx = 0.0; ry = fz; rz = -fy;
            } else {
                rx = -fz; ry = 0.0; rz = fx;
            }
            rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
        }
        rx /= rl; ry /= rl; rz /= rl;
        // down = forward x right
        double dx = fy * rz - fz * ry;
        double dy = fz * rx - fx * rz;
        double dz = fx * ry - fy * rx;
        m00 = fix(rx); m01 = fix(ry); m02 = fix(rz);
        m10 = fix(dx); m11 = fix(dy); m12 = fix(dz);
        m20 = fix(fx); m21 = fix(fy); m22 = fix(fz);
        m03 = -dot(m00, m01, m02, pos.x, pos.y, pos.z);
        m13 = -dot(m10, m11, m12, pos.x, pos.y, pos.z);
        m23 = -dot(m20, m21, m22, pos.x, pos.y, pos.z);
    }

    private static int fix(double d) {
        return (int) Math.round(d * 4096.0);
    }

    /** (a0*b0 + a1*b1 + a2*b2) / 4096, rounded to nearest, in long arithmetic. */
    private static int dot(int a0, int a1, int a2, int b0, int b1, int b2) {
        long s = (long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2;
        return (int) ((s + 2048L) >> 12);
    }
}
