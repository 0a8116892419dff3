/*
 * STAND-IN for the scale maker's body-composition library (com.goldensmarthome.api), which no
 * registry serves. Written from its caller, DeviceCallbackAdapter, with published bioimpedance
 * equations; it is not the maker's code and its values differ from the maker's.
 */
package com.goldensmarthome.api;

/**
 * Body composition from weight, impedance, height, age and sex, with these published equations
 * (H height in cm, W weight in kg, R impedance in ohm):
 * - body water and fat-free mass: Sun SS et al., Am J Clin Nutr 2003;77:331-340 (NHANES III);
 * - skeletal muscle: Janssen I et al., J Appl Physiol 2000;89:465-471;
 * - bone mineral as 6.8% of fat-free mass: the reference fat-free body of Brozek J et al.,
 *   Ann N Y Acad Sci 1963;110:113-140;
 * - basal metabolism from fat-free mass: Katch-McArdle, 370 + 21.6 FFM kcal.
 * Fat is what the fat-free mass leaves of the weight; muscle is fat-free mass less bone.
 */
public class GoldenBFA {
    private static final GoldenBFA instance = new GoldenBFA();

    public static GoldenBFA getInstance() {
        return instance;
    }

    /**
     * data holds a measurement packet: weight in bytes 1 to 4 and impedance in bytes 13 to 16,
     * each as a little-endian 24-bit integer followed by an exponent byte stored as 256 minus n,
     * the value being divided by 10^n. sex is 0 for male, 1 for female.
     */
    public BFA_Data GetBFA(int[] data, double height, int age, int sex) {
        double weight = decode(data, 1);
        double r = decode(data, 13);
        double bmi = weight / Math.pow(height / 100, 2);
        if (r <= 0) {
            return new BFA_Data(bmi, 0, 0, 0, 0, 0, 0);
        }
        double index = height * height / r;
        boolean male = sex == 0;
        double water = male ? 1.203 + 0.449 * index + 0.176 * weight
                : 3.747 + 0.450 * index + 0.113 * weight;
        double fatFree = male ? -10.678 + 0.652 * index + 0.262 * weight + 0.015 * r
                : -9.529 + 0.696 * index + 0.168 * weight + 0.016 * r;
        double skeletal = 0.401 * index + 3.825 * (male ? 1 : 0) - 0.071 * age + 5.102;
        double bone = 0.068 * fatFree;
        return new BFA_Data(bmi,
                (weight - fatFree) / weight * 100,
                (fatFree - bone) / weight * 100,
                370 + 21.6 * fatFree,
                bone,
                water / weight * 100,
                skeletal);
    }

    private static double decode(int[] data, int start) {
        double raw = data[start] + data[start + 1] * 256 + data[start + 2] * 65536;
        return raw / Math.pow(10, 256 - data[start + 3]);
    }
}
