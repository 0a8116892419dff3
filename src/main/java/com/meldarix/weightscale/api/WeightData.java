package com.meldarix.weightscale.api;

import androidx.annotation.Keep;

/**
 * One measurement as the app gets it: weight, Muscle, Bone and SkeletalMuscle in kg, BodyFatRate,
 * WaterRate and ProteinRate in % of weight, BMR in kcal. Check errorCode before using the body values.
 */
@Keep
public class WeightData {
    public double weight;
    public double BMI;
    public double BMR;
    public double BodyFatRate;
    public double Bone;
    public double WaterRate;
    public double Muscle;
    public double VisceralFatLevel;
    public double SkeletalMuscle;
    public double ProteinRate;
    public MEASUREMENT_ERROR errorCode;
}
