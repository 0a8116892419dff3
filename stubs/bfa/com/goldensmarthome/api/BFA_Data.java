/*
 * STAND-IN for the result type of the scale maker's body-composition library; see GoldenBFA.
 */
package com.goldensmarthome.api;

/**
 * BMI; fat, muscle and body water in % of weight; basal metabolism in kcal; bone and skeletal
 * muscle in kg.
 */
public class BFA_Data {
    private final double bmi;
    private final double pbf;
    private final double muscleWeight;
    private final double basalMetabolism;
    private final double bone;
    private final double bodyWaterRatio;
    private final double skeletalMuscle;

    public BFA_Data(double bmi, double pbf, double muscleWeight, double basalMetabolism, double bone,
                    double bodyWaterRatio, double skeletalMuscle) {
        this.bmi = bmi;
        this.pbf = pbf;
        this.muscleWeight = muscleWeight;
        this.basalMetabolism = basalMetabolism;
        this.bone = bone;
        this.bodyWaterRatio = bodyWaterRatio;
        this.skeletalMuscle = skeletalMuscle;
    }

    public double getBMI() {
        return bmi;
    }

    public double getPBF() {
        return pbf;
    }

    public double getMuscleWeight() {
        return muscleWeight;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }

    public double getBone() {
        return bone;
    }

    public double getBodyWaterRatio() {
        return bodyWaterRatio;
    }

    public double getSkeletalMuscle() {
        return skeletalMuscle;
    }
}
