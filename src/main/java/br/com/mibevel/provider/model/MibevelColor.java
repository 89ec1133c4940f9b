package br.com.mibevel.provider.model;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A theme color given as separate channels.
 */
public class MibevelColor {

    /**
     * Red, green and blue run from 0 to 255 and default to 0.
     */
    @Expose
    @SerializedName("R")
    private int r;

    @Expose
    @SerializedName("G")
    private int g;

    @Expose
    @SerializedName("B")
    private int b;

    /**
     * Alpha runs from 0 to 1 and defaults to 1, so a color without it is opaque.
     */
    @Expose
    @SerializedName("A")
    private float a = 1f;

    public MibevelColor() {
    }

    public MibevelColor(int r, int g, int b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    /**
     * The packed ARGB int Android views take. Alpha is scaled from 0..1 to 0..255 and rounded, so 0.5
     * gives 128.
     */
    public int getFormattedColor() {
        return Color.argb(Math.round(a * 255), r, g, b);
    }

    /**
     * A separate copy, so callers can change its channels without touching this color.
     */
    @Override
    public MibevelColor clone() {
        return new MibevelColor(r, g, b, a);
    }
}
