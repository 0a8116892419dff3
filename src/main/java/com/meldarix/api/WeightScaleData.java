/*
 * An immutable record of one decoded weight-scale measurement. Values go into the constructor and
 * come out through the getters, with no checking or conversion, so the units and ranges are
 * whatever the producer supplies.
 */
package com.meldarix.api;

/**
 * One decoded scale measurement: weight and bone in kg, fat, muscle and water in % of weight,
 * basal metabolism in kcal, impedance in ohm.
 */
public class WeightScaleData {
    private final double pbf;
    private final double weight;
    private final double bmi;
    private final double muscle;
    private final double bone;
    private final double bodywater;
    private final double basalmetabolism;
    /**
     * The only integer field, so the impedance is carried in whole ohms.
     */
    private final int impedance;
    private final double visceralFatLevel;
    private final double skeletaMuscle;

    /**
     * The parameters are all doubles apart from impedance, so swapping two arguments compiles
     * without complaint; keep this order when calling.
     */
    public WeightScaleData(double pbf, double weight, double bmi, double muscle, double bone, double bodywater,
                           double basalmetabolism, int impedance, double visceralFatLevel, double skeletaMuscle) {
        this.pbf = pbf;
        this.weight = weight;
        this.bmi = bmi;
        this.muscle = muscle;
        this.bone = bone;
        this.bodywater = bodywater;
        this.basalmetabolism = basalmetabolism;
        this.impedance = impedance;
        this.visceralFatLevel = visceralFatLevel;
        this.skeletaMuscle = skeletaMuscle;
    }

    public double getPbf() {
        return pbf;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBone() {
        return bone;
    }

    public double getBodywater() {
        return bodywater;
    }

    public double getBasalmetabolism() {
        return basalmetabolism;
    }

    public int getImpedance() {
        return impedance;
    }

    public double getVisceralFatLevel() {
        return visceralFatLevel;
    }

    public double getSkeletaMuscle() {
        return skeletaMuscle;
    }
}
